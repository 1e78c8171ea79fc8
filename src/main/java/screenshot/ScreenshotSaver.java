/*
 * Saves a screenshot from a URL into the public Downloads directory. saveScreenshot ignores an
 * empty URL. Otherwise it builds a time-stamped .jpg path, reports a screenshot_save event with
 * the game code, creates a download task, starts it and then attaches a ScreenshotDownloadCallback
 * for that path. The last task created is kept so that cancelDownload can stop it.
 */
package screenshot;

import android.os.Environment;
import android.text.TextUtils;

import app.activityresult.ApplicationHolder;
import app.report.ReportService;

import com.netease.android.cloudgame.network.DownloadManager;

import java.util.HashMap;

import logging.Logger;

public final class ScreenshotSaver extends AdapterObserver<String> {

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Exposed to ScreenshotDownloadCallback through getTag.
     */
    private final String tag = "CommonDownloader";

    /**
     * Holds only the most recent task; each save call replaces it.
     */
    private DownloadManager.DownloadTask downloadTask;

    public ScreenshotSaver() {
    }

    public static final String getTag(ScreenshotSaver saver) {
        return saver.tag;
    }

    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    @Override
    public void saveScreenshot(String url, final String gameCode, final boolean useIconToast) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Yields a path of the form Downloads/ncg_image_<current millis>.jpg, so calls made in
        // different milliseconds get different file names.
        String destFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + "/ncg_image_" + System.currentTimeMillis() + ".jpg";
        Logger.d(tag, "realScreenShot destFilePath: " + destFilePath);
        ReportService reportService = ApplicationHolder.getReportService();
        HashMap map = new HashMap<>();
        map.put("game_code", gameCode);
        reportService.report("screenshot_save", map);
        downloadTask = DownloadManager.createTask();
        // Copies the field into a local so the null check and the call use the same reference.
        DownloadManager.DownloadTask downloadTask = this.downloadTask;
        if (downloadTask != null) {
            downloadTask.start(new DownloadManager.DownloadRequest(url, destFilePath));
        }
        downloadTask = this.downloadTask;
        if (downloadTask != null) {
            downloadTask.setCallback(new ScreenshotDownloadCallback(destFilePath, this, useIconToast));
        }
    }
}

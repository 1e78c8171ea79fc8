/*
 * Download callback for a single screenshot save. ScreenshotSaver creates one per request and
 * passes in the destination path and the toast choice. On failure it logs, deletes the file at
 * that path and shows a failure toast. On success it asks the media scanner to index the file and
 * shows a save toast. isFileValid ties a downloaded file to this request by its path.
 */
package screenshot;

import android.content.Intent;
import android.net.Uri;

import app.activityresult.ApplicationHolder;
import resources.StringIds;
import app.toast.ToastUtils;

import com.netease.android.cloudgame.network.DownloadManager;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.io.File;

import logging.Logger;

public final class ScreenshotDownloadCallback implements DownloadManager.DownloadCallback {
    final String destPath;
    final ScreenshotSaver owner;
    final boolean useIconToast;

    ScreenshotDownloadCallback(String destPath, ScreenshotSaver owner, boolean useIconToast) {
        this.destPath = destPath;
        this.owner = owner;
        this.useIconToast = useIconToast;
    }

    @Override
    public void onStart(long totalBytes) {
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {
    }

    @Override
    public void onDownloadFailed(int code, long bytes) {
        // Reads the owner's log tag through the static accessor, so log lines share
        // ScreenshotSaver's tag.
        String tag = ScreenshotSaver.getTag(owner);
        Logger.w(tag, "download failed, " + code);
        // Removes whatever was written at destPath.
        new File(destPath).delete();
        // The flag only chooses which failure string is shown; both branches use an icon toast.
        if (useIconToast) {
            ToastUtils.showIconToastRes(StringIds.commonDownloadScreenshotFailed);
        } else {
            ToastUtils.showIconToastRes(StringIds.commonDownloadFailed);
        }
    }

    @Override
    public void onDownloadSuccess(File file) {
        String tag = ScreenshotSaver.getTag(owner);
        Logger.d(tag, "download success, file?.absolutePath: " + (file == null ? null : file.getAbsolutePath()) + " file.destFilePath: " + destPath);
        // Broadcasts a media-scanner request for the file's URI so the saved image becomes visible
        // to media apps.
        ApplicationHolder.getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
        ToastUtils.showIconToastRes(StringIds.commonSaveSuccess);
    }

    @Override
    public boolean isFileValid(File file) {
        // Compares destPath with the file's absolute path, passing null when file is null.
        return ExtFunctionsKt.equalsNonEmpty(destPath, file == null ? null : file.getAbsolutePath());
    }
}

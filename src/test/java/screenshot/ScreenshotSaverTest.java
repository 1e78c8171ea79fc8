/*
 * Covers saving a cloud screenshot and the download path beneath it. The first test hands
 * ScreenshotSaver a local file URI, then polls for up to five seconds until a broadcast appears.
 * It checks that the broadcast is a media-scan intent for a new file in public Downloads, holding
 * the same bytes. The second test drives DownloadManager directly with a callback that rejects
 * every file: a missing source must fail with ERROR_IO and an existing one with
 * ERROR_INVALID_FILE. Both polling loops alternate idling the main looper with short sleeps,
 * because results arrive asynchronously.
 */
package screenshot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import app.activityresult.ApplicationHolder;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.network.DownloadManager;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 136: a cloud screenshot is downloaded into the public Downloads folder and shown to the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ScreenshotSaverTest {

    @After
    public void tearDown() {
        // The report plugin is registered inside the test body, so it is removed here even when an
        // assertion fails.
        ServiceLocator.INSTANCE.unregister("report");
    }

    /**
     * Returns the first file whose name starts with "ncg_image_", or null when there is none or
     * the directory cannot be listed (listFiles gives null); with several matches, listFiles order
     * decides which one comes back.
     */
    private static File downloaded(File dir) {
        File[] files = dir.listFiles((d, name) -> name.startsWith("ncg_image_"));
        return files == null || files.length == 0 ? null : files[0];
    }

    @Test
    public void screenshotIsSavedToDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as the application does first thing at start
        ApplicationHolder.setApplication(app);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        // A temp file with five known bytes, compared byte for byte with the saved copy.
        File shot = File.createTempFile("shot", ".jpg");
        byte[] pixels = {1, 2, 3, 4, 5};
        Files.write(shot.toPath(), pixels);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        new ScreenshotSaver().save(app, shot.toURI().toString(), "g1", true);
        // Waits up to 5 s of wall time; each pass runs posted main-thread tasks, then sleeps 10 ms
        // so background work can advance. If time runs out, get(0) below throws.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(app).getBroadcastIntents().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // the gallery is asked to index the saved file
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // Found by its name prefix, because the test does not know the exact saved name.
        File saved = downloaded(downloads);
        assertNotNull(saved);
        assertEquals(Uri.fromFile(saved), scan.getData());
        assertArrayEquals(pixels, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void downloadFailsOnAMissingSourceAndOnAFileTheCallerRejects() throws Exception {
        File shot = File.createTempFile("shot", ".jpg");
        // The destination sits next to the source, its name prefixed with "dest_".
        File dest = new File(shot.getParentFile(), "dest_" + shot.getName());
        List<Integer> failures = new ArrayList<>();
        // isFileValid returning false rejects every completed download; a success would record 0
        // and break the expected list.
        DownloadManager.DownloadCallback rejecting = new DownloadManager.DownloadCallback() {
            @Override public void onStart(long totalBytes) { }
            @Override public void onProgress(long currentBytes, long totalBytes) { }
            @Override public void onDownloadFailed(int code, long bytes) { failures.add(code); }
            @Override public void onDownloadSuccess(File file) { failures.add(0); }
            @Override public boolean isFileValid(File file) { return false; }
        };
        // The missing file comes first and the existing one second, which fixes the expected
        // order: IO error, then invalid file.
        for (String url : new String[]{new File(shot.getParentFile(), "missing.jpg").toURI().toString(), shot.toURI().toString()}) {
            DownloadManager.DownloadTask task = DownloadManager.createTask();
            task.start(new DownloadManager.DownloadRequest(url, dest.getAbsolutePath()));
            // The callback is attached just after start; the wait below depends on it still
            // receiving the outcome.
            task.setCallback(rejecting);
            // Counting before the wait makes each loop wait for exactly one new result from this
            // URL.
            int before = failures.size();
            long end = System.currentTimeMillis() + 5000;
            while (failures.size() == before && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        assertEquals(Arrays.asList(DownloadManager.ERROR_IO, DownloadManager.ERROR_INVALID_FILE), failures);
    }
}

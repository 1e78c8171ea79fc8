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

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;

import java.io.File;
import java.nio.file.Files;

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
        ServiceLocator.INSTANCE.unregister("report");
    }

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
        File shot = File.createTempFile("shot", ".jpg");
        byte[] pixels = {1, 2, 3, 4, 5};
        Files.write(shot.toPath(), pixels);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        new ScreenshotSaver().save(app, shot.toURI().toString(), "g1", true);
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(app).getBroadcastIntents().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // the gallery is asked to index the saved file
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = downloaded(downloads);
        assertNotNull(saved);
        assertEquals(Uri.fromFile(saved), scan.getData());
        assertArrayEquals(pixels, Files.readAllBytes(saved.toPath()));
    }
}

package start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appserver.AppServer;

import com.netease.android.cloudpc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program's start: the stand-in server, then the app as Android starts it (the manifest's
 * Application, then its launcher activity), following each screen it opens to the one it stays
 * on. A first run stops at the privacy consent: its texts are printed and Agree is tapped, which
 * stores the consent and opens the main screen. Prints the last screen's visible texts and saves it
 * as target/start-screen.png. Run: mvn -o -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON) // the server runs before the app's process starts
public class StartProgram {

    @Test
    public void start() throws Exception {
        loadGraphics();
        System.out.println("server: " + AppServer.start());
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Activity screen = follow(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg)).get();
            if (screen.getClass().getSimpleName().equals("PrivacyActivity")) {
                // A first run stops at the consent; agreeing stores it and goes on to the main screen.
                printTexts(screen.getWindow().getDecorView());
                View agree = screen.findViewById(R.id.enhance_privacy_agree);
                agree.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                screen = follow(shadowOf(screen).getNextStartedActivity()).get();
            }
            View root = screen.getWindow().getDecorView();
            printTexts(root);
            save(root, new File("target/start-screen.png"));
            assertTrue(screen.getClass().getSimpleName().matches("MainActivity|OldMainActivity"));
        } finally {
            AppServer.stop();
        }
    }

    /**
     * Makes the process's first native bitmap decode from a file on the main thread, before the app runs: Robolectric's
     * native graphics take their JNI class references on that first decode, and two of the app's worker threads making
     * it at once abort the process.
     */
    static void loadGraphics() throws IOException {
        File empty = File.createTempFile("decode", ".png");
        BitmapFactory.decodeFile(empty.getPath());
        empty.delete();
    }

    /**
     * Starts each activity that the last one opened, until one opens no other; returns that one's
     * controller, shown. A screen that moves on is never shown: the launcher keeps the system splash up while
     * it is shown, which redraws without end here.
     */
    static ActivityController<? extends Activity> follow(Intent next) throws Exception {
        ActivityController<? extends Activity> screen = null;
        while (next != null && next.getComponent() != null) {
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .create().start().postCreate(null).resume();
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen.get()).getNextStartedActivity();
            if (next != null) {
                screen.pause().stop().destroy();
            }
        }
        screen.visible();
        settle();
        System.out.println("screen: " + screen.get().getClass().getName());
        return screen;
    }

    /** Runs the main looper until it has had nothing to do for a second: the answers to the app's requests come back on it. */
    private static void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}

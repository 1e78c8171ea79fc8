/*
 * Initializes the SDK on a bare Application and checks that ARouter resolves routes: a known
 * service path gives an object, an unknown path calls onLost, and a screen path starts an intent
 * for the right activity class carrying its extra.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

/** ARouter starts with its route classes though no dex file is there to scan, and screens open by their paths. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkInitializerTest {

    @Test
    public void routerLoadsItsRoutesWithoutScanningDex() {
        // Must run before the ARouter calls below, which all depend on the routes it loads.
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        // ARouter's interceptor service, which every screen's navigation passes, is found by path.
        assertNotNull(ARouter.getInstance().build("/arouter/service/interceptor").navigation());

        AtomicBoolean lost = new AtomicBoolean();
        // The flag is read right after navigation returns, so onLost must be called before
        // navigation returns.
        ARouter.getInstance().build("/nowhere/NoActivity").navigation(RuntimeEnvironment.getApplication(), new NavCallback() {
            @Override
            public void onLost(Postcard postcard) {
                lost.set(true);
            }

            @Override
            public void onArrival(Postcard postcard) {
            }
        });
        assertTrue(lost.get());

        Application app = RuntimeEnvironment.getApplication();
        // Navigating from the application context; "URL" travels as a string extra on the intent.
        ARouter.getInstance().build("/libenhance/WebViewActivity").withString("URL", "https://example.com/a").navigation(app);
        // Robolectric records the start instead of launching it, and this takes the recorded
        // intent.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.netease.android.cloudgame.enhance.utils.WebViewActivity", intent.getComponent().getClassName());
        assertEquals("https://example.com/a", intent.getStringExtra("URL"));
    }
}

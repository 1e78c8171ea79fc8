package sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

/** ARouter starts with its route classes though no dex file is there to scan. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkInitializerTest {

    @Test
    public void routerLoadsItsRoutesWithoutScanningDex() {
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        // ARouter's interceptor service, which every screen's navigation passes, is found by path.
        assertNotNull(ARouter.getInstance().build("/arouter/service/interceptor").navigation());

        AtomicBoolean lost = new AtomicBoolean();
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
    }
}

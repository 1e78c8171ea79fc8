package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.login.LoginStore;
import app.res2.ServiceLocator;
import appserver.AppServerRule;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.CloudGameApplication;
import com.netease.android.cloudgame.activity.MainActivity;
import com.netease.android.cloudgame.activity.PrivacyActivity;
import com.netease.android.cloudgame.activity.SplashActivity;
import com.netease.android.cloudpc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Job 1-3, 5: the app's own Application, its launcher, the privacy consent, the main screen's five tabs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    /**
     * The plugin registry and the login store are static and a test JVM runs many tests: the app
     * starts as a fresh install (its own plugins, nobody signed in) and leaves its plugins to no
     * test after it.
     */
    @Before
    @After
    public void freshProcess() throws Exception {
        Field plugins = ServiceLocator.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        ((Map<?, ?>) plugins.get(null)).clear();
        Field loginStore = LoginStore.class.getDeclaredField("instance");
        loginStore.setAccessible(true);
        loginStore.set(null, null);
    }

    @Test
    public void launcherGoesThroughConsentToMainTabsThenStraightToMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CloudGameApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity screen = StartProgram.follow(launch);
        assertEquals(PrivacyActivity.class, screen.getClass());
        screen.findViewById(R.id.enhance_privacy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen = StartProgram.follow(shadowOf(screen).getNextStartedActivity());
        assertEquals(MainActivity.class, screen.getClass());
        TabLayout tabs = screen.findViewById(R.id.tab_footer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("游戏", "云电脑", "直播", "福利", "我的"), titles);
        assertEquals(0, tabs.getSelectedTabPosition());

        // Consent is kept: the next launch goes straight to the main screen.
        assertEquals(MainActivity.class, StartProgram.follow(launch).getClass());
    }
}

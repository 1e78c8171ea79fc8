package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import appserver.AppServer;
import appserver.BannerPaths;
import appserver.AppServerRule;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.CloudGameApplication;
import com.netease.android.cloudgame.activity.MainActivity;
import com.netease.android.cloudgame.activity.PrivacyActivity;
import com.netease.android.cloudgame.activity.SplashActivity;
import com.netease.android.cloudgame.activity.SplashImageActivity;
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment.FragmentId;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.web.WebViewFullScreenActivity;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1-5: the app's own Application, its launcher, the privacy consent, the opening image, the main screen's five tabs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class AppStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    @Test
    public void launcherGoesThroughConsentToMainTabsThenStraightToMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CloudGameApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity screen = process.follow(launch);
        assertEquals(PrivacyActivity.class, screen.getClass());
        AppProcessRule.checkScreen(screen.getWindow().getDecorView());
        AppProcessRule.tap(screen.getWindow().getDecorView(), screen.findViewById(R.id.enhance_privacy_agree));
        screen = process.follow(shadowOf(screen).getNextStartedActivity());
        assertEquals(MainActivity.class, screen.getClass());
        TabLayout tabs = screen.findViewById(R.id.tab_footer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("游戏", "云电脑", "直播", "福利", "我的"), titles);
        assertEquals(0, tabs.getSelectedTabPosition());

        // Consent is kept: the next launch goes straight to the main screen.
        assertEquals(MainActivity.class, process.follow(launch).getClass());

        // Each tab, a finger's tap on it, signed out and then signed in (the tabs show more to a user), shows its
        // views apart.
        View root = screen.getWindow().getDecorView();
        for (String phone : new String[]{null, "13800138001"}) {
            if (phone != null) {
                process.signIn(server, phone);
            }
            for (int i = 0; i < tabs.getTabCount(); i++) {
                AppProcessRule.tap(root, tabs.getTabAt(i).view);
                assertEquals(i, tabs.getSelectedTabPosition());
                long answered = System.currentTimeMillis() + 1500; // the tab's requests are answered
                server.idleUntil(() -> System.currentTimeMillis() > answered);
                AppProcessRule.checkScreen(root);
            }
        }
    }

    /** Job 140: the Welfare tab's top icon shows the server's resource icon, served by the server; a tap opens its link. */
    @Test
    public void welfareTabTopIconOpensItsLink() throws Exception {
        String page = ApiUrls.getWebBaseUrl() + "#/activity?id=t1";
        BannerPaths.putBanner(server.state(), "welfare_page", "t1", "link").put("action_link", page);
        Activity main = process.startToMain();
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        View root = main.getWindow().getDecorView();
        AppProcessRule.tap(root, tabs.getTabAt(FragmentId.WELFARE.ordinal()).view);
        View icon = ((View) main.findViewById(R.id.welfare_recycler_view).getParent()).findViewById(R.id.top_banner_iv);
        server.idleUntil(() -> AppProcessRule.layout(root) != null && icon.getWidth() > 0);
        AppProcessRule.checkScreen(root);

        AppProcessRule.tap(root, icon);
        assertEquals(page, process.next(server, main, WebViewFullScreenActivity.class).getIntent().getStringExtra("Url"));
    }

    /** Job 4: the opening image the server gives at one start shows at the next, counting down to the main screen. */
    @Test
    public void nextStartShowsTheOpeningImageThenMain() throws Exception {
        server.state().openingContent = AppServer.obj("display_type", "image", "splash_display_id", "7",
                "image", ApiUrls.buildUrl("opening.png"), "delay", 3);
        process.startToMain();
        Application app = RuntimeEnvironment.getApplication();
        Activity image = process.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(SplashImageActivity.class, image.getClass());
        assertEquals("跳过 3", ((TextView) image.findViewById(R.id.skip_tv)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(image).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 4: a tap on the opening image opens the main screen, which follows the image's link to its tab. */
    @Test
    public void openingImageLinkOpensItsTab() throws Exception {
        server.state().openingContent = AppServer.obj("display_type", "image", "splash_display_id", "8",
                "image", ApiUrls.buildUrl("opening.png"), "delay", 3, "link", "cloudgaming://topage?path=welfaresign");
        process.startToMain().finish(); // the user leaves the app
        Application app = RuntimeEnvironment.getApplication();
        Activity image = process.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        image.findViewById(R.id.image_iv).performClick();
        Activity main = process.deliver(shadowOf(image).getNextStartedActivity());
        assertSame(main, process.deliver(shadowOf(main).getNextStartedActivity())); // the link, taken by the running main screen
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        assertEquals(FragmentId.WELFARE.ordinal(), tabs.getSelectedTabPosition());
    }
}

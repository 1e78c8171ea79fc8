package start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import appserver.AppServerRule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.android.cloudgame.plugin.account.activity.SelectFansActivity;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.res2.ServiceLocator;
import app.social.FollowApi;

/** Job 32: the select-fans screen, opened by its route, lists the user's followers and hands the picked ones back to its caller. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class SelectFansStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    @Test
    public void pickedFollowerComesBackToTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = process.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screen.findViewById(R.id.enhance_privacy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity main = process.follow(shadowOf(screen).getNextStartedActivity());

        server.signIn("13800138351");
        String me = server.signIn("13800138352");
        String fan = server.signIn("13800138351");
        AtomicReference<Object> followed = new AtomicReference<>();
        ServiceLocator.getService("account", FollowApi.class).follow(me, followed::set);
        server.await(followed);
        server.signIn("13800138352");

        ARouter.getInstance().build("/account/SelectFansActivity").withInt("MAX_SELECTED_COUNT", 3)
                .navigation(main, 7);
        Intent opened = shadowOf(main).getNextStartedActivity();
        Activity select = process.follow(opened);
        assertEquals(SelectFansActivity.class, select.getClass());
        RecyclerView fans = select.findViewById(R.id.recyclerView);
        server.idleUntil(() -> fans.getChildCount() == 1);
        AppProcessRule.tap(select.getWindow().getDecorView(), fans.getChildAt(0)); // a finger on the row
        shadowOf(Looper.getMainLooper()).idle();
        select.findViewById(R.id.button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // the followers list fills a contact's IM id from its user id
        assertEquals(Collections.singletonList(fan),
                shadowOf(select).getResultIntent().getStringArrayListExtra("RESULT_SELECTED_LIST"));
    }
}

package start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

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
        Activity main = startApp();
        String fan = follower("13800138351", null);
        Activity select = openSelectFans(main);
        View root = select.getWindow().getDecorView();
        RecyclerView fans = select.findViewById(R.id.recyclerView);
        server.idleUntil(() -> AppProcessRule.layout(root) != null && fans.getChildCount() == 1);
        AppProcessRule.checkScreen(root);
        AppProcessRule.tap(root, fans.getChildAt(0)); // a finger on the row
        AppProcessRule.tap(root, select.findViewById(R.id.button));

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // the followers list fills a contact's IM id from its user id
        assertEquals(Collections.singletonList(fan),
                shadowOf(select).getResultIntent().getStringArrayListExtra("RESULT_SELECTED_LIST"));
    }

    /** A part of a follower's name typed in the search box finds them (searched once typed, past the keys that composed it), and the one found is picked there. */
    @Test
    public void searchFindsAFollowerByPartOfTheName() throws Exception {
        Activity main = startApp();
        String fan = follower("13800138353", "小明同学");
        follower("13800138354", "阿强");
        Activity select = openSelectFans(main);
        View root = select.getWindow().getDecorView();
        RecyclerView fans = select.findViewById(R.id.recyclerView);
        server.idleUntil(() -> AppProcessRule.layout(root) != null && fans.getChildCount() == 2);
        InputConnection ime = select.findViewById(R.id.inputField).onCreateInputConnection(new EditorInfo());
        for (String pinyin : new String[]{"x", "xiao", "xiaoming"}) { // a pinyin keyboard composes, then commits the words
            ime.setComposingText(pinyin, 1);
        }
        ime.commitText("小明", 1);
        RecyclerView found = select.findViewById(R.id.secondRecyclerView);
        server.idleUntil(() -> AppProcessRule.layout(root) != null && found.isShown() && found.getChildCount() == 1);
        AppProcessRule.checkScreen(root);
        assertEquals("小明同学", ((TextView) found.getChildAt(0).findViewById(R.id.contactNickname)).getText().toString());
        AppProcessRule.tap(root, found.getChildAt(0));
        AppProcessRule.tap(root, select.findViewById(R.id.button));
        assertEquals(Collections.singletonList(fan),
                shadowOf(select).getResultIntent().getStringArrayListExtra("RESULT_SELECTED_LIST"));
    }

    private Activity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = process.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screen.findViewById(R.id.enhance_privacy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return process.follow(shadowOf(screen).getNextStartedActivity());
    }

    /** The account of phone (named name, unless null) follows the user (phone 13800138352); its uid. */
    private String follower(String phone, String name) throws Exception {
        String me = server.signIn("13800138352");
        String fan = server.signIn(phone);
        if (name != null) {
            server.state().accountByUid(fan).nickname = name;
        }
        AtomicReference<Object> followed = new AtomicReference<>();
        ServiceLocator.getService("account", FollowApi.class).follow(me, followed::set);
        server.await(followed);
        return fan;
    }

    /** Signs the server in as the user (phone 13800138352) and opens the select-fans screen by its route. */
    private Activity openSelectFans(Activity main) throws Exception {
        server.signIn("13800138352");
        ARouter.getInstance().build("/account/SelectFansActivity").withInt("MAX_SELECTED_COUNT", 3)
                .navigation(main, 7);
        Activity select = process.follow(shadowOf(main).getNextStartedActivity());
        assertEquals(SelectFansActivity.class, select.getClass());
        return select;
    }
}

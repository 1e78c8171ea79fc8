package com.netease.android.cloudgame.gaming.view.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.plugin.account.AccountPlugin;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import app.activityresult.ApplicationHolder;
import app.resources.ViewIds;
import app.res2.ServiceLocator;
import push.PushPlugin;

/**
 * In-game notices (job 52): the play screen's notice view shows what the session posts on the
 * global bus while it is attached, one notice at a time, and the notice's button runs its action;
 * a top toast shows for its time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class MobileNotifyViewTest {
    private Activity activity;
    private MobileNotifyView view;

    @Before
    public void setUp() {
        // as the app registers them: the view asks "account" whether the user is verified
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new MobileNotifyView(activity, null);
        activity.setContentView(view);
    }

    @After
    public void tearDown() {
        activity.finish();
        ServiceLocator.INSTANCE.unregister("account"); // it leaves the push service as it goes
        ServiceLocator.INSTANCE.unregister("report");
        ServiceLocator.INSTANCE.unregister("push");
    }

    @Test
    public void noticesShowOneAtATimeAndTheirButtonActs() {
        AtomicBoolean retried = new AtomicBoolean();
        new NoticeView.NoticeBuilder("网络已断开").setPrimaryTextWithListener("重试", v -> retried.set(true)).publish();
        new NoticeView.NoticeBuilder("第二条").publish(); // waits while the first shows
        assertEquals("网络已断开", ((TextView) view.findViewById(ViewIds.notice_content)).getText().toString());

        View retry = view.findViewById(ViewIds.notice_primary);
        assertEquals("重试", ((TextView) retry).getText().toString());
        retry.performClick();
        assertTrue(retried.get());
        // the waiting notice comes up once the first is answered
        assertEquals("第二条", ((TextView) view.findViewById(ViewIds.notice_content)).getText().toString());

        // a notice posted while the view is not on screen is not shown
        activity.setContentView(new View(activity));
        new NoticeView.NoticeBuilder("看不见").publish();
        assertEquals("第二条", ((TextView) view.findViewById(ViewIds.notice_content)).getText().toString());
    }

    @Test
    public void topToastShowsItsTextThenFades() {
        EventBuses.globalBus.post(new TopToastHandler.ToastItem("已为您切换线路", 3000));
        TextView text = view.findViewById(ViewIds.caption_text);
        assertEquals("已为您切换线路", text.getText().toString());

        // shown for its duration, then faded out in 2 s and taken away
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(view.findViewById(ViewIds.caption_text));
    }
}

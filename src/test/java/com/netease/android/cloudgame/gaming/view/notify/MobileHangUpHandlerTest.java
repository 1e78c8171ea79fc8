/*
 * Runs the cloud phone hang-up window against the app server rule. setUp registers the plugins the
 * window reads and gives it a frame container. Each test signs in, seeds the hang-up time left,
 * shows the window with a callback, and polls until the window appears. The tests type minutes
 * into the input and check whether the start control is enabled. They then start a hang-up and
 * check the server's record, the callback and the notice dialog that follows.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.net.MobileHangUpResp;
import com.netease.android.cloudgame.plugin.account.AccountPlugin;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudpc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import app.activityresult.ApplicationHolder;
import app.device.IndependentConfig;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import push.PushPlugin;
import videorecord.VideoRecordPlugin;

/**
 * Hang-up on a cloud phone (job 51): the window shows the hang-up time the server says is left,
 * takes only minutes within it, and starts the hang-up on the server before telling the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class MobileHangUpHandlerTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * setUp builds a new container for each test, and the tests take the handler's window as its
     * first child.
     */
    private FrameLayout container;

    @Before
    public void setUp() {
        // as the app registers them: the window asks "account", "videorecord" and "report"
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        // The plugins are registered as push, report, account, videorecord, and unregisterPlugins
        // removes them in exactly the reverse order, so push is removed last.
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class);
        ServiceLocator.INSTANCE.register("videorecord", VideoRecordPlugin.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void unregisterPlugins() {
        ServiceLocator.INSTANCE.unregister("videorecord");
        ServiceLocator.INSTANCE.unregister("account"); // it leaves the push service as it goes
        ServiceLocator.INSTANCE.unregister("report");
        ServiceLocator.INSTANCE.unregister("push");
    }

    /**
     * The lookup by id searches under the container only, and findViewById's generic return type
     * fits TextView without a cast.
     */
    private TextView text(int id) {
        return container.findViewById(id);
    }

    @Test
    public void startsAHangUpWithinTheTimeLeft() throws Exception {
        String uid = server.signIn("13800000051");
        // 600 seconds is 600 / 60 = 10 minutes, the figure in the time-left text checked below; 11
        // minutes is then over the limit and 5 minutes within it.
        server.state().accountByUid(uid).hangUpLeftSeconds = 600;
        IndependentConfig.INSTANCE.putString("mobile_hang_up_after", "true"); // "don't remind me" was chosen

        MobileHangUpHandler handler = new MobileHangUpHandler(container);
        View window = container.getChildAt(0);
        // The window exists from construction but stays hidden until show is called and the server
        // answers.
        assertEquals(View.GONE, window.getVisibility());
        AtomicReference<MobileHangUpResp> started = new AtomicReference<>();
        // started::set records the response that the handler passes on, so the test can check it
        // later.
        handler.show(new MobileHangUpHandler.HangUpParams("g_mc", false, "手游", started::set));
        server.idleUntil(() -> window.getVisibility() == View.VISIBLE);
        assertEquals("您今日剩余可挂机时长为10分钟", text(R.id.hang_up_left_time).getText().toString());

        // more than is left is refused; what is left is taken
        text(R.id.hang_up_time_input).setText("11");
        assertFalse(text(R.id.hang_up_start).isEnabled());
        text(R.id.hang_up_time_input).setText("5");
        assertTrue(text(R.id.hang_up_start).isEnabled());
        text(R.id.hang_up_start).performClick();
        // This waits until the callback has filled the reference.
        server.await(started);
        assertNotNull(started.get());
        // The server state holds the 5 minutes typed, so the start reached the server.
        assertEquals(5, server.state().accountByUid(uid).hangUpMinutes);
        assertEquals(View.GONE, window.getVisibility());
    }

    @Test
    public void noTimeLeftKeepsStartOff() throws Exception {
        // No time left is seeded for this account, and even one minute keeps the start control
        // disabled.
        server.signIn("13800000052");
        MobileHangUpHandler handler = new MobileHangUpHandler(container);
        handler.show(new MobileHangUpHandler.HangUpParams("g_mc", false, "手游", resp -> { }));
        // Here the window is fetched after show; it is the same first child either way.
        View window = container.getChildAt(0);
        server.idleUntil(() -> window.getVisibility() == View.VISIBLE);
        text(R.id.hang_up_time_input).setText("1");
        assertFalse(text(R.id.hang_up_start).isEnabled());
    }

    /** The notice after a started hang-up, closed with the back key, still tells the caller it started. */
    @Test
    public void theNoticeClosedWithBackStillTellsTheCaller() throws Exception {
        String uid = server.signIn("13800000053");
        server.state().accountByUid(uid).hangUpLeftSeconds = 600;
        MobileHangUpHandler handler = new MobileHangUpHandler(container);
        AtomicReference<MobileHangUpResp> started = new AtomicReference<>();
        handler.show(new MobileHangUpHandler.HangUpParams("g_mc", false, "手游", started::set));
        View window = container.getChildAt(0);
        server.idleUntil(() -> window.getVisibility() == View.VISIBLE);
        text(R.id.hang_up_time_input).setText("5");
        text(R.id.hang_up_start).performClick();
        // After the start, a notice dialog follows, and the wait ends once the newest dialog is
        // showing.
        server.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog notice = ShadowDialog.getLatestDialog();
        // This is a full back press, key down then key up, followed by an idle so the dismissal
        // runs.
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());
        assertNotNull(started.get());
    }
}

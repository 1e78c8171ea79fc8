/*
 * Drives a SessionServiceImpl end to end against the in-process app server. A signed-in user with
 * a running session for game "g_hmy" asks the session to switch to it. The test then listens on
 * the global event bus for notices until one whose title contains 29054 appears. The notices list
 * is the state shared between the bus callback and the test thread. setUp registers the subscriber
 * and the "report" plugin, and tearDown removes both so later tests start without them.
 */
package com.netease.haima.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.haima.hmcp.widgets.HmcpVideoView;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.view.notify.NoticeView;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.activityresult.ApplicationHolder;
import app.login.LoginStore;
import app.res2.ServiceLocator;
import appserver.AppServerRule;

/**
 * Playing on the Haima cloud (job 48): the session takes the start parameters of the running game
 * from the server, inits the SDK and plays; the SDK stand-in has no cloud, which the session shows
 * as its error notice 29054.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class HaimaSessionTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    /**
     * A copy-on-write list, because notices may be added from whatever thread the bus posts on
     * while the test thread streams over the list.
     */
    private final List<String> notices = new CopyOnWriteArrayList<>();

    /**
     * Called by the global bus for each event posted under "notice", but only after setUp has
     * registered this object.
     */
    @Subscribe("notice")
    public void on(NoticeView.NoticeBuilder notice) throws Exception {
        // The title is read by reflection, so renaming the field makes getDeclaredField throw and
        // the test fail; String.valueOf turns a null title into the text "null".
        Field title = NoticeView.NoticeBuilder.class.getDeclaredField("title");
        title.setAccessible(true);
        notices.add(String.valueOf(title.get(notice)));
    }

    @Before
    public void setUp() {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication()); // as CloudGameApplication does first thing
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        // Registered before the test body runs, so no notice the session posts is missed.
        EventBuses.globalBus.register(this);
    }

    @After
    public void tearDown() {
        EventBuses.globalBus.unregister(this);
        ServiceLocator.INSTANCE.unregister("report");
    }

    @Test
    public void theCloudBeingUnavailableShowsTheErrorNotice() throws Exception {
        String uid = server.signIn("13800000004");
        // The server must already hold a running session for this uid and game, because the
        // session takes its start parameters from it.
        server.state().putSession(uid, "g_hmy", "running");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SessionServiceImpl session = new SessionServiceImpl();
        session.attachView(new HmcpVideoView(activity), activity);
        RuntimeRequest request = RuntimeRequest.create(new JSONObject().put("gamecode", "g_hmy").put("uid", uid)
                .put("token", LoginStore.getInstance().getToken()).put("region", "hmy-local"), false);
        // canSwitch only starts the work; the notice arrives later, so the test waits with
        // idleUntil.
        assertTrue(session.canSwitch(request));
        server.idleUntil(() -> notices.stream().anyMatch(n -> n.contains("29054")));
        // Exactly one matching notice is expected, so a repeated 29054 notice fails here with the
        // whole list as the message.
        assertEquals(notices.toString(), 1, notices.stream().filter(n -> n.contains("29054")).count());
        session.destroy();
    }
}

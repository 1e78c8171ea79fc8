/*
 * Plays a game session against the fake game gateway, once for a PC and once for a mobile running
 * context. Each test signs in, builds a runtime request from the stored login and the gateway URL,
 * and attaches an RtcClient as the session's video sink. It waits until the gateway holds an
 * answer for the game and the session runs. It then sends one input event, waits for the gateway
 * to log it, and destroys the session.
 */
package com.netease.android.cloudgame.gaming.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.gaming.GamingPlugin;
import com.netease.android.cloudgame.plugin.account.AccountPlugin;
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

import app.activityresult.ApplicationHolder;
import app.gameview.RtcClient;
import app.login.LoginStore;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import appserver.GameGateway;
import push.PushPlugin;

/**
 * A play screen's session (jobs 45, 46): it signs in at the game gateway of its ticket, answers the
 * stream offer, and its inputs go to the gateway over the socket while no data channel is open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class PlaySessionTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    /**
     * Plugins are registered per test and removed in reverse order after it, since ServiceLocator
     * outlives each test.
     */
    @Before
    public void setUp() {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication()); // as CloudGameApplication does first thing
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class);
        ServiceLocator.INSTANCE.register("gaming", GamingPlugin.class);
    }

    @After
    public void tearDown() {
        ServiceLocator.INSTANCE.unregister("gaming");
        ServiceLocator.INSTANCE.unregister("account");
        ServiceLocator.INSTANCE.unregister("report");
        ServiceLocator.INSTANCE.unregister("push");
    }

    private RuntimeRequest request(String gameCode, String uid, boolean pc) throws Exception {
        LoginStore login = LoginStore.getInstance();
        // The token and encrypted id come from LoginStore, so signIn must run before this.
        return RuntimeRequest.create(new JSONObject().put("gamecode", gameCode).put("uid", uid)
                .put("token", login.getToken()).put("eid", login.getFullEncrypt()).put("gateway", GameGateway.url())
                .put("quality", "high").put("width", 1280).put("height", 720), pc);
    }

    private void play(GameSession session, RuntimeRequest request) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConstraintLayout layout = new ConstraintLayout(activity);
        activity.setContentView(layout);
        RtcClient client = new RtcClient();
        client.attachView(activity, layout);
        session.setVideoSink(client);
        // canSwitch must accept the request before the waits below.
        assertTrue(session.canSwitch(request));
        // The input layout matches the 1280 by 720 size in the request.
        session.getInputState().setLayout(1280, 720);
        // The gateway's answer and the running state both arrive asynchronously, so the looper
        // runs until both hold.
        server.idleUntil(() -> GameGateway.answer(request.gameCode) != null && session.isRunning());
        assertNotNull(GameGateway.answer(request.gameCode));
        assertTrue(session.isRunning());
        session.sendEvent(104, 1, 2, 3);
        // The gateway logs inputs as space-separated text, so event 104 with arguments 1, 2, 3
        // must show up as an entry starting with them.
        server.idleUntil(() -> GameGateway.inputs(request.gameCode).stream().anyMatch(cmd -> cmd.startsWith("104 1 2 3")));
        // The logged inputs serve as the failure message.
        assertTrue(GameGateway.inputs(request.gameCode).toString(), GameGateway.inputs(request.gameCode).stream().anyMatch(cmd -> cmd.startsWith("104 1 2 3")));
        session.destroy();
    }

    @Test
    public void pcSessionAnswersTheOfferAndSendsInput() throws Exception {
        String uid = server.signIn("13800000002");
        // The PC request uses the main running context and the mobile one the secondary context,
        // each with its own signed-in number.
        play(RunningContexts.createRunningContext(), request("g_pc", uid, true));
    }

    @Test
    public void mobileSessionAnswersTheOfferAndSendsInput() throws Exception {
        String uid = server.signIn("13800000003");
        play(RunningContexts.createSecondaryRunningContext(), request("g_mobile", uid, false));
    }
}

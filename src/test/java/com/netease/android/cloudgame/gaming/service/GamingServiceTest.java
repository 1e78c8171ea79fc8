package com.netease.android.cloudgame.gaming.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Looper;

import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.activityresult.ApplicationHolder;
import app.login.LoginStore;
import appserver.AppServerRule;

/**
 * Quitting a running game (jobs 45, 53): the gaming service's quit goes to the play screen's session,
 * which ends the user's game on the server and only then runs what the caller waits for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GamingServiceTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    /** The play screen as the gaming service sees it: a context that hands over its session. */
    private static final class PlayScreen extends ContextWrapper implements RunningContexts.RunningContextProvider {
        private final GameSession session;

        PlayScreen(GameSession session) {
            super(RuntimeEnvironment.getApplication());
            this.session = session;
        }

        @Override
        public GameSession get() {
            return session;
        }
    }

    @Before
    public void setUp() {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication()); // as CloudGameApplication does first thing
    }

    /** A PC game session switched to the game, as RuntimeActivity starts it. */
    private static GameSession playing(String uid) throws Exception {
        JSONObject param = new JSONObject().put("gamecode", "g_pc").put("uid", uid)
                .put("token", LoginStore.getInstance().getToken()).put("eid", "key")
                .put("gateway", "ws://127.0.0.1:9/gw").put("quality", "high").put("width", 1280).put("height", 720);
        GameSession session = RunningContexts.createRunningContext();
        assertTrue(session.canSwitch(RuntimeRequest.create(param, true)));
        return session;
    }

    @Test
    public void quitEndsTheSessionOnTheServerBeforeTheCallback() throws Exception {
        String uid = server.signIn("13800000001");
        server.state().putSession(uid, "g_pc", "running");
        GameSession session = playing(uid);
        PlayScreen screen = new PlayScreen(session);
        GamingService service = new GamingService();
        assertEquals("g_pc", service.getDisplayName(screen));

        AtomicBoolean done = new AtomicBoolean();
        service.runOnReady(screen, () -> done.set(server.state().sessions(uid).isEmpty()));
        server.idleUntil(done::get);
        assertTrue(done.get());
        session.destroy();
    }

    @Test
    public void quitStillGoesOnWhenTheServerRefusesTheRelease() throws Exception {
        String uid = server.signIn("13800000005"); // no session on the server: the release answers 404
        GameSession session = playing(uid);
        AtomicInteger callbacks = new AtomicInteger();
        new GamingService().runOnReady(new PlayScreen(session), callbacks::incrementAndGet);
        server.idleUntil(() -> callbacks.get() > 0);
        for (int i = 0; i < 25; i++) { // the one retry goes without the callback
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, callbacks.get());
        session.destroy();
    }
}

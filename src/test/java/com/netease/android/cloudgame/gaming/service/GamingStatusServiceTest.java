/*
 * Checks that the playing info the status service publishes follows the server's session list.
 * With one stopped and one running session, only the running game becomes the playing info, and
 * the same object is posted as the notification. After that session ends, a new fetch clears the
 * playing info to null.
 */
package com.netease.android.cloudgame.gaming.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.android.cloudgame.api.push.data.GameSessionInfo;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import appserver.AppServerRule;

/** The start chain's check of a game already playing (job 45): the playing info comes from the server's sessions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GamingStatusServiceTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    @Test
    public void runningSessionIsPlayingAndEndedOneClearsIt() throws Exception {
        String uid = server.signIn("13800138011");
        // A stopped session is seeded first so the test shows it is skipped and not just taken
        // because it comes first.
        server.state().putSession(uid, "g0", "stopped");
        server.state().putSession(uid, "g1", "running");
        GamingStatusService service = new GamingStatusService();

        service.fetchGameStatus();
        GameSessionInfo playing = awaitPlaying(service, true);
        assertEquals("g1", playing.gameCode);
        // The notification must be the same value as the playing info, not a separate copy that
        // merely looks equal.
        assertEquals(playing, service.getNotifications().getValue());

        // Ending the session changes only the server state; this test sees the change only after
        // it calls fetchGameStatus again.
        server.state().endSession(uid, "g1");
        service.fetchGameStatus();
        assertNull(awaitPlaying(service, false));
    }

    /**
     * Idles until the presence of a value matches the present flag, then returns it; when present
     * is false the result is null.
     */
    private GameSessionInfo awaitPlaying(GamingStatusService service, boolean present) throws InterruptedException {
        server.idleUntil(() -> (service.getPlayingInfo().getValue() != null) == present);
        return service.getPlayingInfo().getValue();
    }
}

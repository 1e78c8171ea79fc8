/*
 * Drives a game start against the test server that AppServerRule provides. The test signs in, adds
 * a game, fetches its media servers and measures bandwidth against the first server's speed URL.
 * It then asks for a play ticket for that server's region and checks that the server afterwards
 * reports a running session. Each callback stores its result in an atomic holder, and the test
 * waits on it with the rule's await or idleUntil, so every step starts from the previous step's
 * result. A second test checks that a ticket for a game the server does not know reaches the
 * failure callback with a 404.
 */
package com.netease.android.cloudgame.gaming.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.netease.android.cloudgame.api.push.data.GameSessionInfo;
import com.netease.android.cloudgame.gaming.net.MediaServerResponse;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.TicketResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import app.util2.BandwidthTester;
import appserver.AppServerRule;

/** Network test and server selection (job 40): servers, a measured bandwidth, then the play ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GameTicketTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own rule and
     * its own server state to seed and read back.
     */
    @Rule
    public final AppServerRule server = new AppServerRule();

    @Test
    public void measuredServerGivesTheTicketAndTheTicketStartsTheSession() throws Exception {
        // The returned uid is kept so the session count can be read for this user at the end.
        String uid = server.signIn("13800138021");
        server.state().putGame("g1", "游戏一", "mobile");
        GamingStatusService service = new GamingStatusService();

        AtomicReference<List<? extends MediaServerResponse>> servers = new AtomicReference<>();
        // A server error is handed to server.fail, so the test reports it rather than just leaving
        // the servers holder empty.
        service.fetchMediaServers("g1", list -> { servers.set(list); return null; },
                (code, msg) -> { server.fail(code, msg); return null; });
        server.await(servers);
        // Only the first server is used, so the server must return at least one.
        MediaServerResponse local = servers.get().get(0);

        // Starts at -1 because a callback may report 0; waiting for a value of at least 0 shows
        // the callback ran, and the later check for a value above 0 shows a real measurement.
        AtomicLong bitsPerSecond = new AtomicLong(-1);
        BandwidthTester.Companion.start(local.speedUrl, (url, bps, e) -> bitsPerSecond.set(bps));
        server.idleUntil(() -> bitsPerSecond.get() >= 0);
        assertTrue(bitsPerSecond.get() > 0);

        AtomicReference<TicketResponse> ticket = new AtomicReference<>();
        // Asks only for the measured server's region; the 1280x720 size should come back as the
        // ticket's width.
        service.fetchPlayTicket("g1", "mobile", Collections.singletonList(local.region), new Point(1280, 720),
                t -> { ticket.set(t); return null; }, (code, body) -> { server.fail(code, body); return true; },
                Collections.emptyMap());
        server.await(ticket);
        assertEquals(local.region, ticket.get().region);
        assertEquals(1280, ticket.get().width);

        // Status is fetched only after the ticket is issued, so the single session counted below
        // is the one that ticket started.
        service.fetchGameStatus();
        server.idleUntil(() -> service.getPlayingInfo().getValue() != null);
        GameSessionInfo playing = service.getPlayingInfo().getValue();
        assertEquals("g1", playing.gameCode);
        assertEquals(1, server.state().sessions(uid).size());
    }

    @Test
    public void ticketForAGameNotInTheCatalogueIsRefused() throws Exception {
        server.signIn("13800138022");
        AtomicReference<String> refused = new AtomicReference<>();
        // The game code "nope" is never added to the server state, so calling the success callback
        // fails the test.
        new GamingStatusService().fetchPlayTicket("nope", "mobile", Collections.singletonList("local"), new Point(1280, 720),
                t -> { server.fail(0, "ticket given"); return null; }, (code, body) -> { refused.set(code + " " + body); return true; },
                Collections.emptyMap());
        server.awaitValue(refused);
        // The received text is the assertion message, so a failure shows what came back; it has
        // the form "code body", as in "404 ...".
        assertTrue(refused.get(), refused.get().startsWith("404"));
    }
}

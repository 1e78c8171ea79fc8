/*
 * Signs a user in on the stub server and records stopped sessions for three games. It then reads
 * the play history page by page through GameService.requestPlayHistory, with server::fail as the
 * error callback. The codes come back latest first. After the second page, the service's
 * getPlayHistory value holds one card: the size of the last page fetched, not the total of three.
 */
package com.netease.android.cloudgame.plugin.game.service;

import static org.junit.Assert.assertEquals;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.recommend.GameCard;
import appserver.AppServerRule;

/**
 * Play history (job 95): the games the user played come from the server latest first, one page at a
 * time, and are kept in the game service's play history for the Mine tab's rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class PlayHistoryTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    private final GameService service = new GameService();

    /**
     * Fetches one page with the third argument false, waits through server.await until the success
     * callback sets the list, and maps each card to its game code.
     */
    private List<String> page(int page, int perPage) throws Exception {
        AtomicReference<List<GameCard>> got = new AtomicReference<>();
        service.requestPlayHistory(page, perPage, false, got::set, server::fail);
        server.await(got);
        List<String> codes = new ArrayList<>();
        for (GameCard card : got.get()) {
            codes.add(card.getGameCode());
        }
        return codes;
    }

    @Test
    public void latestPlayedComeFirstPageByPage() throws Exception {
        String uid = server.signIn("13800000095");
        for (String code : new String[] {"g1", "g2", "g3"}) {
            server.state().putGame(code, "game " + code, "mobile");
            // Sessions are put in the order g1, g2, g3, so g3 is the latest and leads the first
            // page.
            server.state().putSession(uid, code, "stopped");
        }

        // With two per page, page 0 holds g3 and g2 and page 1 holds the remaining g1; pages are
        // numbered from zero.
        assertEquals(Arrays.asList("g3", "g2"), page(0, 2));
        assertEquals(Arrays.asList("g1"), page(1, 2));
        assertEquals(1, service.getPlayHistory().getValue().size());
    }
}

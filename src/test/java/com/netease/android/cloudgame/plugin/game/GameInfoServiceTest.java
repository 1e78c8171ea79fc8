package com.netease.android.cloudgame.plugin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.GameInfo;
import com.netease.android.cloudgame.plugin.game.service.GameInfoService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServerRule;

/**
 * The game detail's game info (job 90): loaded from the server by game code, cached for the page,
 * served from the cache until the page hides or a forced update asks the server again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GameInfoServiceTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    private final GameInfoService service = new GameInfoService();

    private GameInfo load(String gameCode, boolean forceUpdate) throws Exception {
        List<GameInfo> got = new ArrayList<>();
        service.loadGameInfo(gameCode, got::add, forceUpdate);
        long end = System.currentTimeMillis() + 3_000;
        while (got.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got.isEmpty() ? null : got.get(0);
    }

    @Test
    public void gameInfoIsLoadedCachedAndRefreshed() throws Exception {
        server.state().putGame("g1", "Racing", "mobile");
        GameInfo first = load("g1", false);
        assertEquals("Racing", first.getName());
        assertEquals("mobile", first.getGameType());
        assertSame(first, service.getGameInfo("g1"));

        // a changed name is seen only when the cache is bypassed or emptied
        server.state().putGame("g1", "Racing 2", "mobile");
        assertSame(first, load("g1", false));
        assertEquals("Racing 2", load("g1", true).getName());
        service.onPageHide();
        assertNull(service.getGameInfo("g1"));
    }

    @Test
    public void unknownGameLeavesTheCallbackUncalled() throws Exception {
        assertNull(load("missing", false));
        assertNull(service.getGameInfo("missing"));
    }
}

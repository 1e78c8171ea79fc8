/*
 * Runs SelectGameService's name search against the stub server as a signed-in user, checking both
 * what each search returns and the keyword list that getSelectedGames reports afterwards. The list
 * gains a keyword only when that search returned games, and a repeated keyword is moved to the
 * front rather than added twice. SelectorPlugin registers its own SelectGameService as the
 * GameSelector for lookups through the locator.
 */
package com.netease.android.cloudgame.plugin.game.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.GameInfo;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.MultiTabView;

import androidx.activity.ComponentActivity;

import com.netease.android.cloudgame.plugin.game.adapter.GameRecyclerAdapter;
import com.netease.android.cloudgame.plugin.game.dialog.SelectGameDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.contract.GameSelector;
import app.ids.ViewIds;
import app.res2.PluginBase;
import app.res2.ServiceLocator;
import appserver.AppServerRule;

/**
 * Select game dialog (job 94): the dialog lists each tab's games from the server and confirms the
 * game picked; games are searched by name, and a keyword that found games goes to the front of the
 * search history, once; closing the dialog clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class SelectGameServiceTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    private final SelectGameService service = new SelectGameService();

    /**
     * Runs one search with a default SelectGameOption, waits for the success callback through
     * server.await, and returns the found games' names in the order the server gave them.
     */
    private List<String> search(String keyword) throws Exception {
        AtomicReference<List<GameInfo>> found = new AtomicReference<>();
        service.fetchSelectableGames(keyword, found::set, server::fail, new GameSelector.SelectGameOption());
        server.await(found);
        List<String> names = new ArrayList<>();
        for (GameInfo game : found.get()) {
            names.add(game.name);
        }
        return names;
    }

    @Test
    public void searchHistoryKeepsKeywordsThatFoundGames() throws Exception {
        server.signIn("13800000094");
        server.state().putGame("g1", "genshin", "mobile");
        server.state().putGame("g2", "genshin-pc", "pc");
        server.state().putGame("g3", "starrail", "mobile");

        // "genshin" finds the mobile game and the pc game alike.
        assertEquals(Arrays.asList("genshin", "genshin-pc"), search("genshin"));
        // "nothing" finds no game, so it does not enter the keyword list.
        assertTrue(search("nothing").isEmpty());
        assertEquals(Arrays.asList("starrail"), search("star"));
        // Searching "genshin" again moves it ahead of "star" instead of adding a second entry,
        // giving "genshin", "star".
        search("genshin");
        assertEquals(Arrays.asList("genshin", "star"), service.getSelectedGames());

        service.dismissSelectGameDialog();
        assertTrue(service.getSelectedGames().isEmpty());
    }

    /** The game plugin's selector, as the dialog looks it up ("game"). */
    public static class SelectorPlugin extends PluginBase {
        @Override
        public void install() {
            // Registers a new SelectGameService, not the test's own instance, so the two share no
            // state through this field.
            registerService(GameSelector.class, new SelectGameService());
        }

        @Override
        public void uninstall() {
            // Removes the selector so that a later install under the same key starts from a new
            // instance.
            unregisterService(GameSelector.class);
        }
    }
}

/*
 * Registers the same host, report and game plugins as GameDownloadTest before each test, and hosts
 * the game fragments in a bare AppCompatActivity. It reads what their lists show by forcing a
 * fixed layout and collecting the game-name texts. Each test seeds the stub server, then calls
 * server.idleUntil with a condition that lays the list out again, because rows are bound only
 * after data arrives and a layout pass runs. The grid tests cover platform filtering, topic
 * filtering and paging. The recommend tests cover row filtering and gallery scrolling.
 */
package com.netease.android.cloudgame.plugin.game.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.layoutmanager.GalleryLayoutManager;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.game.adapter.recommend.GameMode5Adapter;
import com.netease.android.cloudgame.plugin.game.activity.GameDownloadTest;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.activityresult.ApplicationHolder;
import app.ids.GameModule;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import start.AppProcessRule;

/**
 * Game tab (job 89): a platform's game grid lists that platform's games from the server, with the
 * platform's topics above it; picking a topic lists only the games that carry it. The recommend tab
 * lists its own recommendation rows, each row's title over its games, and leaves out rows of unknown modes; a
 * tapped game of a gallery row is scrolled to the middle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GameTabTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * Reuses GameDownloadTest.Hosts under the same "game-hosts" key, so both classes unregister
     * that key after each test.
     */
    @Before
    public void plugins() {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("game-hosts", GameDownloadTest.Hosts.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("game", GameModule.class);
    }

    @After
    public void unregister() {
        ServiceLocator.INSTANCE.unregister("game");
        ServiceLocator.INSTANCE.unregister("report");
        ServiceLocator.INSTANCE.unregister("game-hosts");
    }

    /**
     * Forces a measure and layout at 1080 by 4000 pixels so the RecyclerView creates and binds its
     * visible children before they are read. It then collects the text of each child's gameName
     * view and skips children that have none, such as a footer.
     */
    private static List<String> names(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        // Only attached children are visited, so games laid out beyond the 4000-pixel height are
        // not counted.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(ViewIds.gameName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The views showing the text (the topics above the grid: no game is named after a topic here). */
    private static ArrayList<View> withText(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose shown text contains the given text, ignoring
        // case.
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    @Test
    public void mobileGridListsMobileGamesAndFiltersByTopic() throws Exception {
        // "rpg" is on one mobile game and the pc game, while "cards" is only on mahjong.
        server.state().putGame("m1", "genshin", "mobile").put("tags", Arrays.asList("rpg"));
        server.state().putGame("m2", "mahjong", "mobile").put("tags", Arrays.asList("cards"));
        server.state().putGame("p1", "pc-only", "pc").put("tags", Arrays.asList("rpg"));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The MOBILE grid of type "mobile" must leave out p1, so the expected list holds the two
        // mobile games in the order they were put.
        GameGridFragment fragment = GameGridFragment.Companion.newInstance(GameGridFragment.GameGridType.MOBILE, "mobile");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView grid = fragment.requireView().findViewById(ViewIds.list);
        // Waiting for the last expected name, not just any name, makes sure the whole first
        // response is bound before the comparison.
        server.idleUntil(() -> names(grid).contains("mahjong"));
        assertEquals(Arrays.asList("genshin", "mahjong"), names(grid));

        // Waits again because the topic text may appear after the games do.
        server.idleUntil(() -> !withText(fragment.requireView(), "cards").isEmpty());
        ((View) withText(fragment.requireView(), "cards").get(0).getParent()).performClick(); // the topic cell
        // After the click the grid reloads with only the games tagged "cards", so mahjong stays
        // and genshin goes.
        server.idleUntil(() -> names(grid).equals(Arrays.asList("mahjong")));
        assertEquals(Arrays.asList("mahjong"), names(grid));
    }

    @Test
    public void gridLoadsPagesUntilTheServersTotal() throws Exception {
        for (int i = 0; i < 20; i++) {
            // String.format pads i to two digits, giving game00 through game19.
            server.state().putGame("m" + i, String.format("game%02d", i), "mobile");
        }
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GameGridFragment fragment = GameGridFragment.Companion.newInstance(GameGridFragment.GameGridType.MOBILE, "mobile");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView grid = fragment.requireView().findViewById(ViewIds.list);
        // the first page (15) is bound to its end, which asks for the next page
        server.idleUntil(() -> names(grid).contains("game19"));
        // Twenty names means five games were appended after the first page of fifteen, and all of
        // them fit in the 4000-pixel layout.
        assertEquals(20, names(grid).size());
        String noMore = activity.getString(StringIds.gameNoMoreDescription);
        // The no-more footer appears once all 20 games are loaded, and exactly one view with its
        // text must exist.
        server.idleUntil(() -> !withText(grid, noMore).isEmpty());
        assertEquals(1, withText(grid, noMore).size());
    }

    @Test
    public void galleryRowScrollsToATappedGame() throws Exception {
        for (int i = 1; i <= 5; i++) {
            server.state().putGame("g" + i, "game" + i, "mobile");
        }
        // Adds one "model5" row titled "gallery" to tab t1, holding all five games.
        server.state().putRecommendation("t1", "model5", "gallery", "g1", "g2", "g3", "g4", "g5");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GameRecommendFragment fragment = GameRecommendFragment.Companion.newInstance(true, "t1");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(ViewIds.list);
        // Polls until the GameMode5Adapter list inside the outer list exists and has at least two
        // children, because the tap needs an item other than the selected one.
        server.idleUntil(() -> {
            names(list); // lays the rows out
            RecyclerView row = AppProcessRule.findList(list, GameMode5Adapter.class);
            return row != null && row.getChildCount() > 1;
        });
        RecyclerView gallery = AppProcessRule.findList(list, GameMode5Adapter.class);
        GalleryLayoutManager manager = (GalleryLayoutManager) gallery.getLayoutManager();
        int selected = manager.getSelectedPosition();
        // Picks whichever of the first two children is not selected: if child 0 holds the selected
        // position, child 1 is used, otherwise child 0.
        View other = gallery.getChildAt(gallery.getChildAdapterPosition(gallery.getChildAt(0)) == selected ? 1 : 0);
        int target = gallery.getChildAdapterPosition(other);
        other.performClick();
        // Advances the main looper by two seconds of fake time so the scroll started by the tap
        // can finish before the selected position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(target, manager.getSelectedPosition());
    }

    @Test
    public void recommendTabShowsItsRowsWithTheirGames() throws Exception {
        server.state().putGame("g1", "genshin", "mobile");
        server.state().putGame("g2", "mahjong", "pc");
        // t1 gets one known row of two games and one row of an unknown mode, while t2's row
        // belongs to another tab, so neither "another tab" nor "unknown mode" may show.
        server.state().putRecommendation("t1", "model1", "hot this week", "g1", "g2");
        server.state().putRecommendation("t2", "model1", "another tab", "g1");
        server.state().putRecommendation("t1", "model99", "unknown mode", "g1"); // a mode this app has no row for
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GameRecommendFragment fragment = GameRecommendFragment.Companion.newInstance(true, "t1");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(ViewIds.list);
        // Waits for mahjong, the row's second game, so the row is fully bound; mahjong is a pc
        // game, which shows that recommend rows are not filtered by platform.
        server.idleUntil(() -> {
            names(list); // lays the rows out
            return !withText(list, "mahjong").isEmpty();
        });
        assertEquals(1, withText(list, "hot this week").size());
        // genshin shows once, because the other two rows that hold g1 are left out.
        assertEquals(1, withText(list, "genshin").size());
        assertTrue(withText(list, "another tab").isEmpty());
        assertTrue(withText(list, "unknown mode").isEmpty());
    }
}

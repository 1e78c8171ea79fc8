/*
 * Opens SheetMusicHelperActivity with a music_sheet_code extra against a local app server that
 * holds two mobile games. It checks that the shared SheetMusicConfig switched to that code and
 * took the code's conf from the server, and that a RecyclerView on the page fills with both games.
 * The nested SheetMusic plugin registers one SheetMusicService under two interfaces, plus a
 * ScoreHistoryService, and SheetMusicFloatTest and SheetMusicSquareTest reuse it. Tear-down puts
 * SheetMusicConfig's values back because that state is static and would otherwise carry into later
 * tests.
 */
package com.netease.android.cloudgame.plugin.sheetmusic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.activityresult.ApplicationHolder;
import app.constants.SheetMusicConfig;
import app.res2.PluginBase;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudgame.plugin.sheetmusic.activity.SheetMusicHelperActivity;
import com.netease.android.cloudgame.plugin.sheetmusic.service.ScoreHistoryService;
import com.netease.android.cloudgame.plugin.sheetmusic.service.SheetMusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import appserver.AppServerRule;
import sheetmusic.SheetMusicApi;

/** Job 121: the helper page of a sheet code takes the code's conf and lists the games to play it in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class SheetMusicHelperTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /** The services SheetMusicPlugin registers under "sheetmusic" that the helper page and the square use. */
    public static final class SheetMusic extends PluginBase {
        @Override
        public void install() {
            // One instance answers both the SheetMusicService and SheetMusicApi lookups, so both
            // keys reach the same object.
            SheetMusicService sheetMusicService = new SheetMusicService();
            registerService(SheetMusicService.class, sheetMusicService);
            registerService(SheetMusicApi.class, sheetMusicService);
            registerService(ScoreHistoryService.class, new ScoreHistoryService());
        }

        @Override
        public void uninstall() {
            cleanService();
        }
    }

    @Before
    public void plugins() {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication()); // as the app sets it first thing
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class); // the page reports its show
        ServiceLocator.INSTANCE.register("sheetmusic", SheetMusic.class);
    }

    @After
    public void tearDown() {
        ServiceLocator.INSTANCE.unregister("sheetmusic");
        ServiceLocator.INSTANCE.unregister("report");
        // Puts back code "gy" and like type 3 after this test moved them to "nsh" and 2, because
        // SheetMusicConfig is not reset between tests.
        SheetMusicConfig.setSheetMusicCode("gy");
        SheetMusicConfig.INSTANCE.setLikeType(3);
    }

    @Test
    public void helperPageTakesTheCodesConfAndListsGames() throws InterruptedException {
        server.signIn("13800000121");
        server.state().putGame("g1", "云游戏一", "mobile");
        server.state().putGame("g2", "云游戏二", "mobile");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SheetMusicHelperActivity.class)
                .putExtra("music_sheet_code", "nsh");
        SheetMusicHelperActivity activity = Robolectric.buildActivity(SheetMusicHelperActivity.class, intent).setup().get();

        // Code and render type are already set once the activity is set up, so they are checked at
        // once. Like type and view type come from the server's conf, so the test idles until the
        // response has been applied.
        assertEquals("nsh", SheetMusicConfig.getSheetMusicCode());
        assertEquals("nsh", SheetMusicConfig.renderType());
        server.idleUntil(() -> SheetMusicConfig.INSTANCE.getLikeType() == 2);
        assertEquals(2, SheetMusicConfig.INSTANCE.getViewType());

        // The list is found by walking the decor view. Its adapter may be set or filled only after
        // the games request returns, so both conditions are polled together.
        RecyclerView list = findList(activity.getWindow().getDecorView());
        server.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    /**
     * Depth-first search that returns the first RecyclerView in child order, or null when the tree
     * has none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

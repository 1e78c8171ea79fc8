package start;

import static start.AppProcessRule.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.res2.ServiceLocator;
import appserver.AppServerRule;
import appserver.SheetMusicPaths;
import sheetmusicapi.SheetMusicFloatApi;

import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink;
import com.netease.android.cloudgame.plugin.sheetmusic.activity.SheetMusicHelperActivity;
import com.netease.android.cloudgame.plugin.sheetmusic.floating.FloatForegroundService;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicBallView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicPerformView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicSquareItemView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicSquarePanelView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicToolView;
import com.netease.android.cloudpc.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** Jobs 121, 122, 117 and 118 outside a game: a sheet code's helper page, its float mode, the tool the float ball opens and a sheet performed there. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class SheetMusicStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    @After
    public void endFloatMode() {
        ServiceLocator.getService("sheetmusic", SheetMusicFloatApi.class).release(); // float mode ends with the process
    }

    /**
     * Job 121: a link to the helper page of a sheet code lists the games to play it in; job 122: with the
     * overlay allowed, its float button shows the sheet ball over other apps, and the ball opens the sheet
     * tool (117) on its square in a float window, where a published sheet's play button performs it (118).
     */
    @Test
    public void helperPageFloatBallOpensTheToolToPerformASheet() throws Exception {
        server.state().putGame("g1", "云游戏一", "mobile");
        SheetMusicPaths.publish(server.state(), "u-other", "小星星", "[{\"index\":0,\"notes\":[1]}]");
        Activity main = process.startToMain();
        server.signIn("13800138801");
        process.signIn(server);
        ShadowSettings.setCanDrawOverlays(true);
        ServiceLocator.get(IPluginLink.class).openLink(main, "cloudgaming://app/sheetMusic/sheetMusicHelperActivity?music_sheet_code=gy");
        Activity helper = process.next(server, main, SheetMusicHelperActivity.class);
        RecyclerView games = helper.findViewById(R.id.listRecycler);
        server.idleUntil(() -> games.getAdapter() != null && games.getAdapter().getItemCount() == 1);
        assertEquals(1, games.getAdapter().getItemCount());
        AppProcessRule.checkScreen(helper.getWindow().getDecorView());

        AppProcessRule.tap(helper.getWindow().getDecorView(), helper.findViewById(R.id.listActionButton));
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !service.getComponent().getClassName().equals(FloatForegroundService.class.getName())) { }
        assertNotNull(service); // the float mode's foreground service
        SheetMusicBallView ball = shownWindow(app, SheetMusicBallView.class);
        assertNotNull(ball);

        RuntimeEnvironment.setQualifiers("+land"); // the ball opens the tool in landscape only
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the ball has snapped to its edge and rests
        AppProcessRule.checkScreen(ball.getRootView());
        tap(ball);
        SheetMusicToolView tool = shownWindow(app, SheetMusicToolView.class);
        assertNotNull(tool);
        assertEquals(View.VISIBLE, find(tool, SheetMusicSquarePanelView.class).getVisibility());

        server.idleUntil(() -> find(tool, SheetMusicSquareItemView.class) != null);
        AppProcessRule.checkScreen(tool.getRootView());
        AppProcessRule.tap(tool.getRootView(), find(tool, SheetMusicSquareItemView.class).findViewById(R.id.detailText));
        assertNotNull(find(tool, SheetMusicPerformView.class));
        AppProcessRule.checkScreen(tool.getRootView());
    }

    /** A tap in the middle of the ball (its size is the ball's dimension), as a finger gives it. */
    private static void tap(View ball) {
        float middle = ball.getResources().getDimensionPixelSize(R.dimen.ballSize) / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, middle, middle, 0);
            ball.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the given type in a shown window of the app's window manager (float windows over other apps). */
    private static <T extends View> T shownWindow(Application app, Class<T> type) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            T found = root.getVisibility() == View.VISIBLE ? find(root, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

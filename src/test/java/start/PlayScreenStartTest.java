package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import appserver.AppServerRule;
import appserver.State;

import app.contract.GameLauncher;
import app.contract.ViewController;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicSquarePanelView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicToolView;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import maptool.MapToolService;

/**
 * The jobs of a running game's play screen, reached as the app reaches them: the app starts, the
 * player signs in and starts a game, confirms, and the game's play screen opens on its gateway.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class PlayScreenStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    /** Starts the app, signs in and starts the game; the play screen the game opens. */
    private Activity play(String gameCode, String type, String phone) throws Exception {
        server.state().putGame(gameCode, "游戏" + gameCode, type);
        Activity home = process.startToMain();
        State.Account account = server.state().accountByUid(server.signIn(phone));
        account.freeTimeLeft = 60; // free time (none unless given: the check in front of the game stays)
        account.pcFreeTimeLeft = 60;
        ServiceLocator.getService(GameLauncher.class).startGame((AppCompatActivity) home, gameCode, "test", null);
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        while (shadowOf(home).getNextStartedActivity() != null) { } // screens asked for before the game started
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.primaryButton).performClick();
        Intent next;
        long end = System.currentTimeMillis() + 30_000; // the start steps wait a second between tries
        while ((next = shadowOf(home).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return process.open(next);
    }

    /** The play screen's floating ball opens its menu. */
    private static View openMenu(Activity play) {
        View root = play.getWindow().getDecorView();
        BallView ball = find(root, BallView.class);
        assertNotNull(ball);
        ball.notifyClick();
        return root;
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Jobs 56 (mobile) and 57: the ball opens the quality menu of a mobile game. */
    @Test
    public void mobileBallOpensTheQualityMenu() throws Exception {
        View root = openMenu(play("m1", "mobile", "13800138562"));
        View high = root.findViewById(R.id.quality_high);
        assertEquals(View.VISIBLE, ((View) high.getParent().getParent()).getVisibility());
    }

    /** Job 117 in a game: the sheet tool's stand-in in the play screen puts the tool, on its square, over the game. */
    @Test
    public void sheetMusicToolOpensOverTheGame() throws Exception {
        View root = play("m2", "mobile", "13800138566").getWindow().getDecorView();
        ServiceLocator.getService(ViewController.class).onViewReset();
        shadowOf(Looper.getMainLooper()).idle();
        SheetMusicToolView tool = find(root, SheetMusicToolView.class);
        assertNotNull(tool);
        assertEquals(View.VISIBLE, find(tool, SheetMusicSquarePanelView.class).getVisibility());
    }

    /** Job 65: the map tool's panel opens over the game in the play screen's map entry, and its close button takes it away. */
    @Test
    public void mapToolPanelOpensOverTheGameAndCloses() throws Exception {
        View root = play("m3", "mobile", "13800138567").getWindow().getDecorView();
        ServiceLocator.getService("map_tool", MapToolService.class).showMapView(ApiUrls.current.baseUrl + "/h5/map");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(root.findViewById(R.id.mapContainer));
        root.findViewById(R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(root.findViewById(R.id.mapContainer));
    }
}

package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import appserver.AppServerRule;

import app.contract.GameLauncher;
import app.res2.ServiceLocator;
import app.resources.ViewIds;

import com.netease.android.cloudgame.gaming.GameActivity;
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog;
import com.netease.android.cloudgame.gaming.view.dialog.GameQueueResultDialog;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService;
import com.netease.android.cloudgame.web.NWebView;
import com.netease.android.cloudgame.web.PageRouter;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;


/** Jobs 41, 42, 47, 50 and 54 reached from the app's start: queueing, a game still running on the main screen, the web runner, picture-in-picture and the microphone. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class PlayStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    /** Job 41: with every seat of the server taken, a confirmed start queues the player and shows the place in the queue, then in the queue float. */
    @Test
    public void fullServerQueuesTheStart() throws Exception {
        server.state().putGame("m1", "手机游戏", "mobile");
        Activity main = process.startToMain();
        String uid = server.signIn("13800138701");
        server.state().accountByUid(uid).freeTimeLeft = 60;
        server.state().seats = 0;
        server.state().queue.put("someone", "m1"); // one player waits already
        process.signIn(server);
        process.startPush();
        IUIPushService pushes = ServiceLocator.getService("push", IUIPushService.class);
        long end = System.currentTimeMillis() + 30_000; // the start steps wait a second between tries
        while (!pushes.isRunning() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        ServiceLocator.getService(GameLauncher.class).startGame((AppCompatActivity) main, "m1", "test", null);
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.primaryButton).performClick();
        while (!(ShadowDialog.getLatestDialog() instanceof GameQueueResultDialog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Dialog queue = ShadowDialog.getLatestDialog();
        assertTrue(queue instanceof GameQueueResultDialog);
        assertEquals(main.getString(R.string.gaming_queue_front_count, "2"),
                ((TextView) queue.findViewById(R.id.groupTitleText)).getText().toString());
        assertEquals("m1", server.state().queue.get(uid));

        // waiting outside the game: the queue float (overlay allowed) shows the place the server tells
        ShadowSettings.setCanDrawOverlays(true);
        queue.findViewById(ViewIds.formPrimaryButton).performClick();
        server.idleUntil(() -> floatText(R.id.queue_desc) != null);
        assertEquals(main.getString(R.string.gaming_metrics_queue_ranking, 2), floatText(R.id.queue_desc));
    }

    /** The text of the view id in a window the app added over other apps; null when there is none. */
    private static String floatText(int id) {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            TextView text = window.findViewById(id);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    /** Job 42: once signed in, the main screen's banner names the game still running; its exit button ends it on the server. */
    @Test
    public void runningGameBannerEndsTheGame() throws Exception {
        server.state().putGame("m1", "手机游戏", "mobile");
        Activity main = process.startToMain();
        String uid = server.signIn("13800138702");
        server.state().putSession(uid, "m1", "running");
        process.signIn(server);

        ViewGroup banner = main.findViewById(R.id.main_bottom_banner);
        TextView name = banner.findViewById(R.id.game_name);
        server.idleUntil(() -> name.getText().length() > 0);
        assertEquals("手机游戏", name.getText().toString());
        banner.findViewById(R.id.action_btn).performClick();
        server.idleUntil(() -> server.state().sessions(uid).isEmpty());
        assertTrue(server.state().sessions(uid).isEmpty());
    }

    /** Job 47: with the native cloud phone switched off on the server, a confirmed mobile game opens the web runner on run.html. */
    @Test
    public void webRunnerPlaysTheGameWhenNativeMobileIsOff() throws Exception {
        server.state().putGame("m1", "手机游戏", "mobile");
        server.state().putSetting("apk_native_impl", "native_mobile_switch", "0");
        Activity main = process.startToMain();
        server.state().accountByUid(server.signIn("13800138703")).freeTimeLeft = 60;

        ServiceLocator.getService(GameLauncher.class).startGame((AppCompatActivity) main, "m1", "test", null);
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        while (shadowOf(main).getNextStartedActivity() != null) { } // screens asked for before the game started
        ShadowDialog.getLatestDialog().findViewById(R.id.primaryButton).performClick();
        Intent runner = null;
        long end = System.currentTimeMillis() + 30_000; // the start steps wait a second between tries
        while ((runner = shadowOf(main).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(GameActivity.LandscapeGameActivity.class.getName(), runner.getComponent().getClassName());
        Activity game = process.open(runner);
        String loaded = shadowOf(((NWebView) game.findViewById(ViewIds.webViewId)).getWebView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(ApiUrls.current.baseUrl + "/run.html?code=m1&layout=land&game_type=mobile&gw="));
    }

    /** Job 50: a game page opened from a link asks for picture-in-picture; the game shrinks to it and hides its overlays. */
    @Test
    public void gamePageGoesPictureInPicture() throws Exception {
        server.state().putSetting("apk_native_impl", "native_mobile_switch", "0");
        Activity main = process.startToMain();
        server.signIn("13800138704");
        shadowOf(main.getPackageManager()).setSystemFeature("android.software.picture_in_picture", true);

        PageRouter.openUrlInGame(main, ApiUrls.current.baseUrl + "/run.html?code=m1");
        GameActivity game = (GameActivity) process.open(shadowOf(main).getNextStartedActivity());
        NWebView page = game.findViewById(ViewIds.webViewId);
        page.get().invokeAsync("enterPip", "", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isInPictureInPictureMode());
        game.onPictureInPictureModeChanged(true, game.getResources().getConfiguration()); // as the system reports it
        ViewGroup content = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());
        game.onPictureInPictureModeChanged(false, game.getResources().getConfiguration());
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
    }

    /** Job 54: the game page turns the microphone on (permission given); the relay unmutes the stream and tells the page it is on. */
    @Test
    public void gamePageTurnsTheMicrophoneOn() throws Exception {
        server.state().putSetting("apk_native_impl", "native_mobile_switch", "0");
        Activity main = process.startToMain();
        server.signIn("13800138705");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        PageRouter.openUrlInGame(main, ApiUrls.current.baseUrl + "/run.html?code=m1");
        Activity game = process.open(shadowOf(main).getNextStartedActivity());
        NWebView page = game.findViewById(ViewIds.webViewId);
        page.get().message("4", "{\"op\":\"unmuteMic\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.NCGJsBridge.onMessage('cg_mic_state','unmuted')", shadowOf(page.getWebView()).getLastLoadedUrl());
    }
}

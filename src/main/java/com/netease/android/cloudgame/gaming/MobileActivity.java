/*
 * Runs a cloud-game stream inside an Activity that owns a secondary GameSession from
 * RunningContexts. The static entry points start this activity, or the concrete MobileActivity
 * subclass already on the tracked stack, with a RuntimeRequest extra. onNewIntent keeps the
 * session only when canSwitch accepts that request, and otherwise finishes. onCreate attaches an
 * RtcClient view as the session's video sink and creates the presenter, clipboard and shake
 * helpers; pause, resume and destroy stop, restart and release them. Key events are split between
 * a back-key handler, a physical-keyboard handler and the normal window path, and touches report
 * user input to the session.
 */
package com.netease.android.cloudgame.gaming;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.activityresult.ApplicationHolder;
import app.contract.GameResumeEvent;
import app.contract.Overlay;
import app.contract.PresenterProvider;
import app.gameview.RtcClient;
import app.res2.ServiceLocator;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.Input.BackKeyHandler;
import com.netease.android.cloudgame.gaming.Input.KeyInputHandler;
import com.netease.android.cloudgame.gaming.core.CGRtcConfig;
import com.netease.android.cloudgame.gaming.core.ClipboardHandler;
import com.netease.android.cloudgame.gaming.core.GameQuitUtil;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.InputDeviceHub;
import com.netease.android.cloudgame.gaming.core.PipController;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.core.ShakeHandler;
import com.netease.android.cloudgame.gaming.core.TimeKeeping;
import com.netease.android.cloudgame.lifecycle.ActivityTracker;
import com.netease.android.cloudgame.plugin.export.activity.PipBaseActivity;
import com.netease.android.cloudgame.presenter.AbstractViewPresenter;
import com.netease.android.cloudgame.utils.FullscreenWatcher;
import com.netease.android.cloudgame.utils.OrientationFormatter;
import com.netease.android.cloudgame.utils.GameLaunchHelper;
import com.netease.android.cloudgame.utils.ScreenUtils;

import logging.Logger;

import cutout.CutoutManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gives the session to RunningContexts through get() and exposes the video view to GameSession
 * through getSurfaceView().
 */
public class MobileActivity extends PipBaseActivity implements RunningContexts.RunningContextProvider, GameSession.SurfaceHolder2 {

    /**
     * With PiP off this only delegates to launchGame, which may also finish the caller. With PiP
     * on it starts the activity the same way but always leaves the caller running.
     */
    public static void openGame(Activity activity, RuntimeRequest request, boolean enablePip) {
        if (!enablePip) {
            launchGame(activity, request);
            return;
        }

        // A request that is not ready is dropped, so no activity starts.
        if (!request.isReady()) {
            return;
        }
        Activity top = ActivityTracker.INSTANCE.getTopActivity();
        Class<?> clazz = MobileActivity.class;
        // Walks down from the top tracked activity through getPreviousActivity and stops at the
        // first MobileActivity. For a stack Home, SubMobile, Detail, with Detail on top, the loop
        // moves from Detail to SubMobile and the intent then targets SubMobile's class.
        while (top != null) {
            if (top instanceof MobileActivity) {
                break;
            }
            top = ActivityTracker.INSTANCE.getPreviousActivity(top);
        }
        if (top != null) {
            clazz = top.getClass();
        }
        Intent it = new Intent(activity, clazz);
        it.putExtra("request", request);
        try {
            activity.startActivity(it);
        } catch (Exception e) {
            Logger.error("MobileActivity", e);
        }
    }

    /**
     * Created when the instance is built, so it exists before onCreate calls onNewIntent. It is
     * destroyed only in onDestroy.
     */
    private final GameSession runtimeController = RunningContexts.createSecondaryRunningContext();
    private ShakeHandler lifecycleHelper;
    private ClipboardHandler gameSession;

    private final KeyInputHandler keyHandler = new KeyInputHandler();

    protected RtcClient gameView;
    private AbstractViewPresenter presenter;
    /**
     * Starts at -1 so the first real orientation always differs from it. onConfigurationChanged
     * uses it to refresh fullscreen only when the orientation actually changes.
     */
    private int lastOrientation = -1;
    private FullscreenWatcher fullscreenWatcher = new FullscreenWatcher();

    /**
     * Starts from the plugin's compat-cutout setting, but onNewIntent replaces it with the
     * request's own fullscreen flag. The boxed value is unboxed wherever it is tested.
     */
    private Boolean gameFullscreen = GamingPlugin.Companion.getInstance().isCompatCutoutEnabled();

    /**
     * Tells the video view whether to render in portrait from the current configuration and
     * recomputes its ratio. It runs once in onCreate, after the view exists.
     */
    private void applyOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (gameView != null) {
            gameView.setRenderPortrait(orientation == Configuration.ORIENTATION_PORTRAIT);
            gameView.updateRatio();
        }
        lastOrientation = orientation;
    }

    private void refreshFullscreen() {
        fullscreenWatcher.refresh();
    }

    /**
     * Reads the size from the surface view itself rather than from the listener's bounds, and does
     * nothing once the activity is finishing or destroyed.
     */
    private void onViewLayoutChanged(
            View gameSurfaceView,
            View v, int x, int y, int width, int height,
            int oldX, int oldY, int oldWidth, int oldHeight) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        int w = gameSurfaceView.getWidth();
        int h = gameSurfaceView.getHeight();
        Logger.infoFormat("MobileActivity", "size view onLayout %d, %d", w, h);
        // Sizes with a zero side, such as 0x1080 during an early layout pass, are skipped; a
        // 2400x1080 layout is passed to the input state as is.
        if (w > 0 && h > 0) {
            runtimeController.getInputState().setLayout(w, h);
        }
    }

    /**
     * Used when PiP is off. After starting the target it finishes the caller unless the caller is
     * its task's root, so launching does not leave an extra screen behind.
     */
    public static void launchGame(Activity activity, RuntimeRequest request) {
        if (!request.isReady()) {
            return;
        }
        Activity top = ActivityTracker.INSTANCE.getTopActivity();
        Class<?> clazz = MobileActivity.class;
        while (top != null) {
            if (top instanceof MobileActivity) {
                break;
            }
            top = ActivityTracker.INSTANCE.getPreviousActivity(top);
        }
        if (top != null) {
            clazz = top.getClass();
        }
        Intent it = new Intent(activity, clazz);
        it.putExtra("request", request);

        // Start failures are logged and swallowed; the caller is still finished below in that
        // case.
        try {
            activity.startActivity(it);
        } catch (Exception e) {
            Logger.error("MobileActivity", e);
        }

        if (!activity.isTaskRoot()) {
            activity.finish();
        }
    }

    /**
     * Requests portrait only on API 27 and above. The platform's IllegalStateException is ignored
     * so that finish() always goes on.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void lockPortrait() {
        if (Build.VERSION.SDK_INT >= 27) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * Back keys from a physical device go to BackKeyHandler and are consumed. Back keys from a
     * virtual device take the normal Activity path, which can end in onBackPressed and
     * GameQuitUtil.quit.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // InputDevice.isVirtual exists from API 16, hence the version check.
            if (Build.VERSION.SDK_INT >= 16 && event.getDevice() != null && !event.getDevice().isVirtual()) {
                BackKeyHandler.handleBackKey(runtimeController, event);
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else if (event != null && !InputDeviceHub.isGamepad(event.getDevice()) && InputDeviceHub.isNonVirtualKeyboard(event.getDevice())) {
            // Keyboards that are physical and not gamepads send their keys through the keyboard
            // handler to the session.
            return keyHandler.handleKeyEvent(runtimeController, event);
        } else {
            // Gamepads and other keys go to the window's views first, then to this activity's key
            // callbacks through KeyEvent.dispatch. The superclass dispatchKeyEvent is bypassed
            // here, so its extra steps, such as onUserInteraction, do not run for these keys.
            Window win = getWindow();
            if (win != null && event != null) {
                return win.superDispatchKeyEvent(event)
                        || event.dispatch(this, win.getDecorView().getKeyDispatcherState(), this);
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the end of a gesture (UP or CANCEL) reports input; moves do not. Presses are
        // reported through onUserInteraction.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            runtimeController.onUserInput();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // Portrait is requested before the activity finishes, so the portrait request is in place
        // as this screen goes away.
        lockPortrait();
        super.finish();
    }

    @NonNull
    @Override
    public final GameSession get() {
        return runtimeController;
    }

    /**
     * Results go both to the share service and, when a player exists, to the session's player.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApplicationHolder.getShareService().onActivityResult(requestCode, resultCode, data);
        if (runtimeController.getPlayer() != null) {
            runtimeController.getPlayer().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.info("MobileActivity", "onAttachedToWindow");
        CutoutManager.applyCutout(this);
        // In fullscreen mode the whole decor view is watched. Otherwise only the top and bottom
        // overlays and, if the presenter provider supplies one, the selector view are watched.
        if (gameFullscreen) {
            fullscreenWatcher.attach(this, getWindow().getDecorView());
        } else {
            ArrayList<View> views = new ArrayList<>();
            views.add(findViewById(ViewIds.topOverlayView));
            views.add(findViewById(ViewIds.bottomOverlayView));
            Overlay selectorView = ServiceLocator.getService(PresenterProvider.class).createSelectorView(this, false);
            if (selectorView != null && selectorView.getView() != null) {
                views.add(selectorView.getView());
            }
            fullscreenWatcher.attach(this, views.toArray(new View[0]));
        }
    }

    @Override
    public final void onBackPressed() {
        GameQuitUtil.quit(runtimeController, this);
    }

    /**
     * While the PiP listener reports that PiP can be entered, the method returns early and
     * lastOrientation is left unchanged, so the next change is compared with the orientation seen
     * before.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.infoFormat("MobileActivity", "onConfigurationChanged, last: %d(%s), new: %d(%s)",
                lastOrientation,
                OrientationFormatter.INSTANCE.format(lastOrientation),
                newConfig.orientation,
                OrientationFormatter.INSTANCE.format(newConfig.orientation)
        );

        if (getPipListener() != null && getPipListener().canEnterPip(this)) {
            return;
        }
        if (lastOrientation != newConfig.orientation) {
            lastOrientation = newConfig.orientation;
            // The refresh is posted to the decor view so that it runs after the current call
            // returns.
            getWindow().getDecorView().post(this::refreshFullscreen);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        Logger.verbose("MobileActivity", "onCreate");

        // Runs before super.onCreate, so the request's fullscreen cutout and flag are set before
        // the window is built. If onNewIntent calls finish(), the rest of onCreate still runs.
        onNewIntent(getIntent());
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ScreenUtils.hideSystemUi(this);

        setContentView(LayoutRes.mobileActivityLayout);

        // The configuration is initialised from the session's request before the view is attached.
        // The attached view then becomes the session's video sink, and applyOrientation needs that
        // view to exist.
        gameView = new RtcClient();
        CGRtcConfig.getInstance().init(runtimeController.getRequest());
        View playerRoot = gameView.attachView(
                this,
                (ConstraintLayout) findViewById(ViewIds.gameContainerView));
        CGRtcConfig.getInstance().attachLayoutListener(playerRoot);
        runtimeController.setVideoSink(gameView);
        applyOrientation();

        ServiceLocator.getService(PresenterProvider.class).createPresenterView(this);

        // The PiP listener is set before the presenter is created; onConfigurationChanged relies
        // on it.
        setPipListener(new PipController());
        presenter = ServiceLocator.getService(PresenterProvider.class).createPresenter(this, false, findViewById(ViewIds.presenterContainerView));
        presenter.onAttach();

        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        View gameSurfaceView = findViewById(ViewIds.gameSurfaceView);
        // Keeps the session's input state sized to the surface view as its layout changes.
        gameSurfaceView.addOnLayoutChangeListener(
                (v, x, y, width, height, oldX, oldY, oldWidth, oldHeight)
                        -> onViewLayoutChanged(gameSurfaceView, v, x, y, width, height, oldX, oldY, oldWidth, oldHeight));
        gameSession = new ClipboardHandler(runtimeController, false);
        gameSession.start();

        // Events registered here are unregistered in onDestroy. Listening is switched on and off
        // in onResume and onPause.
        lifecycleHelper = new ShakeHandler(runtimeController);
        lifecycleHelper.registerEvents();

        if (Build.VERSION.SDK_INT >= 24) {
            Logger.info("MobileActivity", "create in multi window mode:", isInMultiWindowMode());
        }
    }

    @Override
    protected final void onDestroy() {
        Logger.verbose("MobileActivity", "onDestroy");
        if (gameSession != null) {
            gameSession.stop();
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.unregisterEvents();
        }
        // The session is destroyed before the presenter detaches and before TimeKeeping.finish is
        // called.
        runtimeController.destroy();
        presenter.onDetach();
        TimeKeeping.finish();
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info("MobileActivity", "onDetachedFromWindow");
        fullscreenWatcher.detach();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Logger.info("MobileActivity", "is in multi window mode:" + isInMultiWindowMode);
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Serializable extra = null;
        // Reading the extra can throw while the intent is unpacked; such an error is logged and
        // treated as a missing request.
        if (intent != null) {
            try {
                extra = intent.getSerializableExtra("request");
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        if (extra instanceof RuntimeRequest) {
            RuntimeRequest request = (RuntimeRequest) extra;
            GameLaunchHelper.INSTANCE.onGameLaunched(this, request.gameCode);
            CutoutManager.setFullscreen(this, request.isGameFullscreen);
            Logger.info("MobileActivity", "is game fullscreen " + request.isGameFullscreen);
            gameFullscreen = request.isGameFullscreen;

            // The activity keeps running only for a RuntimeRequest the session accepts. A missing
            // extra, a different type or a refused switch all lead to finish().
            if (runtimeController.canSwitch(request)) {
                return;
            }
        }
        finish();
    }

    @Override
    protected final void onPause() {
        // Shake listening stops even in PiP, whereas the PiP branch skips the speaker and bitrate
        // changes.
        if (lifecycleHelper != null) {
            lifecycleHelper.stopListening();
        }
        if (Build.VERSION.SDK_INT >= 24 && isInPictureInPictureMode()) {
            super.onPause();
            return;
        }
        Logger.verbose("MobileActivity", "onPause");

        if (gameView != null) {
            gameView.resumeSpeaker();
        }
        // Sets a fixed bitrate for the stream when pausing outside picture-in-picture.
        runtimeController.setBitrate(15000);

        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.verbose("MobileActivity", "onRestoreInstanceState");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected final void onResume() {
        Logger.verbose("MobileActivity", "onResume");
        // The resume event is posted first. The session starts and fullscreen is refreshed before
        // super.onResume.
        EventBuses.globalBus.post(new GameResumeEvent());

        if (gameView != null) {
            gameView.pauseSpeaker();
        }
        runtimeController.start();
        if (gameFullscreen) {
            fullscreenWatcher.refresh();
        }

        if (lifecycleHelper != null) {
            lifecycleHelper.startListening();
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.verbose("MobileActivity", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void onStop() {
        Logger.verbose("MobileActivity", "onStop");
        super.onStop();
    }

    /**
     * Called by the framework on key, touch and trackball input, so presses as well as gesture
     * ends mark user activity.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        runtimeController.onUserInput();
    }

    @Override
    public RtcClient getSurfaceView() {
        return gameView;
    }
}

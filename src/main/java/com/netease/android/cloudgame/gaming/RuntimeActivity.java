/*
 * Runs a cloud-game stream in an Activity that owns the primary GameSession from RunningContexts
 * and registers itself on the global event bus. The static starters put a RuntimeRequest extra on
 * the intent, and onNewIntent keeps the session only if canSwitch accepts it. onCreate attaches an
 * RtcClient view as the video sink, sets up a Flydigi input handler, the presenter and a clipboard
 * handler, and onDestroy releases them in turn. On pause and resume, a HangUpNotifier picks the
 * bitrate and decides how the session restarts, and it saves and restores its own state. Bus
 * events make the activity send back-key event sequences to the session and turn the input view on
 * or off.
 */
package com.netease.android.cloudgame.gaming;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.contract.GamePauseEvent;
import app.contract.GameResumeEvent;
import app.contract.PresenterProvider;
import app.gameevent.BooleanValue;
import app.gameevent.SendBackEvent;
import app.gameview.RtcClient;
import app.res2.ServiceLocator;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.Input.BackKeyHandler;
import com.netease.android.cloudgame.gaming.Input.FlydigiInputHandler;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.Input.InputViewUtils;
import com.netease.android.cloudgame.gaming.Input.KeyInputHandler;
import com.netease.android.cloudgame.gaming.core.CGRtcConfig;
import com.netease.android.cloudgame.gaming.core.ClipboardHandler;
import com.netease.android.cloudgame.gaming.core.GameQuitUtil;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.InputDeviceHub;
import com.netease.android.cloudgame.gaming.core.PipController;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.core.TimeKeeping;
import com.netease.android.cloudgame.gaming.view.notify.HangUpNotifier;
import com.netease.android.cloudgame.plugin.export.activity.PipBaseActivity;
import com.netease.android.cloudgame.presenter.AbstractViewPresenter;
import com.netease.android.cloudgame.utils.FullscreenWatcher;
import com.netease.android.cloudgame.utils.GameLaunchHelper;
import com.netease.android.cloudgame.utils.ScreenUtils;

import logging.Logger;

import cutout.CutoutManager;

import java.io.Serializable;

/**
 * Gives the session to RunningContexts through get() and exposes the video view through
 * getSurfaceView().
 */
public final class RuntimeActivity extends PipBaseActivity implements RunningContexts.RunningContextProvider, GameSession.SurfaceHolder2 {

    /**
     * Key event sequence sent after a tap timeout following a send-back event.
     */
    private void sendInitialKeys() {
        // Sends the same encoded key code, character and modifiers as the first immediate send in
        // onSendBackEvent, but as event 105 instead of 104.
        runtimeController.sendEvent(
                105,
                InputViewUtils.encodeKeyCode(111, 111),
                InputViewUtils.encodeKeyChar(111, '\0'),
                InputViewUtils.encodeModifiers(0)
        );
    }

    /**
     * Second key event sequence sent after a tap timeout following a send-back event.
     */
    private void sendDelayedKeys() {
        // Sends event 114 with the same encoded key value as the immediate 112 send in
        // onSendBackEvent.
        runtimeController.sendEvent(
                114,
                0,
                0,
                InputViewUtils.encodeKeyValue(96)
        );
    }

    /**
     * Starts this activity and finishes the caller unless the caller is its task's root. A request
     * that is not ready starts nothing.
     */
    public static void openGame(Activity activity, RuntimeRequest request) {
        if (!request.isReady()) {
            return;
        }
        Intent it = new Intent(activity, RuntimeActivity.class);
        it.putExtra("request", request);
        activity.startActivity(it);
        if (!activity.isTaskRoot()) {
            activity.finish();
        }
    }

    /**
     * With PiP off this delegates to openGame. With PiP on it starts the activity but keeps the
     * caller.
     */
    public static void launchGame(Activity activity, RuntimeRequest request, boolean enablePip) {
        if (!enablePip) {
            openGame(activity, request);
            return;
        }

        if (!request.isReady()) {
            return;
        }
        Intent it = new Intent(activity, RuntimeActivity.class);
        it.putExtra("request", request);
        activity.startActivity(it);
    }

    /**
     * Created with the instance, before onCreate runs onNewIntent, and destroyed in onDestroy.
     */
    private final GameSession runtimeController = RunningContexts.createRunningContext();
    /**
     * Its state goes into the saved-instance Bundle and is read back from it.
     */
    private final HangUpNotifier notifyViewBinder = new HangUpNotifier();

    private final KeyInputHandler inputKeyHandler = new KeyInputHandler();

    protected RtcClient gameView;
    private AbstractViewPresenter presenter;
    private ClipboardHandler gameSession;

    private FlydigiInputHandler inputController;

    private FullscreenWatcher fullscreenWatcher = new FullscreenWatcher();
    /**
     * Set from the plugin setting only; onNewIntent does not change it. That keeps the attach and
     * detach checks on the watcher matched.
     */
    private boolean gameFullscreen = GamingPlugin.Companion.getInstance().isCompatCutoutEnabled();

    @SuppressLint("SourceLockedOrientationActivity")
    public void lockPortrait() {
        if (Build.VERSION.SDK_INT >= 27) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // A physical back key is consumed by BackKeyHandler. A virtual back key takes the
            // normal Activity path to onBackPressed.
            if (Build.VERSION.SDK_INT >= 16 && event.getDevice() != null && !event.getDevice().isVirtual()) {
                BackKeyHandler.handleBackKey(runtimeController, event);
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else if (event != null && !InputDeviceHub.isGamepad(event.getDevice()) && InputDeviceHub.isNonVirtualKeyboard(event.getDevice())) {
            // Keys from a physical non-gamepad keyboard go to the session. Everything else reaches
            // the window's views and this activity's key callbacks without the superclass
            // dispatchKeyEvent.
            return inputKeyHandler.handleKeyEvent(runtimeController, event);
        } else {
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
        // Reports user input to the session once per finished or cancelled gesture.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            runtimeController.onUserInput();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // Asks for portrait on API 27 and above before finishing.
        lockPortrait();
        super.finish();
    }

    @NonNull
    @Override
    public final GameSession get() {
        return runtimeController;
    }

    /**
     * Delivered because onCreate registers this activity on the global bus. Events 104 and 112 go
     * out at once. The two follow-ups are posted with the same tap-timeout delay on the app
     * handler, so they run in posting order, giving 104, 112, 105, then 114.
     */
    @Subscribe("send_back_event")
    public void onSendBackEvent(SendBackEvent sendBackEvent) {
        Logger.infoFormat("RuntimeActivity", "send back event");
        runtimeController.sendEvent(
                104,
                InputViewUtils.encodeKeyCode(111, 111),
                InputViewUtils.encodeKeyChar(111, '\0'),
                InputViewUtils.encodeModifiers(0)
        );

        CGApp.INSTANCE.getHandler().postDelayed(this::sendInitialKeys, ViewConfiguration.getTapTimeout());

        runtimeController.sendEvent(
                112,
                0,
                0,
                InputViewUtils.encodeKeyValue(96)
        );

        CGApp.INSTANCE.getHandler().postDelayed(this::sendDelayedKeys, ViewConfiguration.getTapTimeout());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.info("RuntimeActivity", "onAttachedToWindow");
        // The decor view is watched only in fullscreen mode; onDetachedFromWindow detaches it
        // under the same condition.
        if (gameFullscreen) {
            fullscreenWatcher.attach(this, getWindow().getDecorView());
        }
    }

    @Override
    public final void onBackPressed() {
        GameQuitUtil.quit(runtimeController, this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        Logger.verbose("RuntimeActivity", "onCreate");

        // Validates the intent before super.onCreate; the window is then built with the cutout
        // fullscreen flag always set to false.
        onNewIntent(getIntent());
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ScreenUtils.hideSystemUi(this);
        CutoutManager.setFullscreen(this, false);

        setContentView(LayoutRes.runtimeActivityLayout);

        gameView = new RtcClient();
        // Ratio swapping is enabled before the view is attached and becomes the session's video
        // sink.
        gameView.enableSwapRatio();
        CGRtcConfig.getInstance().init(runtimeController.getRequest());
        View playerRoot = this.gameView.attachView(
                this,
                (ConstraintLayout) findViewById(ViewIds.gameContainerView));
        CGRtcConfig.getInstance().attachLayoutListener(playerRoot);
        runtimeController.setVideoSink(gameView);

        ServiceLocator.getService(PresenterProvider.class).createPresenterView(this);

        // init returns the handler, which keeps it for releaseDevice in onDestroy.
        inputController = new FlydigiInputHandler().init(this.runtimeController, this);

        setPipListener(new PipController());
        // The system UI is hidden at once and again after 300 ms.
        ScreenUtils.hideSystemUiDelayed(this, 300L);

        presenter = ServiceLocator.getService(PresenterProvider.class).createPresenter(this, true, findViewById(ViewIds.presenterContainerView));
        presenter.onAttach();

        // Registration is needed for the send-back and disable-input subscribers. onDestroy
        // unregisters it.
        EventBuses.globalBus.register(this);

        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        gameSession = new ClipboardHandler(runtimeController, true);
        gameSession.start();
    }

    @Override
    protected final void onDestroy() {
        Logger.verbose("RuntimeActivity", "onDestroy");
        // Input device, clipboard handler, session and presenter are released, and the activity
        // leaves the bus, before TimeKeeping.finish and super.onDestroy.
        if (inputController != null) {
            inputController.releaseDevice();
        }
        if (gameSession != null) {
            gameSession.stop();
        }
        runtimeController.destroy();
        presenter.onDetach();
        EventBuses.globalBus.unregister(this);
        TimeKeeping.finish();

        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info("RuntimeActivity", "onDetachedFromWindow");
        if (gameFullscreen) {
            fullscreenWatcher.detach();
        }
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Serializable extra = null;
        if (intent != null) {
            try {
                extra = intent.getSerializableExtra("request");
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        // A missing or wrong-typed extra, an unreadable intent or a switch the session refuses
        // ends in finish().
        if (extra instanceof RuntimeRequest) {
            RuntimeRequest request = (RuntimeRequest) extra;
            GameLaunchHelper.INSTANCE.onGameLaunched(this, request.gameCode);
            if (runtimeController.canSwitch(request)) {
                return;
            }
        }
        finish();
    }

    @Override
    protected final void onPause() {
        // When PiP can be entered, pausing keeps the speaker, bitrate and pause event unchanged.
        if (getPipListener() != null && getPipListener().canEnterPip(this)) {
            super.onPause();
            return;
        }
        Logger.verbose("RuntimeActivity", "onPause");

        if (gameView != null) {
            gameView.resumeSpeaker();
        }
        // The bitrate comes from the hang-up check, which gets both the activity and the session.
        runtimeController.setBitrate(notifyViewBinder.checkHangUpState(this, runtimeController));
        EventBuses.globalBus.post(new GamePauseEvent());

        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.verbose("RuntimeActivity", "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the notifier's state after the superclass has restored its own.
        notifyViewBinder.restoreState(savedInstanceState);
    }

    @Override
    protected final void onResume() {
        EventBuses.globalBus.post(new GameResumeEvent());

        Logger.verbose("RuntimeActivity", "onResume");

        if (gameView != null) {
            gameView.pauseSpeaker();
        }
        // Start is passed as a callback instead of being called here, so restarting the session is
        // left to the notifier.
        notifyViewBinder.resumeFromHangUp(runtimeController.getRequest(), runtimeController::start);

        super.onResume();
        // The fullscreen watcher refreshes only after super.onResume, and only in fullscreen mode.
        if (gameFullscreen) {
            fullscreenWatcher.refresh();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.verbose("RuntimeActivity", "onSaveInstanceState");
        // The notifier writes its state before the superclass saves the Bundle.
        notifyViewBinder.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void onStop() {
        Logger.verbose("RuntimeActivity", "onStop");
        super.onStop();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        runtimeController.onUserInput();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system UI is hidden again each time the window regains focus.
        if (hasFocus) ScreenUtils.hideSystemUi(this);
    }

    @Override
    public RtcClient getSurfaceView() {
        return gameView;
    }

    /**
     * The event's flag is passed directly to the input view found in the layout.
     */
    @Subscribe("disable_input_event")
    public void onDisableInputEvent(BooleanValue e) {
        Logger.infoFormat("RuntimeActivity", "disable input %s", e.isFlag());
        ((InputView) findViewById(ViewIds.inputView)).setInputDisable(e.isFlag());
    }

}

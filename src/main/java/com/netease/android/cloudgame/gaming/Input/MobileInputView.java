/*
 * Hosts input for a mobile session. Touch goes through the normal view tree after a
 * MobileTouchHandler is built with this view and the session, and key events may be taken by a
 * GeneralMobileServerInputHandler before the default dispatch. Key, touch, generic-motion,
 * shortcut and trackball events reset or feed the session's GameInputHandler, and key and touch
 * events also reach a ThrottledRttReporter. Server commands and loading events arrive from the
 * global bus, registered on attach; on detach the view unregisters and releases the server input
 * handler.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.core.GameInputHandler;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.view.notify.LoadingPromptHandler;
import com.netease.android.cloudgame.gaming.ws.data.ServerInputData;
import com.netease.android.cloudgame.web.GameDetailLoader;
import com.netease.android.cloudgame.web.GeneralMobileServerInputHandler;
import com.netease.android.cloudgame.web.MobileTouchHandler;
import com.netease.android.cloudgame.web.ThrottledRttReporter;

public final class MobileInputView extends FrameLayout {
    /**
     * Loads game data into this view once a loading event reports the prompt hidden.
     */
    private final GameDetailLoader loadingHelper;
    private final GameSession gameContext;
    private final GameInputHandler gameTouchHelper;
    private final GeneralMobileServerInputHandler webInputHandler;
    private final ThrottledRttReporter webKeyHandler;

    public MobileInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public MobileInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.loadingHelper = new GameDetailLoader();
        this.gameContext = RunningContexts.getRunningContext(context);

        // The handler is built with this view and the session, but no reference to it is kept
        // here.
        new MobileTouchHandler(this, this.gameContext);
        // Null-checked at every use, so a missing render state only skips the reset and touch
        // steps.
        this.gameTouchHelper = this.gameContext.getRenderState();

        this.webInputHandler = new GeneralMobileServerInputHandler(this.gameContext);
        this.webKeyHandler = new ThrottledRttReporter(gameContext);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (this.gameTouchHelper != null) {
            this.gameTouchHelper.reset();
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (this.gameTouchHelper != null) {
            this.gameTouchHelper.reset();
        }
        if (this.webKeyHandler != null) {
            // The reporter sees the key before the server handler can consume it.
            this.webKeyHandler.onInputEvent(event);
        }
        // A key taken by the server input handler ends dispatch here; any other key goes on to the
        // child views.
        if ((this.webInputHandler != null && this.webInputHandler.dispatchKeyEvent(event))) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        if (this.gameTouchHelper != null) {
            this.gameTouchHelper.reset();
        }
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The children dispatch first so their consumed result can be handed to the render state.
        boolean consumed = super.dispatchTouchEvent(ev);
        if (this.gameTouchHelper != null) {
            this.gameTouchHelper.dispatchTouch(ev, consumed);
        }
        if (this.webKeyHandler != null) {
            this.webKeyHandler.onInputEvent(ev);
        }
        return consumed;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        if (this.gameTouchHelper != null) {
            this.gameTouchHelper.reset();
        }
        return super.dispatchTrackballEvent(ev);
    }

    @Subscribe("ServerInputData")
    void onServerInputData(ServerInputData input) {
        // Each server command goes first to the input handler, with this view as target, then to
        // the RTT reporter.
        if (this.webInputHandler != null) {
            this.webInputHandler.handleCommand(input.getCmd(), this);
        }
        if (this.webKeyHandler != null) {
            this.webKeyHandler.onRttMessage(input.getCmd());
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBuses.globalBus.register(this);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering comes before release, so no command reaches the handler after it is
        // released.
        EventBuses.globalBus.unregister(this);
        if (this.webInputHandler != null) {
            this.webInputHandler.release();
        }
    }

    @Subscribe("loading event")
    void onLoadingEvent(LoadingPromptHandler.LoadingOptions options) {
        // Game data is loaded only for events with showLoading false; events that show the prompt
        // are ignored.
        if (!options.showLoading) {
            this.loadingHelper.loadGameData(this, this.gameContext, this.webInputHandler);
        }
    }
}

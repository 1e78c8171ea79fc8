package com.netease.android.cloudgame.gaming.idle;

import android.os.Handler;
import android.os.Looper;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.view.notify.UserIdleTipHandler;

import logging.Logger;

/**
 * Counts the time since the player's last input while a game runs. After TIP_DELAY_MS without
 * input the idle tip shows; after a further RECYCLE_DELAY_MS it turns persistent, and the notify
 * view then raises the recycle notice (1002: the game is released). Input hides the tip and starts
 * the count again.
 */
public final class UserIdleHandler {
    private static final String TAG = "UserIdleHandler";
    public static final long TIP_DELAY_MS = 10 * 60 * 1000L;
    public static final long RECYCLE_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showTip = this::showTip;
    private final Runnable recycle = this::recycle;
    private String gameCode;
    private boolean running = false;
    private boolean paused = false;
    private boolean tipShown = false;

    public void start(String gameCode, boolean mobile) {
        Logger.info(TAG, "start", gameCode, mobile);
        this.gameCode = gameCode;
        running = true;
        paused = false;
        restartCount();
    }

    /**
     * The player's input.
     */
    public void resume() {
        if (!running) {
            return;
        }
        paused = false;
        restartCount();
    }

    /**
     * Stops the count until the next input.
     */
    public void pause() {
        paused = true;
        cancel();
    }

    public void stop() {
        running = false;
        cancel();
    }

    public void destroy() {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void restartCount() {
        cancel();
        handler.postDelayed(showTip, TIP_DELAY_MS);
    }

    private void cancel() {
        handler.removeCallbacks(showTip);
        handler.removeCallbacks(recycle);
        if (tipShown) {
            tipShown = false;
            EventBuses.globalBus.post(new UserIdleTipHandler.IdleTipState(false, false, null));
        }
    }

    private void showTip() {
        if (!running || paused) {
            return;
        }
        Logger.info(TAG, "user idle", gameCode);
        EventBuses.globalBus.post(new UserIdleTipHandler.IdleTipState(true, false, shown -> {
            tipShown = shown;
            if (shown) {
                handler.postDelayed(recycle, RECYCLE_DELAY_MS);
            }
            return kotlin.Unit.INSTANCE;
        }));
    }

    private void recycle() {
        if (!running || paused) {
            return;
        }
        Logger.info(TAG, "user idle too long, recycle", gameCode);
        running = false;
        EventBuses.globalBus.post(new UserIdleTipHandler.IdleTipState(true, true, null));
    }
}

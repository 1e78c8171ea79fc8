/*
 * Runs a hide timer for the floating menu from touch events. While enabled, each dispatched event
 * reports false to the listener and pushes a deadline forward. When the deadline passes, the
 * main-thread handler reports true. A press that starts while the menu is showing keeps the long
 * hold delay until an up, cancel or outside event, which switches it to the short delay. Delays
 * come from a remote setting that is reloaded when it changes, and the global bus can turn the
 * feature on or off. destroy unregisters from the bus and drops any pending callback.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.device.CustomizeSettingsConfig;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.core.GameInputHandler;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuHandler;
import com.netease.android.cloudgame.gaming.view.menu.MenuHandler;

import logging.Logger;

public class AutoHideController implements GameInputHandler {
    /**
     * These are static, so loadDelay in any instance changes the delays for every instance; once
     * loaded, holdMs is ten times delayMs.
     */
    private static long holdMs = 5_000L;
    private static long delayMs = 500L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GameInputHandler.StateListener listener;

    private final Runnable hideRunnable = this::checkHide;

    private boolean enabled;
    private boolean touching = false;
    /**
     * endTime is the current hide deadline; scheduledTime is the deadline the posted callback was
     * set for, and 0 means none is pending.
     */
    private long endTime = 0;
    private long scheduledTime = 0;

    public AutoHideController(boolean isMobile) {
        if (isMobile) {
            // isMobile chooses which stored preference sets the first enabled value; bus events
            // can change it later through on.
            enabled = MobileMenuHandler.MobileGamingPrefs.isShown(CGApp.INSTANCE.getApplication());
        } else {
            enabled = MenuHandler.GamingPrefs.isHideFloatingBall(CGApp.INSTANCE.getApplication());
        }
        EventBuses.globalBus.register(this);
        loadDelay();

        CustomizeSettingsConfig.INSTANCE.fetchAndStore(
                "flyme",
                "auto_show_time",
                this::onSettingChanged);
    }

    private void notifyVisibilityChanged() {
        if (this.listener == null) return;
        this.listener.onChanged(false);
    }

    private boolean isUpEvent(MotionEvent event) {
        return event != null &&
                (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE);
    }

    private void onSettingChanged(String key) {
        loadDelay();
    }

    private void loadDelay() {
        float mS = CustomizeSettingsConfig.INSTANCE.getFloat(
                "flyme",
                "auto_show_time",
                0.5F
        );
        // The setting is read as seconds: 0.5 gives delayMs 500 and holdMs 5000, and 1.2 gives
        // 1200 and 12000.
        delayMs = (long) (1_000 * mS);
        holdMs = delayMs * 10;
        Logger.info("GameInteractionHandler", "delay:" + delayMs);
    }

    private void scheduleHide(long mDelay) {
        scheduledTime = endTime;
        handler.removeCallbacks(this.hideRunnable);
        handler.postDelayed(this.hideRunnable, mDelay);
    }

    private void checkHide() {
        // A positive delta means the deadline moved later while the callback was pending, so it
        // reposts for the rest. Example: an event at t=0 with 500 ms, then another at t=300 sets
        // endTime to 800; the callback fires at 500, sees a delta of 300 and reposts for 300 ms.
        long endDelta = endTime - scheduledTime;
        if (endDelta == 0) {
            touching = false;
            scheduledTime = 0;
            if (listener != null) {
                listener.onChanged(true);
            }
            return;
        }

        if (endDelta > 0) {
            scheduleHide(endTime - SystemClock.uptimeMillis());
        }
    }

    private void resetTimer(long delay) {
        long prev = endTime;
        endTime = SystemClock.uptimeMillis() + delay;
        // A later deadline reuses the pending callback, which checkHide then extends; an earlier
        // deadline must repost, as when a release at t=1000 cuts a 5000 hold deadline to 1500.
        if (scheduledTime == 0 || endTime < prev) {
            scheduleHide(delay);
        }
    }

    @Override
    public void dispatchTouch(MotionEvent event, boolean menuShowing) {
        if (!enabled) return;
        notifyVisibilityChanged();
        // reset passes null, which never counts as an up event, so a touch in progress gets the
        // hold delay and any other state gets the short delay.
        if (touching) {
            if (isUpEvent(event)) {
                touching = false;
                resetTimer(delayMs);
            } else {
                resetTimer(holdMs);
            }
        } else if (menuShowing && (event != null && event.getAction() == MotionEvent.ACTION_DOWN)) {
            touching = true;
            resetTimer(holdMs);
        } else {
            resetTimer(delayMs);
        }
    }

    @Override
    public void reset() {
        dispatchTouch(null, false);
    }

    @Override
    public void setListener(GameInputHandler.StateListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        EventBuses.globalBus.unregister(this);
        scheduledTime = 0;
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * 监听 浮标隐藏设置事件
     *
     * @param event 浮标隐藏设置事件
     */
    @Subscribe("on_ball_hide_config_event")
    public void on(BallView.BallFlagEvent event) {
        // Disabling clears scheduledTime and the pending callback, so after re-enabling, the next
        // event schedules from scratch.
        enabled = event.show;
        if (!enabled) {
            scheduledTime = 0;
            handler.removeCallbacks(this.hideRunnable);
        }
    }
}

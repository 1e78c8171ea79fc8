/*
 * Tracks whether the cloud PC game went into backend hang-up while the player was away, and tells
 * the player about it on return. checkHangUpState records the pause time and announces the hang-up
 * on the global event bus. resumeFromHangUp later asks the server for the halt record and then
 * either runs the caller's continuation or publishes a notice instead. The paused flag links the
 * two calls: a server reply that arrives after a new pause is dropped. saveState and restoreState
 * carry only the pause timestamp across activity recreation.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.app.Activity;
import com.netease.android.cloudgame.network.ApiUrls;
import android.os.Bundle;
import android.view.View;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.HangUpResponse;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.activityresult.ApplicationHolder;
import app.toast.ToastUtils;

import logging.Logger;

public class HangUpNotifier {

    /**
     * Wall-clock time in ms when hang-up was detected; 0 means there is no pause to check on
     * resume.
     */
    private long pauseTimeMillis = 0;
    /**
     * Set by checkHangUpState and cleared by resumeFromHangUp; the HTTP callbacks return early if
     * it is set again, so a stale reply neither resets state nor runs the continuation.
     */
    private boolean paused = false;
    /**
     * Result of the last check; resumeFromHangUp only queries the server when this is true.
     */
    private boolean hangingUp = false;

    /**
     * Turns a span in seconds into hours and minutes text, dropping leftover seconds and any zero
     * part. For 3725: hours = 1, minutes = 62 - 60 = 2, so both parts are shown; 3600 gives hours
     * only; 60 or less gives zero minutes.
     */
    public String formatDuration(long duration) {
        if (duration <= 60) {
            return "0分钟";
        }
        StringBuilder message = new StringBuilder();
        long hours = duration / 60 / 60;
        duration = duration / 60 - hours * 60;
        if (hours > 0) {
            message.append(hours);
            message.append("小时");
        }
        if (duration > 0) {
            message.append(duration);
            message.append("分钟");
        }
        if (message.length() == 0) {
            message.append("0分钟");
        }
        return message.toString();
    }

    /**
     * Returns 15000 on every path. When the request reports the user is not playing their own
     * game, it only marks paused. Otherwise it reads isAllowHaltBackend and, if halting is
     * allowed, records the pause time.
     */
    public int checkHangUpState(Activity activity, GameSession xcloudContext) {
        RuntimeRequest r = xcloudContext.getRequest();
        if (r != null && !r.isPlayingMyGame()) {
            // 不玩自己的游戏时，不检查挂机状态
            paused = true;
            return 15000;
        }
        hangingUp = xcloudContext.getStats().isAllowHaltBackend();
        if (hangingUp) {
            paused = true;
            pauseTimeMillis = System.currentTimeMillis();
            // The toast and the true event only go out while the activity is alive and the web
            // socket is connected; the pause time is recorded either way.
            if (!activity.isFinishing() && xcloudContext.getWebSocket() != null
                    && xcloudContext.getWebSocket().isConnected()) {
                ToastUtils.showToastTextUnchecked("您的端游已自动进入后台挂机状态");
                EventBuses.globalBus.post(new HangUpStateEvent(true));
            }
        }
        return 15000;
    }

    /**
     * Posted on the global bus: true when hang-up is detected, false on resume if hang-up had been
     * detected.
     */
    public class HangUpStateEvent {
        private boolean active;

        public HangUpStateEvent(boolean active) {
            this.active = active;
        }

        public boolean getActive() {
            return active;
        }
    }

    /**
     * Reads the key written by saveState; if the key is absent, the current value stays.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        pauseTimeMillis = savedInstanceState.getLong("hangup_pause_time", pauseTimeMillis);
    }

    /**
     * Clears paused, then decides whether the return needs a server check. next runs on every path
     * except when a closed-game notice is published or when the reply arrives after a new pause.
     */
    public void resumeFromHangUp(RuntimeRequest r, Runnable next) {
        paused = false;
        if (hangingUp) {
            EventBuses.globalBus.post(new HangUpStateEvent(false));
        }
        if (r != null && !r.isPlayingMyGame()) {
            // 不玩自己的游戏时，不检查挂机状态
            next.run();
            return;
        }
        if (!hangingUp) {
            next.run();
            return;
        }

        long now = System.currentTimeMillis();
        long elapsed = now - pauseTimeMillis;
        // Skips the request when no pause was recorded, the absence was short, or there is no
        // request. For example, paused at 1,000,000 ms and resumed at 1,010,000 ms gives elapsed
        // 10,000 < 15,000, so next runs at once.
        if (pauseTimeMillis == 0 || elapsed < 15000 || r == null) {
            pauseTimeMillis = 0;
            next.run();
            return;
        }

        new SimpleHttp.GetRequest<HangUpResponse>(
                ApiUrls.current.baseUrl + "/api/v2/users/@me/pc-halt-info") {
            {
                // This initializer of the anonymous request sets both callbacks before send() is
                // called at the end of the expression.
                errorCallback = (code, msg) -> handleHangUpError(next, code, msg);
                successCallback = (response) -> handleHangUpResponse(next, elapsed, response);
            }

            private void handleHangUpResponse(Runnable next, long elapsed, HangUpResponse data) {
                if (HangUpNotifier.this.paused) {
                    return;
                }
                // Reset so the same pause is not reported twice.
                pauseTimeMillis = 0;
                if (data.isInValidData()) {
                    next.run();
                    Logger.w("invalid hang up response, skipping");
                    return;
                }

                // Reported hang-up span in seconds, plus 15 seconds
                long duration = data.end - data.begin + 15;
                // The welcome toast appears only if the absence lasted over a minute. For example,
                // begin 1000 and end 4600 give duration 3615, which formatDuration shows as one
                // hour.
                if (data.isHalting()) {
                    if (elapsed > 60000) {
                        String message = "欢迎回来，您刚刚共挂机" + formatDuration(duration);
                        ToastUtils.showToastText(message);
                    }
                    next.run();
                } else if (data.isClosed()) {
                    if (data.code == 1208) {
                        String message = "由于您免费时长或云币耗尽，挂机中途中断，本次共挂机" + formatDuration(duration);
                        new NoticeView.NoticeBuilder(message)
                                .setPrimaryTextWithListener("马上续费", v -> onRenewClick(v))
                                .setSecondaryTextWithListener("下次再说", v -> onLaterClick(v))
                                .publish();
                    } else if (data.code == 3) {
                        String message = "由于您挂机太久没回来，游戏已经自动关闭，共挂机" + formatDuration(duration);
                        new NoticeView.NoticeBuilder(message)
                                .setPrimaryTextWithListener("好的",
                                        v -> finishHostActivity(v))
                                .publish();
                    } else {
                        next.run();
                    }
                } else {
                    next.run();
                }
            }

            // A failed request continues the flow as if there were nothing to report, unless a new
            // pause has started.
            private void handleHangUpError(Runnable next, int code, String msg) {
                if (HangUpNotifier.this.paused) {
                    return;
                }
                pauseTimeMillis = 0;
                next.run();
            }

            // Posts an ExpireNotice on the global bus for listeners to handle renewal.
            private static void onRenewClick(View v) {
                EventBuses.globalBus.post(new ExpireNotice("time_pc_pay"));
            }

            // Finishes the hosting activity only when the view's context is an Activity that is
            // not already finishing.
            private static void onLaterClick(View v) {
                if (!(v.getContext() instanceof Activity)) {
                    return;
                }
                Activity activity = (Activity) (v.getContext());
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }

            // Same guard as onLaterClick: only an Activity context that is not finishing is
            // closed.
            private static void finishHostActivity(View v) {
                if (!(v.getContext() instanceof Activity)) {
                    return;
                }
                Activity activity = (Activity) (v.getContext());
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }.send();
    }

    /**
     * Stores the pause time under the key restoreState reads.
     */
    public void saveState(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putLong("hangup_pause_time", pauseTimeMillis);
    }
}

/*
 * Drives the loading screen shown before the game stream starts. show inflates the layout once,
 * then on each call either starts a load timer, an optional timeout that posts an event on the
 * global bus, and a delayed fetch of a tip text, or hides the screen and stops all of them. The
 * start time acts as the shared marker: reportLoadingEvent sends one report per start and then
 * clears it. All delayed work runs on the app handler and is cancelled through the stored Runnable
 * fields.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.animation.ObjectAnimator;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.data.OptimizingLoadingPromptsResp;
import com.netease.android.cloudgame.network.ApiService;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService;
import com.netease.android.cloudgame.plugin.game.service.GameService;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.device.CustomizeSettings;
import app.gameevent.IntValue;
import app.report.ReportServiceHolder;
import app.res2.ServiceLocator;
import app.resources.LayoutRes;
import resources.StringIds;
import app.resources.ViewIds;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

public class LoadingPromptHandler {
    private View loadingView;
    private TextView promptText;
    private LinearLayout promptLayout;
    private TextView titleText;
    private TextView bodyText;

    /**
     * Running game context bound from the host's context on the first show; read for the game code
     * and request flags.
     */
    private GameSession runtimeContext;
    /**
     * Pending delayed fetchPrompt runnable; removed by hidePrompt and replaced by
     * startPromptRotation.
     */
    private Runnable hidePromptTask;
    /**
     * True while a tip may still be applied. It is cleared by hidePrompt and after one tip is
     * shown, so any later replies are ignored.
     */
    private boolean promptShowing;
    /**
     * firstShow makes the loading text get set only once per phase. secondShow becomes true after
     * the screen is hidden once, and from then on shows use the keyboard text.
     */
    private boolean firstShow = true;
    private boolean secondShow = false;

    /**
     * Loading start in ms; it is non-null only between the start of a loading phase and its
     * report.
     */
    private Long startTime = null;
    /**
     * Lazily loaded timeout in ms; 0 disables the timeout.
     */
    private Long timeoutThreshold = null;
    private Runnable timeoutTask = null;

    /**
     * Sends startgame_loading with the in and out times. It does nothing unless a start time is
     * set, and it clears that time so each phase is reported once. The status, game fields and
     * user type are added only while the view exists.
     */
    private void reportLoadingEvent(String status) {
        if (startTime == null) return;
        long time = startTime;
        startTime = null;

        Map<String, Object> data = new HashMap<>();
        data.put("intime", time);
        data.put("outtime", System.currentTimeMillis());
        if (loadingView != null) {
            data.put("status", status);
            RuntimeRequest r = RunningContexts.getRunningContext(loadingView.getContext()).getRequest();
            if (r != null) {
                data.put("gamecode", r.gameCode);
                data.put("gametype", r.getGameType());
                data.put("region", r.region);
            }
            UserInfoResponse user = ServiceLocator.getService("account", IAccountService.class).getUserInfoViewModel()
                    .getUserInfoLiveData().getValue();
            if (user != null) data.put("user_type", user.is_vip ? "vip" : "normal");
        }
        ReportServiceHolder.INSTANCE.getService().report("startgame_loading", data);
    }

    /**
     * Stops the tip rotation by cancelling the pending fetch and blocking applyPrompt.
     */
    private void hidePrompt() {
        promptShowing = false;
        if (hidePromptTask != null) {
            CGApp.INSTANCE.getHandler().removeCallbacks(hidePromptTask);
            hidePromptTask = null;
        }
    }

    /**
     * Replaces any pending fetch and schedules fetchPrompt 30000 ms later, so a tip only appears
     * if loading lasts that long.
     */
    private void startPromptRotation() {
        if (hidePromptTask != null) {
            CGApp.INSTANCE.getHandler().removeCallbacks(hidePromptTask);
        }
        promptShowing = true;
        hidePromptTask = () -> fetchPrompt();
        CGApp.INSTANCE.getHandler().postDelayed(
                hidePromptTask,
                30000
        );
    }

    /**
     * Loaded on the first call and then cached. loadTimeoutThreshold always leaves a non-null
     * value, so the unboxing here never meets null.
     */
    private long getTimeoutThreshold() {
        if (timeoutThreshold == null) {
            loadTimeoutThreshold();
        }
        return timeoutThreshold;
    }

    private void loadTimeoutThreshold() {
        // Set first so that every early return leaves the timeout disabled.
        timeoutThreshold = 0L;
        String config = CustomizeSettings.INSTANCE.getStringOrDefault(
                "pushing_stream_threshold_value",
                "default", ""
        );
        if (TextUtils.isEmpty(config)) return;
        if (runtimeContext == null) {
            Logger.e("LoadingHandler", "no rContext");
            return;
        }
        if (runtimeContext.getRequest() == null
                || TextUtils.isEmpty(runtimeContext.getRequest().gameCode)) {
            Logger.e("LoadingHandler", "invalid data");
            return;
        }
        String code = runtimeContext.getRequest().gameCode;
        // Entries separated by ';': a lone first value is the default, others are "gameCode,threshold"
        String[] conditions = config.split(";");
        // Example: config "20000;g1,30000;g2，45000" with game code g2. The lone first entry sets
        // 20000, g1 does not match, and g2 (split on an ASCII or full-width comma) sets 45000 and
        // stops the loop. An unlisted code keeps 20000, and a single value that is not the first
        // entry is ignored.
        for (int i = 0; i < conditions.length; i++) {
            String[] configs = conditions[i].split("[,，]");
            if (i == 0 && configs.length == 1) {
                timeoutThreshold = ExtFunctionsKt.toLongOrZero(configs[0]);
            } else if (configs.length >= 2 && code.equals(configs[0])) {
                timeoutThreshold = ExtFunctionsKt.toLongOrZero(configs[1]);
                break;
            }
        }
    }

    /**
     * A response code of 0 is treated as no tip.
     */
    private void onPromptResponse(OptimizingLoadingPromptsResp data) {
        String prompt = data.getCode() == 0 ? null : data.getPrompt();
        applyPrompt(prompt);
    }

    private void onPromptError(int code, String msg) {
        applyPrompt(null);
    }

    /**
     * Runs from the delayed task. It asks the server only if rotation was not stopped in the
     * meantime, passing the current time in seconds, and it clears the task field either way.
     */
    private void fetchPrompt() {
        if (promptShowing) {
            long now = System.currentTimeMillis() / 1000;
            SimpleHttp.createApi(ApiService.class).getLoadingPrompts(
                    now,
                    OptimizingLoadingPromptsResp.class,
                    (data) -> onPromptResponse(data),
                    (code, msg) -> onPromptError(code, msg));
        }
        hidePromptTask = null;
    }

    /**
     * Fills the prompt panel from HTML text. In landscape (width >= height) the label and text
     * share the title line and the body is hidden; in portrait they are split. The panel fades in
     * over 200 ms, and a null title is ignored.
     */
    private void showPrompt(String title) {
        if (title == null) return;
        boolean landscape = loadingView.getWidth() >= loadingView.getHeight();
        if (landscape) {
            CharSequence text = TextUtils.concat("温馨提示：", Html.fromHtml(title));
            titleText.setText(text);
            bodyText.setVisibility(View.GONE);
        } else {
            Spanned text = Html.fromHtml(title);
            titleText.setText("温馨提示");
            bodyText.setText(text);
            bodyText.setVisibility(View.VISIBLE);
        }
        promptLayout.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(promptLayout, "alpha", 0, 1);
        animator.setDuration(200);
        animator.start();
    }

    private static void postTimeoutEvent() {
        EventBuses.globalBus.post(new IntValue(1013));
    }

    /**
     * Empty replies on low-end devices fall back to a fixed tip. The text is set only while
     * rotation is active and the view is attached, and setting it stops rotation, so at most one
     * tip replaces the loading text.
     */
    private void applyPrompt(String prompt) {
        if (TextUtils.isEmpty(prompt) && DevicesUtils.isLowEndDevice()) {
            prompt = ExtFunctionsKt.getString(StringIds.tv_loading_tips_lowend_phone);
        }
        Logger.d("LoadingHandler", "prompts", prompt);
        if (promptShowing && !TextUtils.isEmpty(prompt) && promptText != null && ViewCompat.isAttachedToWindow(promptText)) {
            promptText.setText(prompt);
            promptShowing = false;
        }
    }

    /**
     * Requests start-game text from the game service on every loading show; the result goes to
     * showPrompt.
     */
    private void subscribeGameInfo() {
        if (loadingView == null) {
            return;
        }
        ServiceLocator.getService("game", GameService.class).requestStartGameText(
                (data) -> showPrompt(data));
    }

    /**
     * Skipped for isOtherGame requests and while a timeout is already pending, so repeated calls
     * do not stack timers. With a threshold of 45000, postTimeoutEvent fires 45 s after loading
     * starts unless cancelTimeout runs first.
     */
    private void scheduleTimeout() {
        if (runtimeContext != null && runtimeContext.getRequest() != null
                && runtimeContext.getRequest().isOtherGame) {
            Logger.i("LoadingHandler", "play other game ");
            return;
        }
        if (timeoutTask != null) {
            Logger.e("LoadingHandler", "has timeout task " + timeoutTask);
            return;
        }
        long timeout = getTimeoutThreshold();
        Logger.i("LoadingHandler", "loading timeout " + timeout);
        if (timeout > 0) {
            cancelTimeout();
            if (timeoutTask == null)
                timeoutTask = () -> {
                    postTimeoutEvent();
                };
            CGApp.INSTANCE.getHandler().postDelayed(timeoutTask, timeout);
        }
    }

    public void cancelTimeout() {
        if (timeoutTask != null) {
            CGApp.INSTANCE.getHandler().removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    /**
     * Ends loading outside the normal play transition: force reports error, otherwise exit. A
     * report is sent only if a start time is pending.
     */
    public void onLoadingFinished(boolean force) {
        reportLoadingEvent(force ? "error" : "exit");
        cancelTimeout();
        hidePrompt();
    }

    public void show(FrameLayout host, LoadingOptions opt) {
        // Views and the runtime context are bound only on the first call and then reused.
        if (loadingView == null) {
            LayoutInflater.from(host.getContext()).inflate(LayoutRes.loading_layout, host);
            loadingView = host.findViewById(ViewIds.loading_root);
            promptText = host.findViewById(ViewIds.loading_text);
            promptLayout = host.findViewById(ViewIds.prompt_layout);
            titleText = host.findViewById(ViewIds.prompt_title);
            bodyText = host.findViewById(ViewIds.prompt_body);
            runtimeContext = RunningContexts.getRunningContext(host.getContext());
        }
        Logger.d("LoadingHandler", "loading showing:", opt.showLoading,
                "second show:", secondShow);
        if (opt.showLoading) {
            if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
            if (secondShow) {
                if (promptText != null)
                    promptText.setText(StringIds.tv_gaming_sw_keyboard_text);
            } else {
                if (firstShow && promptText != null) {
                    promptText.setText(StringIds.tv_gaming_loading);
                    firstShow = false;
                }
                // Only the first show of a phase sets the start time and starts the timeout and
                // tip rotation, so repeated shows do not restart them. Once secondShow is true,
                // this branch is never taken again.
                if (startTime == null) {
                    startTime = System.currentTimeMillis();
                    if (opt.showTimeout) scheduleTimeout();
                    if (opt.showPrompt) startPromptRotation();
                }
            }
            subscribeGameInfo();
        } else {
            firstShow = true;
            secondShow = true;
            if (loadingView != null) loadingView.setVisibility(View.GONE);
            reportLoadingEvent("start_to_play");
            cancelTimeout();
            hidePrompt();
        }
    }

    /**
     * Flags for show; the one-argument form turns off both the timeout and the tip rotation.
     */
    public static final class LoadingOptions {
        public final boolean showLoading;
        public final boolean showTimeout;
        public final boolean showPrompt;

        public LoadingOptions(boolean showLoading) {
            this(showLoading, false, false);
        }

        public LoadingOptions(boolean showLoading, boolean showTimeout, boolean showPrompt) {
            this.showLoading = showLoading;
            this.showTimeout = showTimeout;
            this.showPrompt = showPrompt;
        }
    }

    public static final class TimeoutCallback {
        Runnable runnable;

        public TimeoutCallback(Runnable runnable) {
            this.runnable = runnable;
        }
    }
}

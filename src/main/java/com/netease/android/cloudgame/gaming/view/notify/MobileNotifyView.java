/*
 * Turns game-session events from the global event bus into overlays drawn inside this FrameLayout:
 * loading prompts, error and close notices, toasts, idle and hang-up tips, upload progress,
 * network status and reconnect tips. Each overlay helper is created on the first event that needs
 * it and kept in a field for reuse. onAttachedToWindow registers with the bus and starts the
 * helpers that exist, and onDetachedFromWindow undoes this. Error and close codes all go through
 * handleError, which picks a notice per code and then sends a metric report. A showing tipView
 * blocks later notices, and isLoading holds timeout callbacks back until loading ends.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.activityresult.ApplicationHolder;
import app.contract.GameLauncher;
import app.contract.UserInfoService;
import app.gameevent.IntValue;
import app.gameevent.NetStatusTipsEvent;
import app.gameevent.ReleaseEvent;
import app.report.ReportServiceHolder;
import app.resources.LayoutRes;
import app.resources.ResourceIdsPrimary;
import app.res2.ServiceLocator;
import app.toast.ToastUtils;

import com.netease.android.cloudgame.api.push.data.ResponseToast;
import com.netease.android.cloudgame.api.push.data.ResponseTopToast;
import com.netease.android.cloudgame.commonui.view.ViewLifecycleOwner;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.core.TimeKeeping;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuHandler;
import com.netease.android.cloudgame.gaming.ws.data.CloseData;
import com.netease.android.cloudgame.gaming.ws.data.ErrorData;
import com.netease.android.cloudgame.lifecycle.ActivityTracker;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.utils.ScreenUtils;
import com.netease.android.cloudgame.utils.ViewUtils;

import recordevent.RecordStateEvent;

import router.Router;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobileNotifyView extends FrameLayout {
    /**
     * Created once in the constructor; attached in onAttachedToWindow and detached in
     * onDetachedFromWindow.
     */
    private final GamingTimeNotifier sessionHelper;
    /**
     * Inflated on the first notice. While it is showing, later notices, hang-up tips, video tips,
     * close events and visible idle tips are dropped rather than queued.
     */
    private NoticeView tipView;
    private TipView reconnectHandler;
    private TopToastHandler topToastHandler;
    private LoadingPromptHandler loadingHandler;
    private UploadHandler uploadHandler;
    private FreeTimeLimitHandler limitTimeHandler;
    private UserIdleTipHandler userIdleTipHandler;
    private InfoTextListener mobileCloudHandler;
    private MobileHangUpHandler hangUpHandler;
    private VideoSaveTipsHandler videoSaveTipsHandler;
    private NetPoorHandler netPoorHandler;
    /**
     * Holds callbacks that arrive while isLoading is true. flushPendingTasks runs them in arrival
     * order and clears the list, so each one runs once.
     */
    private List<LoadingPromptHandler.TimeoutCallback> pendingLoadingTasks;
    /**
     * Starts true, so timeout callbacks that arrive before any loading-status event are queued
     * instead of run at once.
     */
    private boolean isLoading = true;
    /**
     * Records whether the most recent notice was high priority; it is handed to
     * loadingHandler.onLoadingFinished on detach.
     */
    private boolean isTipPersistent = false;
    private int freeRunRetryCount = 0;
    /**
     * Stays null until the first net_status_change event. After that, attach and detach
     * re-register and unregister its listener.
     */
    private NetInfoOverlay netStatusHandler;
    private FreeTimeOverAdTipPresenter freeTimeOverAdPresenter;

    public MobileNotifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MobileNotifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sessionHelper = new GamingTimeNotifier();
        // The info-text listener exists only for real-name-verified users. Otherwise it stays null
        // and the attach and detach hooks skip it.
        if (ServiceLocator.INSTANCE.get(UserInfoService.class).isRealNameVerified()) {
            mobileCloudHandler = new InfoTextListener(getContext(), this);
        }
        // The presenter's lifecycle owner is built from this view; its onAttach and onDetach are
        // driven by this view's own attach and detach.
        freeTimeOverAdPresenter = new FreeTimeOverAdTipPresenter(new ViewLifecycleOwner(this), this);
    }

    @Subscribe("on_net_poor")
    void on(NetPoorHandler.Callback callback) {
        if (netPoorHandler == null) {
            netPoorHandler = new NetPoorHandler(this);
        }
        netPoorHandler.onNetPoor(callback);
    }

    /**
     * Does nothing while loading is still shown, so it is safe to call on every loading-status
     * change.
     */
    private void flushPendingTasks() {
        if (!isLoading && pendingLoadingTasks != null && !pendingLoadingTasks.isEmpty()) {
            for (LoadingPromptHandler.TimeoutCallback callback : pendingLoadingTasks) {
                callback.runnable.run();
            }
            pendingLoadingTasks.clear();
        }
    }

    @Subscribe("on_loading_status_change")
    void on(LoadingPromptHandler.LoadingOptions options) {
        // isLoading is updated and the queue is flushed before the attachment check, so queued
        // callbacks still run when the view is detached; only the on-screen prompt needs
        // attachment.
        isLoading = options.showLoading;
        flushPendingTasks();
        if (options.showLoading) {
            // A new loading phase clears the static ViewUtils.pendingView.
            com.netease.android.cloudgame.gaming.Input.ViewUtils.pendingView = null;
        }
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        if (loadingHandler == null) {
            loadingHandler = new LoadingPromptHandler();
        }
        loadingHandler.show(this, options);
        // When loading ends, any reconnect tip is hidden and the timing record is closed with
        // TimeKeeping.finish.
        if (reconnectHandler != null && !options.showLoading) {
            reconnectHandler.hide();
        }
        if (!options.showLoading) {
            TimeKeeping.finish();
        }
    }

    @Subscribe("on_loading_status_change")
    void on(LoadingPromptHandler.TimeoutCallback callback) {
        // Example: a callback that arrives while loading shows waits in pendingLoadingTasks until
        // a LoadingOptions with showLoading false comes in; after that, callbacks run at once.
        if (isLoading) {
            if (pendingLoadingTasks == null) {
                pendingLoadingTasks = new ArrayList<>();
            }
            pendingLoadingTasks.add(callback);
        } else {
            callback.runnable.run();
        }
    }

    @Subscribe("on_quit_event")
    void on(NoticeView.NoticeBuilder builder) {
        // The first notice wins: a second builder that arrives while tipView is showing is
        // discarded, not shown later.
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        if (this.tipView != null && this.tipView.isShowing()) {
            return;
        }
        isTipPersistent = builder.isHighPriority();
        if (tipView == null) {
            // inflate with a non-null root attaches the layout to this view and returns this view
            // itself, so NoticeView wraps the whole MobileNotifyView.
            tipView = new NoticeView(LayoutInflater.from(getContext())
                    .inflate(LayoutRes.NOTICE_VIEW, this));
        }
        tipView.show(builder);
    }

    @Subscribe("on_mobile_hang_out_event")
    void on(MobileHangUpHandler.HangUpParams params) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        if (this.tipView != null && this.tipView.isShowing()) {
            return;
        }
        if (hangUpHandler == null) {
            hangUpHandler = new MobileHangUpHandler(this);
        }
        hangUpHandler.show(params);
    }

    @Subscribe("on_show_video_tips_event")
    void on(RecordStateEvent event) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        if (this.tipView != null && this.tipView.isShowing()) {
            return;
        }
        if (videoSaveTipsHandler == null) {
            videoSaveTipsHandler = new VideoSaveTipsHandler(this);
        }
        videoSaveTipsHandler.showTip(event);
    }

    /**
     * Maps a server or custom error code to the user's exit path. Codes 400 and 402 return before
     * anything is recorded. Every other code marks the gw_error timing stage. A notice is shown
     * only when the context is a non-finishing Activity and the view is attached, and the metric
     * report at the end is sent only in that case.
     */
    private void handleError(int code, Context context, MobileNotifyView view) {
        Logger.w("MobileNotifyView", "handle error code: " + code);
        if (code == 400 || code == 402) {
            // skip handling
            return;
        }
        TimeKeeping.markStage("gw_error");
        TimeKeeping.finish();
        if (!(context instanceof Activity)) {
            return;
        }
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (view == null || !ViewCompat.isAttachedToWindow(view)) {
            return;
        }
        // Shared exit action for most notices. It ignores its View argument and does not call
        // finish again on an activity that is already finishing.
        View.OnClickListener finishActivity = (v) -> {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            activity.finish();
        };
        GameSession session = RunningContexts.getRunningContext(context);
        switch (code) {
            // Code 0 shows nothing but still reaches the metric report below.
            case 0:
                break;
            case 403:
            case 1213:
                view.on(new NoticeView.NoticeBuilder(
                        ResourceIdsPrimary.error_code_403, finishActivity).setHighPriority());
                break;
            case 1002:
                // Posted through the session's main-thread runner rather than shown directly.
                session.runOnMain(() -> showRecycleNotice(finishActivity));
                break;
            case 1208:
                // Code 1208 offers a continue button that starts the free-run purchase flow. The
                // free_run_pay event is reported when the notice is shown, with an empty game code
                // when the session has no request.
                View.OnClickListener freeRun = (clicked) -> {
                    onFreeRunClick(session, clicked);
                };
                view.on(new NoticeView.NoticeBuilder(
                        ApplicationHolder.getContext().getString(ResourceIdsPrimary.free_run_end_tip),
                        ApplicationHolder.getContext().getString(ResourceIdsPrimary.free_run_end_btn_continue),
                        ApplicationHolder.getContext().getString(ResourceIdsPrimary.free_run_end_btn_ok),
                        ApplicationHolder.getContext().getString(ResourceIdsPrimary.free_run_end_btn_cancel),
                        freeRun, finishActivity).setHighPriority());
                Map<String, String> reportMap = new HashMap<>();
                reportMap.put("pay_type", "mobile");
                reportMap.put("game_code", session.getRequest() == null ? "" : session.getRequest().gameCode);
                ReportServiceHolder.INSTANCE.getService().trackEvent("free_run_pay", reportMap);
                break;
            case 510:
                view.on(new NoticeView.NoticeBuilder(
                        "长时间未操作，已结束游戏", finishActivity).setHighPriority());
                break;
            case 1013:
                session.runOnMain(() -> {
                    showLoadingTimeoutTip(context, session, finishActivity);
                });
                break;
            case 2001:
                view.on(new NoticeView.NoticeBuilder(
                        ResourceIdsPrimary.error_code_2001, finishActivity).setHighPriority());
                break;
            case 2005:
                // The second argument is the substring of the message that ScreenUtils.highlight
                // marks.
                SpannableStringBuilder contentSpan = ScreenUtils.highlight("您的会员已过期7天以上，已回收云手机\n续费会员可再次获得会员版云手机",
                        "已过期7天以上");
                View.OnClickListener vipExpire = (clicked) -> {
                    onVipExpiredClick(clicked);
                };
                view.on(new NoticeView.NoticeBuilder(
                        "温馨提示", "马上续费", contentSpan, "取消", vipExpire, finishActivity)
                        .setHighPriority());
                break;
            case 2006:
                View.OnClickListener freeLose = (clicked) -> {
                    onFreeLoseClick(clicked);
                };
                view.on(new NoticeView.NoticeBuilder(
                        "您的云手机体验资格已到期",
                        "成为会员",
                        "签到可领云手机体验资格\n或成为会员获得会员版云手机",
                        "取消", freeLose, finishActivity)
                        .setHighPriority());
                break;
            case 2012:
                // With a request, the free-time-limit handler gets the game code; without one, the
                // generic numbered error notice is shown.
                if (session.getRequest() != null) {
                    String gameCode = session.getRequest().gameCode;
                    view.on(new FreeTimeLimitHandler.ButtonInfo(gameCode, finishActivity));
                } else {
                    view.on(new NoticeView.NoticeBuilder(
                            context.getString(ResourceIdsPrimary.error_code, code), finishActivity)
                            .setHighPriority());
                }
                break;
            case 2008:
                view.on(new NoticeView.NoticeBuilder(
                        ResourceIdsPrimary.continue_wait, finishActivity).setHighPriority());
                break;
            case 2009:
                // Code 2009 closes the activity at once with no notice; passing null is fine
                // because the listener never reads its View.
                finishActivity.onClick(null);
                break;
            case 1512:
                // Counts every 1512 this view receives and is never reset here. The first three
                // call session.restartStream(); the fourth and later ones show the 1501 notice and rewrite
                // code to 1501, so the report below also sends 1501.
                if (++freeRunRetryCount > 3) {
                    code = 1501;
                    view.on(new NoticeView.NoticeBuilder(
                            context.getString(ResourceIdsPrimary.error_code, 1501), finishActivity)
                            .setHighPriority());
                } else {
                    session.restartStream();
                }
                break;
            // With no break, the generic error notice built in default is also passed to on(),
            // which drops it while tipView reports it is showing.
            case 33007:
            case 33008:
                view.on(new NoticeView.NoticeBuilder(
                        context.getString(ResourceIdsPrimary.no_group_permission, code), finishActivity)
                        .setHighPriority());
                // fall through
            default:
                view.on(new NoticeView.NoticeBuilder(
                        context.getString(ResourceIdsPrimary.error_code, code), finishActivity)
                        .setHighPriority());
                break;
        }
        // 错误上报
        Map<String, String> reportMap = new HashMap<>();
        if (session.getRequest() != null) {
            reportMap.put("region", session.getRequest().region);
            reportMap.put("region_name", session.getRequest().regionName);
            reportMap.put("device_type", DevicesUtils.getDeviceType());
        }
        ApplicationHolder.getReportService().metricReport(code, reportMap);
    }

    /**
     * Posts an ExpireNotice that on(ExpireNotice) turns into opening the pay page, then tracks
     * free_run with the game code or an empty string.
     */
    private static void onFreeRunClick(GameSession session, View view) {
        EventBuses.globalBus.post(new ExpireNotice("free_pc", true));
        Map<String, String> reportMap = new HashMap<>();
        reportMap.put("pay_type", "mobile");
        reportMap.put("game_code", session.getRequest() == null ? "" : session.getRequest().gameCode);
        ReportServiceHolder.INSTANCE.getService().trackEvent("free_run", reportMap);
    }

    /**
     * Runs on the main thread (see case 1002) and shows the notice through the same
     * on(NoticeBuilder) gate as other notices.
     */
    private void showRecycleNotice(View.OnClickListener listener) {
        ApplicationHolder.getReportService().trackEvent("recycle_notice", null);
        on(new NoticeView.NoticeBuilder(ResourceIdsPrimary.recycle_notice, listener).setHighPriority());
    }

    /**
     * Relaunches the same game only when the resolved activity is an AppCompatActivity and a game
     * code exists. The current activity is finished in either case.
     */
    private static void onLoadingTimeoutClick(Context context, GameSession session, View view) {
        Activity activity = ActivityTracker.INSTANCE.resolveActivity(ViewUtils.getActivity(context));
        String gameCode = session.getRequest() == null ? null : session.getRequest().gameCode;
        if (activity instanceof AppCompatActivity && !TextUtils.isEmpty(gameCode)) {
            ServiceLocator.INSTANCE.get(GameLauncher.class).startGame(
                    (AppCompatActivity) activity, gameCode, "loading_timeout", null);
        }
        ViewUtils.finishActivity(context);
    }

    /**
     * The middle string is empty, so this notice has only the exit and cancel labels.
     */
    private void showLoadingTimeoutTip(Context context, GameSession session, OnClickListener finishActivity) {
        on(new NoticeView.NoticeBuilder(
                context.getString(ResourceIdsPrimary.loading_time_out_tips),
                context.getString(ResourceIdsPrimary.exit_game), "",
                context.getString(ResourceIdsPrimary.cancel),
                (view) -> onLoadingTimeoutClick(context, session, view),
                finishActivity).setHighPriority());
    }

    /**
     * Opens the membership-renewal page through on(ExpireNotice).
     */
    private static void onVipExpiredClick(View view) {
        EventBuses.globalBus.post(new ExpireNotice("mobile_vipend", true));
    }

    /**
     * Opens the membership page through on(ExpireNotice), used when the trial has expired.
     */
    private static void onFreeLoseClick(View view) {
        EventBuses.globalBus.post(new ExpireNotice("mobile_freelose", true));
    }

    /**
     * Asks the menu to open the resource named by the toast's ball id.
     */
    private static void onTaskBallClick(ResponseTopToast response, View view) {
        EventBuses.globalBus.post(new MobileMenuHandler.OpenMenuResourceEvent(response.getBallResId()));
    }

    @Subscribe("on_custom_error")
    void on(IntValue customError) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        handleError(customError.getValue(), getContext(), this);
    }

    @Subscribe("on_close")
    void on(CloseData data) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        if ((tipView != null && tipView.isShowing())
                || (reconnectHandler != null && reconnectHandler.isShowing())) {
            // skip if notice is showing
            Logger.d("skipping close code:", data.code);
            return;
        }
        if (data.code == 0 && getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity.isFinishing()) {
                return;
            }
            activity.finish();
        } else {
            handleError(data.code, getContext(), this);
        }
    }

    @Subscribe("on_error")
    void on(ErrorData errorData) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        handleError(errorData.code, getContext(), this);
    }

    @Subscribe("on_top_toast")
    void on(TopToastHandler.ToastItem toast) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        if (topToastHandler == null) {
            topToastHandler = new TopToastHandler();
        }
        topToastHandler.showToast(toast, this);
    }

    @Subscribe("on_run_page_notice")
    void on(TopToastHandler.ToastEvent event) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        if (topToastHandler == null) {
            topToastHandler = new TopToastHandler();
        }
        topToastHandler.show(event, this);
    }

    @Subscribe("on_change")
    void on(ExpireNotice notice) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                    .withString("Url", notice.getPayUrl()).navigation(activity);
            if (notice.enabled) {
                activity.finish();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Registers with the bus first so events are received while attached. Handlers that do not
        // exist yet are created later by the first matching event.
        super.onAttachedToWindow();
        EventBuses.globalBus.register(this);
        sessionHelper.attach(this);
        if (mobileCloudHandler != null) {
            mobileCloudHandler.register(getContext());
        }
        if (netStatusHandler != null) {
            netStatusHandler.registerNetInfoListener(getContext());
        }
        if (freeTimeOverAdPresenter != null) {
            freeTimeOverAdPresenter.onAttach();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters before releasing helpers, so the on methods no longer get bus events while
        // the helpers shut down. The presenter is detached only after super.onDetachedFromWindow.
        EventBuses.globalBus.unregister(this);
        if (mobileCloudHandler != null) {
            mobileCloudHandler.unregister(getContext());
        }
        if (netStatusHandler != null) {
            netStatusHandler.unregisterNetInfoListener(getContext());
        }
        if (reconnectHandler != null) {
            reconnectHandler.cancelHide();
        }
        if (uploadHandler != null) {
            uploadHandler.release();
        }
        if (loadingHandler != null) {
            loadingHandler.onLoadingFinished(isTipPersistent);
        }
        sessionHelper.detach();
        super.onDetachedFromWindow();
        if (freeTimeOverAdPresenter != null) {
            freeTimeOverAdPresenter.onDetach();
        }
    }

    @Subscribe("net_status_change")
    void on(NetStatusTipsEvent tips) {
        // The first event both creates and registers the overlay. Later attaches re-register it,
        // and it is not gated on attachment.
        if (netStatusHandler == null) {
            netStatusHandler = new NetInfoOverlay(getContext(), this);
            netStatusHandler.registerNetInfoListener(getContext());
        }
        netStatusHandler.setVisible(tips.isVisible());
    }

    @Subscribe("reconnect_status_change")
    void on(TipView.TipConfig config) {
        // Reconnect tips are shown without an attachment check; the close handler reads this tip's
        // state to skip close codes.
        if (reconnectHandler == null) {
            reconnectHandler = new TipView();
        }
        reconnectHandler.show(this, config);
    }

    @Subscribe("on_upload_event")
    void on(UploadHandler.UploadEvent event) {
        if (this.uploadHandler == null) {
            uploadHandler = new UploadHandler(this);
        }
        uploadHandler.update(event);
    }

    @Subscribe("on_limit_time_run_out")
    void on(FreeTimeLimitHandler.ButtonInfo buttonInfo) {
        if (this.limitTimeHandler == null) {
            limitTimeHandler = new FreeTimeLimitHandler(this);
        }
        limitTimeHandler.showTip(buttonInfo);
    }

    @Subscribe("on_user_idle_tip")
    void on(UserIdleTipHandler.IdleTipState state) {
        // canShow is false when detached, or when a visible tip would overlap a showing quit
        // notice; hide requests always pass when attached. Example: a visible state while tipView
        // is showing leaves the handler untouched, and the callback receives false.
        boolean isQuitNoticeShown = tipView != null && tipView.isShowing();
        // 断开弹窗优先级高于闲置提示弹窗
        boolean canShow = ViewCompat.isAttachedToWindow(this) && (!state.isVisible() || !isQuitNoticeShown);
        if (canShow) {
            if (userIdleTipHandler == null) {
                userIdleTipHandler = new UserIdleTipHandler(this);
            }
            userIdleTipHandler.updateState(state);
            // A persistent idle state ends the session through the 1002 recycle-notice path.
            if (state.getPersistent()) {
                handleError(1002, getContext(), this);
            }
        }
        // The callback always hears whether the tip was accepted, including when the state was
        // rejected.
        if (state.getCallback() != null) {
            state.getCallback().invoke(canShow);
        }
    }

    @Subscribe("logic toast in game")
    void on(ResponseToast response) {
        // Empty messages and messages not flagged for in-game display show no toast.
        if (TextUtils.isEmpty(response.getMsg())) {
            return;
        }
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        if (response.isToastInGame()) {
            ToastUtils.showToastText(response.getMsg());
        }
    }

    @Subscribe("logic top toast in game")
    void on(ResponseTopToast response) {
        // Toasts with an empty message or a non-positive duration are dropped. The long duration
        // is cast to int for ToastItem.
        if (TextUtils.isEmpty(response.getMsg()) || response.getDurationMs() <= 0) {
            return;
        }
        // A task-finish toast needs a ball resource id. It announces the finished task to the
        // menu, then shows a toast whose button opens that resource.
        if (response.isTaskFinishToast()) {
            Logger.i("MobileNotifyView", "task finish toast,res_id:" + response.getBallResId());
            // 没有res_id不显示任务完成悬浮球
            if (TextUtils.isEmpty(response.getBallResId())) {
                return;
            }
            EventBuses.globalBus.post(new MobileMenuHandler.FinishActivityToastEvent(response.getBallResId()));
            on(new TopToastHandler.ToastItem(response.getMsg(), (int) response.getDurationMs(),
                    ApplicationHolder.getContext().getString(ResourceIdsPrimary.play_game_task_ball),
                    (view) -> onTaskBallClick(response, view)));
        } else {
            on(new TopToastHandler.ToastItem(response.getMsg(), (int) response.getDurationMs()));
        }
    }

    @Subscribe("game pause")
    void on(ReleaseEvent releaseEvent) {
        if (loadingHandler != null) {
            loadingHandler.cancelTimeout();
        }
    }
}

/*
 * Turns game-session events from the global event bus into on-screen notices, toasts, tips and
 * overlays inside this FrameLayout, and turns session error or close codes into quit dialogs,
 * reconnect tips, stream restarts or payment prompts. Each @Subscribe method creates its helper
 * handler the first time it is needed and then passes the event to it. Most handlers first check
 * that the view is attached to a window. The shared central notice (dialogHolder) shows one dialog
 * at a time, so most paths drop a new notice while one is showing. Bus registration and the helper
 * listeners are tied to attach and detach, and timeout callbacks are queued while loading is
 * shown.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.api.push.data.ResponseToast;
import com.netease.android.cloudgame.api.push.data.ResponseTopToast;
import com.netease.android.cloudgame.commonui.view.ViewLifecycleOwner;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.core.TimeKeeping;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuHandler.OpenMenuResourceEvent;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuHandler.FinishActivityToastEvent;
import com.netease.android.cloudgame.gaming.view.notify.FreeTimeLimitHandler.ButtonInfo;
import com.netease.android.cloudgame.gaming.view.notify.LoadingPromptHandler.LoadingOptions;
import com.netease.android.cloudgame.gaming.view.notify.LoadingPromptHandler.TimeoutCallback;
import com.netease.android.cloudgame.gaming.view.notify.MobileHangUpHandler.HangUpParams;
import com.netease.android.cloudgame.gaming.view.notify.NetPoorHandler.Callback;
import com.netease.android.cloudgame.gaming.view.notify.NoticeView.NoticeBuilder;
import com.netease.android.cloudgame.gaming.view.notify.TipView.TipConfig;
import com.netease.android.cloudgame.gaming.view.notify.TopToastHandler.ToastEvent;
import com.netease.android.cloudgame.gaming.view.notify.TopToastHandler.ToastItem;
import com.netease.android.cloudgame.gaming.view.notify.UploadHandler.UploadEvent;
import com.netease.android.cloudgame.gaming.view.notify.UserIdleTipHandler.IdleTipState;
import com.netease.android.cloudgame.gaming.view.notify.ZoomTipsHandler.VisibilityState;
import com.netease.android.cloudgame.gaming.ws.data.CloseData;
import com.netease.android.cloudgame.gaming.ws.data.ErrorData;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.LiveTicketResp;
import com.netease.android.cloudgame.utils.DevicesUtils;

import androidx.core.text.HtmlCompat;

import app.resources.LayoutRes;
import app.resources.ResourceIdsPrimary;

import app.gameevent.NetStatusTipsEvent;
import app.gameevent.RunningTipsEvent;

import app.device.CustomizeSettings;
import app.toast.ToastUtils;
import app.report.ReportServiceHolder;
import app.activityresult.ApplicationHolder;
import app.contract.PresenterProvider;
import app.contract.UserInfoService;
import app.res2.ServiceLocator;

import router.Router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import richtext.HtmlTagHandler;

import logging.Logger;

public final class NotifyDialogView extends FrameLayout {
   /**
    * Request of the running session, read once in the constructor; it decides whether cloud-PC and
    * share-PC helpers are set up.
    */
   private RuntimeRequest runtimeRequest;
   /**
    * Registered on attach and unregistered on detach, so it only runs while the view is in a
    * window.
    */
   private final GamingTimeNotifier lifecycleHelper;
   /**
    * Lazily inflated notice; while it is showing, new notices, hang-up prompts, close handling and
    * visible idle tips are skipped.
    */
   private NoticeView dialogHolder;
   private TopToastHandler topToastHandler;
   private NetPoorHandler netPoorHandler;
   private LoadingPromptHandler loadingHandler;
   /**
    * Starts true in the constructor, so timeout callbacks are queued until the first loading event
    * with showLoading false.
    */
   private boolean isLoading;
   /**
    * Created on the first queued callback; drained and cleared by runPendingTasks when loading
    * ends.
    */
   private List<LoadingPromptHandler.TimeoutCallback> pendingTasks;
   private FreeTimeLimitHandler limitTimeHandler;
   private UserIdleTipHandler userIdleTipHandler;
   private ZoomTipsHandler zoomTipsHandler;
   private UploadHandler uploadHandler;
   private TipView reconnectHandler;
   private InfoTextListener cloudPcHandler;
   private CommonTopTipPresenter topTipPresenter;
   private MobileHangUpHandler mobileHangUpHandler;
   private NetInfoOverlay netStatusHandler;
   private VirtualKeyRecommendHandler virtualKeyRecommendHandler;
   /**
    * Set from the priority of the last notice shown; passed to the loading handler on detach.
    */
   private boolean isQuitting;
   /**
    * Counts stream-restart errors (code 1512) for the life of this view; it is not reset anywhere
    * in this class.
    */
   private int retryCount;

   public NotifyDialogView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   @Subscribe("on_loading_status_change")
   void onLoadingOptions(LoadingOptions options) {
      // isLoading is updated before draining so that a loading-off event runs the queued timeout
      // callbacks right away.
      this.isLoading = options.showLoading;
      this.runPendingTasks();
      if (options.showLoading) {
         // Showing loading clears the input helper's pending view.
         ViewUtils.pendingView = null;
      }

      // The loading UI, reconnect hide and timing end only happen while attached; the flag and
      // queue above update even when detached.
      if (ViewCompat.isAttachedToWindow(this)) {
         if (this.loadingHandler == null) {
            this.loadingHandler = new LoadingPromptHandler();
         }

         this.loadingHandler.show(this, options);
         // When loading ends, any reconnect tip is hidden and timing ends, because the stream is
         // taken to be back.
         if (this.reconnectHandler != null && !options.showLoading) {
            this.reconnectHandler.hide();
         }

         if (!options.showLoading) {
            TimeKeeping.finish();
         }

      }
   }

   @Subscribe("on_loading_status_change")
   void onTimeoutCallback(TimeoutCallback task) {
      // While loading is showing, the callback is deferred, not dropped; it runs once loading
      // turns off.
      if (this.isLoading) {
         if (this.pendingTasks == null) {
            this.pendingTasks = new ArrayList<>();
         }

         this.pendingTasks.add(task);
      } else {
         task.runnable.run();
      }

   }

   @Subscribe("on_quit_event")
   void onNotice(final NoticeBuilder notice) {
      // A notice that arrives while another is showing is discarded, not queued; only the first
      // one is displayed.
      if (ViewCompat.isAttachedToWindow(this)) {
         if (this.dialogHolder != null && this.dialogHolder.isShowing()) {
            return;
         }

         this.isQuitting = notice.isHighPriority();
         if (this.dialogHolder == null) {
            // Inflating with this as root attaches the layout to this FrameLayout and returns this
            // view, which NoticeView then wraps.
            this.dialogHolder = new NoticeView(LayoutInflater.from(this.getContext()).inflate(LayoutRes.NOTICE_VIEW, this));
         }

         this.dialogHolder.show(notice);
      }

   }

   @Subscribe("on_mobile_hang_out_event")
   void onMobileHangOutEvent(final HangUpParams need) {
      // Hang-up prompts are also suppressed while a central notice is on screen.
      if (ViewCompat.isAttachedToWindow(this)) {
         if (this.dialogHolder != null && this.dialogHolder.isShowing()) {
            return;
         }

         if (this.mobileHangUpHandler == null) {
            this.mobileHangUpHandler = new MobileHangUpHandler(this);
         }

         this.mobileHangUpHandler.show(need);
      }

   }

   @Subscribe("on_error")
   void onErrorData(ErrorData data) {
      if (ViewCompat.isAttachedToWindow(this)) {
         // Error codes go through the same table as close codes, but without a server message, so
         // code 15 falls back to the generic text.
         handleErrorCode(data.code, this.getContext(), this);
      }
   }

   @Subscribe("on_close")
   void onCloseData(final CloseData data) {
      if (ViewCompat.isAttachedToWindow(this)) {
         // A close that arrives while a notice or reconnect tip is already up is only logged; the
         // user already has a prompt to act on.
         if (this.dialogHolder != null && this.dialogHolder.isShowing() || this.reconnectHandler != null && this.reconnectHandler.isShowing() ) {
            Logger.info("skipping close code:", data.code);
            return;
         }

         // A nonzero code, or a context that is not an Activity, goes to the error table with the
         // close reason as the message. Code 0 with a non-Activity context does nothing there,
         // because handleError needs an Activity.
         if (data.code != 0 || !(this.getContext() instanceof Activity)) {
            handleError(data.code, this.getContext(), this, data.reason);
            return;
         }

         // A clean close (code 0) in an Activity just finishes it, unless it is already finishing.
         Activity activity = (Activity)this.getContext();
         if (activity.isFinishing()) {
            return;
         }

         activity.finish();
      }

   }

   @Subscribe("on_top_toast")
   void onTopToast(ToastItem item) {
      if (ViewCompat.isAttachedToWindow(this)) {
         if (this.topToastHandler == null) {
            this.topToastHandler = new TopToastHandler();
         }

         this.topToastHandler.showToast(item, this);
      }

   }

   @Subscribe("on_run_page_notice")
   void onRunPageNotice(ToastEvent event) {
      if (ViewCompat.isAttachedToWindow(this)) {
         if (this.topToastHandler == null) {
            this.topToastHandler = new TopToastHandler();
         }

         this.topToastHandler.show(event, this);
      }

   }

   @Subscribe("on_change")
   void onChangeEvent(ExpireNotice notice) {
      if (ViewCompat.isAttachedToWindow(this)) {
         // Opens the full-screen web page at the notice's pay URL, and also finishes the game
         // Activity when the notice is enabled. A non-Activity context ignores the event.
         if (this.getContext() instanceof Activity) {
            Activity activity = (Activity)this.getContext();
            Router.getInstance().build("/libgaming/WebViewFullScreenActivity").withString("Url", notice.getPayUrl()).navigation(activity);
            if (notice.enabled) {
               activity.finish();
            }
         }

      }
   }

   @Subscribe("net_status_change")
   void onNetStatusChange(NetStatusTipsEvent event) {
      // Created on first use and registered immediately; later attaches register it again, and
      // detach unregisters it.
      if (this.netStatusHandler == null) {
         this.netStatusHandler = new NetInfoOverlay(this.getContext(), this);
         this.netStatusHandler.registerNetInfoListener(this.getContext());
      }

      this.netStatusHandler.setVisible(event.isVisible());
   }

   @Subscribe("reconnect_status_change")
   void onReconnectStatus(TipConfig config) {
      // Unlike the handlers above, this and the next few handlers do not check attachment. They
      // are also called directly from handleError.
      if (reconnectHandler == null) {
         reconnectHandler = new TipView();
      }

      reconnectHandler.show(this, config);
   }

   @Subscribe("on_upload_event")
   void onUploadEvent(UploadEvent event) {
      if (uploadHandler == null) {
         uploadHandler = new UploadHandler(this);
      }

      uploadHandler.update(event);
   }

   @Subscribe("on_net_poor")
   void onNetPoor(Callback cb) {
      if (netPoorHandler == null) {
         netPoorHandler = new NetPoorHandler(this);
      }

      netPoorHandler.onNetPoor(cb);
   }

   @Subscribe("on_limit_time_run_out")
   void onLimitTimeRunOut(ButtonInfo button) {
      if (limitTimeHandler == null) {
         limitTimeHandler = new FreeTimeLimitHandler(this);
      }

      limitTimeHandler.showTip(button);
   }

   @Subscribe("on_user_idle_tip")
   void onUserIdleTip(IdleTipState state) {
      // Hiding an idle tip is always allowed while attached. Showing one is refused while a notice
      // is up, so a visible state with a dialog showing leaves the handler untouched.
      boolean isShowingDialog = this.dialogHolder != null && this.dialogHolder.isShowing();
      boolean allowChangeState = ViewCompat.isAttachedToWindow(this) && (!state.isVisible() || !isShowingDialog);
      if (allowChangeState) {
         if (this.userIdleTipHandler == null) {
            this.userIdleTipHandler = new UserIdleTipHandler(this);
         }

         this.userIdleTipHandler.updateState(state);
         // A persistent idle state is escalated to code 1002, which shows the high-priority
         // recycle notice.
         if (state.getPersistent()) {
            this.handleErrorCode(1002, this.getContext(), this);
         }
      }

      // The callback always learns whether the state change was applied, even when the view is
      // detached or a dialog blocked it.
      if (state.getCallback() != null) {
         state.getCallback().invoke(allowChangeState);
      }

   }

   @Subscribe("on_user_idle_tip")
   void onZoomTips(VisibilityState state) {
      if (zoomTipsHandler == null) {
         zoomTipsHandler = new ZoomTipsHandler(this);
      }

      zoomTipsHandler.updateVisibility(state);
   }

   @Subscribe("logic toast in game")
   void onLogicToast(ResponseToast resToast) {
      // Only non-empty messages flagged for in-game display become a system toast, and only while
      // attached.
      if (!TextUtils.isEmpty(resToast.getMsg())) {
         if (ViewCompat.isAttachedToWindow(this)) {
            if (resToast.isToastInGame()) {
               ToastUtils.showToastText(resToast.getMsg());
            }
         }
      }
   }

   @Subscribe("logic top toast in game")
   void onLogicTopToast(ResponseTopToast resToast) {
      // Needs a message and a positive duration; the long duration is narrowed to int for the
      // toast item.
      if (!TextUtils.isEmpty(resToast.getMsg()) && resToast.getDurationMs() > 0L) {
         if (resToast.isTaskFinishToast()) {
            Logger.info("NotifyDialogView", "task finish toast,res_id:" + resToast.getBallResId());
            // A task-finish toast without a ball resource id is logged and dropped, because its
            // action button would have nothing to open.
            if (TextUtils.isEmpty(resToast.getBallResId())) {
               return;
            }

            // First announces the finished task, then shows a top toast with an action button that
            // asks the menu to open that resource.
            EventBuses.globalBus.post(new FinishActivityToastEvent(resToast.getBallResId()));
            this.onTopToast(new ToastItem(resToast.getMsg(), (int) resToast.getDurationMs(), ApplicationHolder.getContext().getString(ResourceIdsPrimary.TASK_FINISH_ACTION),
               (view) -> {
                  onTopToastBallClick(resToast, view);
               })
            );
         } else {
            this.onTopToast(new ToastItem(resToast.getMsg(), (int) resToast.getDurationMs()));
         }
      }
   }

   private static void onTopToastBallClick(ResponseTopToast resToast, View view) {
      EventBuses.globalBus.post(new OpenMenuResourceEvent(resToast.getBallResId()));
   }

   /**
    * Reports the recycle notice, then shows it as high priority with the quit action, subject to
    * the one-notice rule in onNotice.
    */
   private void showRecycleNotice(final View.OnClickListener quitAction) {
      ApplicationHolder.getReportService().report("recycle_notice", null);
      this.onNotice((new NoticeBuilder(ResourceIdsPrimary.RECYCLE_NOTICE, quitAction)).setHighPriority());
   }

   private void showRunningTips(int durationMs) {
      // Posts the share-PC running tip text with its display duration for another subscriber to
      // show.
      EventBuses.globalBus.post(new RunningTipsEvent(this.getResources().getString(ResourceIdsPrimary.SHARE_PC_RUNNING_TIPS), durationMs));
   }

   private void reportError(GameSession session, int code) {
      Map<String, String> extraParams = new HashMap<>();
      // Region and device fields are added only when the session has a request; otherwise the
      // metric is sent with an empty map.
      if (session.getRequest() != null) {
         extraParams.put("region", session.getRequest().region);
         extraParams.put("region_name", session.getRequest().regionName);
         extraParams.put("device_type", DevicesUtils.getDeviceType());
      }

      ApplicationHolder.getReportService().metricReport(code, extraParams);
   }

   private void runPendingTasks() {
      // Does nothing while loading is still showing or the queue is empty. Callbacks run in the
      // order they were queued, and the list is then cleared.
      if (!this.isLoading && this.pendingTasks != null && !this.pendingTasks.isEmpty()) {
         Iterator<TimeoutCallback> its = this.pendingTasks.iterator();

         while (its.hasNext()) {
            TimeoutCallback task = its.next();
            task.runnable.run();
         }

         this.pendingTasks.clear();
      }
   }

   private void handleErrorCode(int code, Context context, final NotifyDialogView notifyView) {
      this.handleError(code, context, notifyView, null);
   }

   private void handleError(int code, final Context context, final NotifyDialogView notifyView, CharSequence errMsg) {
      Logger.warn("NotifyDialogView", "handle error code: " + code);
      // Codes 400 and 402 are ignored completely. Every other code ends the timing stage, even if
      // no UI is shown afterwards.
      if (code != 400 && code != 402) {
         TimeKeeping.markStage("gw_error");
         TimeKeeping.finish();
         if (context instanceof Activity && !((Activity)context).isFinishing()) {
            // UI is only produced for a live, non-finishing Activity with the view attached.
            if (notifyView == null || !ViewCompat.isAttachedToWindow(notifyView)) {
               return;
            }

            // Shared quit path: finishing the Activity, wrapped as a click listener for notice
            // buttons.
            Runnable finishActivity = () -> {
               finishActivity(context);
            };
            final View.OnClickListener quitAction = (v) -> {
               runOnClick(finishActivity, v);
            };
            final GameSession session = RunningContexts.getRunningContext(context);
            CharSequence tip = "";
            switch (code) {
               // Code 0 is only reported as a metric; no dialog is shown.
               case 0:
                  this.reportError(session, code);
                  return;
               case 33007:
               case 33008:
                  tip = context.getString(ResourceIdsPrimary.SPECIAL_ERROR_WITH_CODE, code);
                  notifyView.onNotice((new NoticeBuilder(tip, quitAction)).setHighPriority());
                  // falls through
               case 15:
                  // Reached directly for code 15 and by fall-through from 33007/33008. A non-empty
                  // errMsg, which only onCloseData supplies here, is rendered as HTML; otherwise
                  // the generic error-with-code text is used.
                  if (errMsg != null && !TextUtils.isEmpty(errMsg)) {
                     tip = HtmlCompat.fromHtml(errMsg.toString(), 63, null, new HtmlTagHandler());
                  } else {
                     tip = context.getString(ResourceIdsPrimary.ERROR_WITH_CODE, code);
                  }

                  notifyView.onNotice((new NoticeBuilder(tip, quitAction)).setHighPriority());
                  this.reportError(session, code);
                  ReportServiceHolder.INSTANCE.getService().report("PC_offline", null);
                  // This returns, so the generic notice and reportError after the switch are
                  // skipped.
                  return;
               // Both codes share the forbidden notice.
               case 403:
               case 1213:
                  notifyView.onNotice((new NoticeBuilder(ResourceIdsPrimary.FORBIDDEN_ERROR, quitAction)).setHighPriority());
                  this.reportError(session, code);
                  return;
               case 509:
                  // On a cloud PC, code 509 shows a reconnect tip instead of a quit dialog; other
                  // sessions get the generic error notice.
                  if (session.getRequest() != null && session.getRequest().isCloudPc()) {
                     notifyView.onReconnectStatus(new TipConfig(ResourceIdsPrimary.RECONNECT_TIP));
                  } else {
                     notifyView.onNotice((new NoticeBuilder(context.getString(ResourceIdsPrimary.ERROR_WITH_CODE, code), quitAction)).setHighPriority());
                  }

                  this.reportError(session, code);
                  return;
               case 510:
                  // Fixed literal tip for this code, shown with the quit action.
                  tip = "长时间未操作，已结束游戏";
                  notifyView.onNotice((new NoticeBuilder(tip, quitAction)).setHighPriority());
                  this.reportError(session, code);
                  return;
               case 1002:
                  // The recycle notice is posted to the main thread through the session, not shown
                  // inline.
                  session.runOnMain(() -> {
                     this.showRecycleNotice(quitAction);
                  });
                  this.reportError(session, code);
                  return;
               case 1208:
                  // Code 1208 offers a pay-to-extend button that posts ExpireNotice("free_pc"),
                  // which onChangeEvent routes to the pay page, and a quit button that finishes on
                  // the main thread.
                  final View.OnClickListener payFreePcTimeExtend = (v) -> {
                     onFreeRunPcPay(session, v);
                  };
                  notifyView.onNotice((new NoticeBuilder(ApplicationHolder.getContext().getString(ResourceIdsPrimary.FREE_PC_TITLE), ApplicationHolder.getContext().getString(ResourceIdsPrimary.FREE_PC_CONTENT), ApplicationHolder.getContext().getString(ResourceIdsPrimary.FREE_PC_PAY_EXTEND), ApplicationHolder.getContext().getString(ResourceIdsPrimary.FREE_PC_QUIT), payFreePcTimeExtend, (v) -> {
                     onFreeRunPcResume(session, finishActivity, v);
                  })).setHighPriority());
                  this.reportError(session, code);
                  // A free_run_pc_pay report is sent as soon as the dialog is built, separate from
                  // the free_run report sent on the pay click.
                  final Map<String, String> extraParams0 = new HashMap<>();
                  extraParams0.put("pay_type", "pc");
                  extraParams0.put("game_code", session.getRequest() != null ? session.getRequest().gameCode : "");
                  ReportServiceHolder.INSTANCE.getService().report("free_run_pc_pay", extraParams0);
                  return;
               case 1236:
                  notifyView.onReconnectStatus(new TipConfig(ResourceIdsPrimary.RECONNECT_TIP));
                  this.reportError(session, code);
                  return;
               case 1272:
                  // Same two-button layout as 1208, but the pay button only posts ExpireNotice and
                  // sends no report.
                  final View.OnClickListener payClickListener = (v) -> {
                     onFreePcClick(v);
                  };
                  notifyView.onNotice((new NoticeBuilder(ApplicationHolder.getContext().getString(ResourceIdsPrimary.FREE_PC_TITLE), ApplicationHolder.getContext().getString(ResourceIdsPrimary.FREE_PC_CONTENT), ApplicationHolder.getContext().getString(ResourceIdsPrimary.FREE_PC_PAY), ApplicationHolder.getContext().getString(ResourceIdsPrimary.FREE_PC_QUIT), payClickListener, (v) -> {
                     onFreePcPayRun(session, finishActivity, v);
                  })).setHighPriority());
                  this.reportError(session, code);
                  return;
               case 1512:
                  // Example: the first three 1512 errors restart the stream and report 1512. The
                  // fourth raises retryCount to 4, so it shows the error notice and reports code
                  // 1501 instead.
                  ++this.retryCount;
                  if (this.retryCount > 3) {
                     notifyView.onNotice((new NoticeBuilder(context.getString(ResourceIdsPrimary.ERROR_WITH_CODE, code), quitAction)).setHighPriority());
                     this.reportError(session, 1501);
                  } else {
                     session.restartStream();
                     this.reportError(session, code);
                  }

                  return;
               case 1709:
                  // Every ticket failure, including a bad ticket from applyLiveTicket, ends in the
                  // generic 1709 error notice.
                  SimpleHttp.ErrorCallback errCallback = (errCode, msg) -> {
                     showTicketError(notifyView, context, quitAction, session, code, errCode, msg);
                  };
                  // When there is no request, or the player is playing their own game, there is no
                  // live ticket to retry, so the error notice is shown at once. The null check
                  // comes first, so isPlayingMyGame is never called on a null request.
                  if (session.getRequest() == null || session.getRequest().isPlayingMyGame()) {
                     errCallback.onError(1709, "");
                     return;
                  }

                  // Otherwise the socket is quit and the user can either quit or fetch a new
                  // ticket. This notice is not marked high priority, and nothing is reported until
                  // the retry fails.
                  session.getWebSocket().quit();
                  tip = context.getString(ResourceIdsPrimary.LIVE_TICKET_INVALID);
                  View.OnClickListener clickimp = (v) -> {
                     requestLiveTicket(session, errCallback, v);
                  };
                  notifyView.onNotice((new NoticeBuilder(tip, null)).setSecondaryTextResWithListener(ResourceIdsPrimary.QUIT_GAME, quitAction).setPrimaryTextResWithListener(ResourceIdsPrimary.RETRY_LIVE_TICKET, clickimp));
                  return;
               case 2001:
                  notifyView.onNotice((new NoticeBuilder(ResourceIdsPrimary.ERROR_2001, quitAction)).setHighPriority());
                  this.reportError(session, code);
                  return;
               case 2008:
                  notifyView.onNotice((new NoticeBuilder(ResourceIdsPrimary.ERROR_2008, quitAction)).setHighPriority());
                  this.reportError(session, code);
                  return;
               case 2009:
                  // Code 2009 quits straight away with no dialog; the null view is fine because
                  // runOnClick ignores it.
                  quitAction.onClick(null);
                  this.reportError(session, code);
                  return;
               case 2012:
                  // With a request, code 2012 shows the time-limit tip for this game code; its
                  // button finishes the Activity on the main thread. Without a request it falls
                  // back to the generic error notice.
                  if (session.getRequest() != null) {
                     String gameCode = session.getRequest().gameCode;
                     final View.OnClickListener contGameClickListener = (v) -> {
                        onLimitTimeRun(session, finishActivity, v);
                     };
                     notifyView.onLimitTimeRunOut(new ButtonInfo(gameCode, contGameClickListener));
                  } else {
                     notifyView.onNotice((new NoticeBuilder(context.getString(ResourceIdsPrimary.ERROR_WITH_CODE, code), quitAction)).setHighPriority());
                  }

                  this.reportError(session, code);
                  return;
               case 2013:
                  // Code 2013 also quits at once, passing this view to the click handler.
                  quitAction.onClick(notifyView);
                  this.reportError(session, code);
                  return;
               default:
                  break;
            }

            // Any code not listed above gets the generic error-with-code notice and a metric
            // report.
            notifyView.onNotice((new NoticeBuilder(context.getString(ResourceIdsPrimary.ERROR_WITH_CODE, code), quitAction)).setHighPriority());
            this.reportError(session, code);
         }
      }
   }

   private void showTicketError(NotifyDialogView notifyView, Context context, View.OnClickListener quitAction, GameSession session, int code, int errCode, String msg) {
      // The text always uses code 1709, whatever errCode and msg the HTTP layer passed.
      notifyView.onNotice((new NoticeBuilder(context.getString(ResourceIdsPrimary.ERROR_WITH_CODE, 1709), quitAction)).setHighPriority());
      this.reportError(session, code);
   }

   // Accepts the ticket only if it belongs to the current live room, then restarts the session with it.
   private static void applyLiveTicket(GameSession session, SimpleHttp.ErrorCallback errCallback, LiveTicketResp resp) {
      // Rejects a response with a null or empty room id before comparing it with the presenter's
      // room.
      if (resp.roomId != null && !TextUtils.isEmpty(resp.roomId)) {
         String roomId = resp.roomId;
         if (roomId.equals(ServiceLocator.INSTANCE.get(PresenterProvider.class).getPresenterConfig().getRoomId()) && !TextUtils.isEmpty(resp.liveTicket)) {
            // Stores the new ticket on the session request before restarting, so the restarted
            // stream uses it.
            session.getRequest().liveTicket = resp.liveTicket;
            session.restartStream();
            return;
         }
      }

      // Any rejected response is reported to the shared callback as code 1709, which shows the
      // ticket error notice.
      errCallback.onError(1709, "invalid ticket" + resp.roomId + resp.liveTicket);
   }

   private static void requestLiveTicket(GameSession session, SimpleHttp.ErrorCallback errCallback, View v) {
      // The empty anonymous subclass keeps the generic type LiveTicketResp for the GET request.
      // Success goes to applyLiveTicket; HTTP errors go straight to the shared callback.
      new SimpleHttp.GetRequest<LiveTicketResp>(ApiUrls.buildUrl("/api/v2/live_room/live_ticket")) {}.setSuccessCallback((resp) -> {
         applyLiveTicket(session, errCallback, resp);
      }).setErrorCallback(errCallback).send();
   }

   private static void finishActivity(Context context) {
      // Only called for a context that handleError has already checked is an Activity.
      final Activity activity = (Activity)context;
      if (!activity.isFinishing()) {
         activity.finish();
      }

   }

   /**
    * Runs the quit runnable; the clicked view is not used.
    */
   private static void runOnClick(Runnable run, View v) {
      run.run();
   }

   private static void onFreeRunPcPay(GameSession session, View v) {
      // Posts the pay request that onChangeEvent turns into the pay page, then reports free_run
      // with the request's game code or an empty string.
      EventBuses.globalBus.post(new ExpireNotice("free_pc"));
      Map<String, String> extraParams = new HashMap<>();
      extraParams.put("pay_type", "pc");
      extraParams.put("game_code", session.getRequest() == null ? "" : session.getRequest().gameCode);
      ReportServiceHolder.INSTANCE.getService().report("free_run", extraParams);
   }

   /**
    * Despite the name, it only posts the finish-Activity runnable to the main thread.
    */
   private static void onFreeRunPcResume(GameSession session, final Runnable run, View v) {
      session.runOnMain(run);
   }

   private static void onFreePcClick(View v) {
      EventBuses.globalBus.post(new ExpireNotice("free_pc"));
   }

   /**
    * Same as onFreeRunPcResume: posts the finish runnable to the main thread.
    */
   private static void onFreePcPayRun(GameSession session, final Runnable run, View v) {
      session.runOnMain(run);
   }

   /**
    * Posts the finish runnable to the main thread; this backs the time-limit tip's button.
    */
   private static void onLimitTimeRun(GameSession session, final Runnable run, View v) {
      session.runOnMain(run);
   }

   public NotifyDialogView(final Context context, final AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.lifecycleHelper = new GamingTimeNotifier();
      this.isLoading = true;
      this.isQuitting = false;
      this.retryCount = 0;
      // The info-text listener is only created for real-name-verified users, so its register and
      // unregister calls are skipped otherwise.
      if (ServiceLocator.INSTANCE.get(UserInfoService.class).isRealNameVerified()) {
         this.cloudPcHandler = new InfoTextListener(this.getContext(), this);
      }

      this.topTipPresenter = new CommonTopTipPresenter(new ViewLifecycleOwner(this), this);
      // Reads the running session's request at construction; a cloud-PC request adds the
      // virtual-key recommendation handler.
      this.runtimeRequest = RunningContexts.getRunningContext(this.getContext()).getRequest();
      if (this.runtimeRequest != null && this.runtimeRequest.isCloudPc()) {
         this.virtualKeyRecommendHandler = new VirtualKeyRecommendHandler(this);
      }

   }

   @Override
   public void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Bus registration starts here and ends in onDetachedFromWindow, so subscribers only receive
      // events while attached.
      EventBuses.globalBus.register(this);
      this.lifecycleHelper.register(this);
      if (this.cloudPcHandler != null) {
         this.cloudPcHandler.register(this.getContext());
      }

      if (this.netStatusHandler != null) {
         this.netStatusHandler.registerNetInfoListener(this.getContext());
      }

      if (this.virtualKeyRecommendHandler != null) {
         this.virtualKeyRecommendHandler.registerEvents();
      }

      if (this.topTipPresenter != null) {
         this.topTipPresenter.onAttach();
      }

      // For a shared PC, the running tip is posted 3 seconds after attach, using a configured
      // duration that defaults to 5000 ms.
      if (this.runtimeRequest != null && this.runtimeRequest.isSharePc) {
         final int durationMs = CustomizeSettings.INSTANCE.getIntOrDefault("cloudpc_share", "sharepc_running_tips_duration", 5000);
         this.postDelayed(() -> {
            this.showRunningTips(durationMs);
         }, 3000L);
      }

   }

   @Override
   public void onDetachedFromWindow() {
      // Unregisters from the bus first so no event reaches the handlers while they are being torn
      // down.
      EventBuses.globalBus.unregister(this);
      if (this.cloudPcHandler != null) {
         this.cloudPcHandler.unregister(this.getContext());
      }

      if (this.netStatusHandler != null) {
         this.netStatusHandler.unregisterNetInfoListener(this.getContext());
      }

      if (this.virtualKeyRecommendHandler != null) {
         this.virtualKeyRecommendHandler.unregisterEvents();
      }

      // Cancels the reconnect tip's pending hide so it does not run after detach.
      if (this.reconnectHandler != null) {
         this.reconnectHandler.cancelHide();
      }

      if (this.uploadHandler != null) {
         this.uploadHandler.release();
      }

      if (this.loadingHandler != null) {
         // Tells the loading handler whether the last notice was high priority, as recorded in
         // isQuitting.
         this.loadingHandler.onLoadingFinished(this.isQuitting);
      }

      this.lifecycleHelper.unregister();
      if (this.topTipPresenter != null) {
         this.topTipPresenter.onDetach();
      }

      // The superclass detach runs last, after every helper has been released.
      super.onDetachedFromWindow();
   }
}

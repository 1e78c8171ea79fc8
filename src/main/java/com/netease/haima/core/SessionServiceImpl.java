/*
 * Runs one Hmcp cloud-game session behind the GameSession interface: it drives an HmcpVideoView
 * and reports to the backend. attachView supplies the view and activity and registers for bus
 * events. canSwitch then fetches a launch ticket over HTTP, onTicketReceived configures the view
 * and starts SDK init, and HmcpInitCallback begins playback. The player reports progress through
 * PlayerListener, whose status codes are handled on the UI thread and become loading prompts,
 * notices, reconnections and coded reports. While the session is live, latency reporting repeats
 * every 2 s and a play-id check every 5 min on the main looper, and destroy clears both.
 */
package com.netease.haima.core;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.haima.hmcp.HmcpManager;
import com.haima.hmcp.beans.CloudFile;
import com.haima.hmcp.beans.Message;
import com.haima.hmcp.enums.CloudOperation;
import com.haima.hmcp.enums.CloudPlayerKeyboardStatus;
import com.haima.hmcp.enums.ErrorType;
import com.haima.hmcp.enums.MessageType;
import com.haima.hmcp.enums.NetWorkState;
import com.haima.hmcp.listeners.CloudOperationListener;
import com.haima.hmcp.listeners.HmcpPlayerListener;
import com.haima.hmcp.utils.StatusCallbackUtil;
import com.haima.hmcp.widgets.HmcpVideoView;
import com.netease.android.cloudgame.api.push.data.ResponseExitPlay;
import com.netease.android.cloudgame.api.push.data.ResponseRunOutTimeQuit;
import com.netease.android.cloudgame.commonui.dialog.DialogHelper;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.Input.AutoHideController;
import com.netease.android.cloudgame.gaming.core.GameInputHandler;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.GamingSettingsManager;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.InputDeviceHub;
import com.netease.android.cloudgame.gaming.core.RunningContextDefaults;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.core.ShareHelper;
import com.netease.android.cloudgame.gaming.view.dialog.GameDemoPlayDialog;
import com.netease.android.cloudgame.gaming.view.notify.LoadingPromptHandler;
import com.netease.android.cloudgame.gaming.view.notify.NoticeView;
import com.netease.android.cloudgame.gaming.view.notify.UploadHandler;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.utils.LifecycleBinder;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.FreeGameLimitResponse;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.utils.ConfirmResult;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.ImageUtils;
import com.netease.android.cloudgame.utils.FileUtils;

import app.activityresult.ApplicationHolder;
import app.contract.GameRegistry;
import app.contract.RoomController;
import app.device.CustomizeSettingsConfig;
import app.gameview.RtcClient;
import app.keymapping.KeyMappingController;
import app.resources.ResourceIdsPrimary;
import router.Router;
import app.res2.ServiceLocator;
import app.toast.ToastUtils;
import app.websocket.WebSocketManager;


import stats.StatsHost;

import logging.Logger;

import share.ShareResult;

import strings.HaimaStrings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionServiceImpl implements GameSession {
    /**
     * Handles resolution lookups and quality changes. It receives the view in attachView and is
     * asked for the game resolution on status 2.
     */
    private ResolutionController reporter = new ResolutionController();
    private HmcpVideoView videoView;
    private RuntimeRequest runtimeRequest;
    private Activity activity;
    /**
     * Bound to the main looper, so reportTask and queueTimeoutTask run on the UI thread and
     * destroy can clear them together.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RtcDelayReporter rtcReporter = new RtcDelayReporter(handler);
    private final HmcpPlayerListener playerListener = new PlayerListener();
    private final CloudOperationListener operationListener = new CloudOperationListener2();
    private final HaimaCloudStatusHandler eventRecorder = new HaimaCloudStatusHandler();
    private UploadController uploadController;
    private HmcpManager hmcpManager;
    private Ticket ticket;
    /**
     * Set by pauseStream on status 102 and cleared by stopPlayer. UploadController uploads a
     * compressed image at once only while this is true; otherwise it holds the image as pending.
     */
    private boolean paused = false;
    /**
     * Play id from the last UserInfoResponse event whose id was non-empty. queueTimeoutTask checks
     * it against the cloud id and skips the check while it is empty.
     */
    private String gamePlayingId;
    private final PaymentHandler payAbility = new PaymentHandler();

    /**
     * Uptime in milliseconds of the last input that reset the cloud input timer; it stays 0 until
     * the first reset.
     */
    private long lastInputTime = 0;
    /**
     * Counts failed ticket requests across every fetchTicket call. onTicketFailure resends while
     * the value before increment is below 2.
     */
    private int apiRetryTimes = 0;
    /**
     * Created lazily by getRenderState and destroyed in destroy.
     */
    private AutoHideController inputDevice;

    /**
     * Latency loop. It is first posted 1 s after status 2 and then reposts itself every 2 s while
     * the activity is alive, the view is attached and a manager exists. Once any of these checks
     * fails it stops reposting and the loop ends. An exception from one report is logged, so the
     * next cycle still runs.
     */
    private Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            if (activity != null
                    && !activity.isFinishing()
                    && videoView != null
                    && ViewCompat.isAttachedToWindow(videoView)
                    && hmcpManager != null) {
                try {
                    rtcReporter.report(videoView.getClockDiffVideoLatencyInfo(), hmcpManager.getCloudId(), ResolutionController.getQualityOf(videoView.getCurResolution()), runtimeRequest);
                } catch (Exception e) {
                    Logger.error(e);
                }

                // Removing first leaves a single pending copy even if the task was also posted
                // from elsewhere.
                handler.removeCallbacks(reportTask);
                handler.postDelayed(reportTask, 2 * 1000L);
            }
        }
    };
    /**
     * Play-id watchdog, first armed 60 s after status 2 or 9 and then rearmed every 5 minutes.
     * When the server reports no start parameters for the current play id, the session is treated
     * as gone. A notice is shown, the player is released and 29053 is reported.
     */
    private Runnable queueTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Returning here also skips the rearm below, so the watchdog stops once the activity
            // finishes or the view detaches.
            if (activity == null || activity.isFinishing()
                    || videoView == null || !ViewCompat.isAttachedToWindow(videoView)
                    || hmcpManager == null) {
                return;
            }
            String cid = hmcpManager.getCloudId();
            if (!TextUtils.isEmpty(cid)) {
                // Without a play id no check is made, but the task still rearms below.
                if (!TextUtils.isEmpty(gamePlayingId)) {
                    checkPlayIdFree(runtimeRequest, gamePlayingId, cid, new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new NoticeView.NoticeBuilder("非常抱歉，游戏开小差了，请尝试重新打开游戏或将问题反馈给我们[29053]")
                                            .setPrimaryTextResWithListener(ResourceIdsPrimary.confirm, view->finishOnClick(view))
                                            .setHighPriority().publish();
                                    releasePlayer();
                                    // Cancels any pending rearm of this task, so no further checks
                                    // follow the notice.
                                    handler.removeCallbacks(queueTimeoutTask);

                                    // The message is the cloud id read when the check started; the
                                    // last argument reads the cloud id again.
                                    reportEventStatic(SessionServiceImpl.this, runtimeRequest, 29053, cid, getCloudIdStatic(SessionServiceImpl.this));
                                }

                                private void finishOnClick(View view) {
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            });
                        }
                    });
                }
            }

            handler.removeCallbacks(queueTimeoutTask);
            handler.postDelayed(queueTimeoutTask, 5 * 60 * 1000L);
        }
    };

    @Override
    public void pause() {

    }

    /**
     * Requests the launch ticket with a POST. On success, the result is posted to the main-thread
     * handler, where a Ticket is parsed from the raw body and passed on together with that body. A
     * null request, or retries that have run out, passes on a null ticket and an error text
     * instead.
     */
    private void fetchTicket(Handler handler, RuntimeRequest runtimeRequest, TicketCallback callback) {
        if (runtimeRequest == null) {
            if (callback != null) {
                callback.onResult(null, "request is null");
            }
            return;
        }

        String haimaApi = ApiUrls.current.baseUrl + "/api/v2/hmy-params";
        new SimpleHttp.PostRequest<SimpleHttp.Response>(haimaApi) {
            {
                stringCallback = (response) -> postTicket(handler, callback, response);
                errorCallback = (statusCode, errmsg) -> onTicketFailure(callback, statusCode, errmsg);
            }

            private static void deliverTicket(TicketCallback callback, String response) {
                if (callback != null) {
                    Ticket ticket = new Ticket(response);
                    callback.onResult(ticket, response);
                }
            }

            private static void postTicket(Handler handler, TicketCallback callback, String response) {
                handler.post(() -> deliverTicket(callback, response));
            }

            private void onTicketFailure(TicketCallback callback, int statusCode, String errmsg) {
                // The counter is shared, not kept per call. With a fresh counter, failures 1 and 2
                // (retried 0 and 1) resend the same request. Failure 3 (retried 2) delivers null
                // with the code and message joined without a separator, so 502 and "Bad Gateway"
                // give "502Bad Gateway".
                int retried = apiRetryTimes++;
                if (retried < 2) {
                    Logger.warn("NCGHaiMa", "getTicket mFail: code: " + statusCode + ", msg: " + errmsg + ", mHaimaApiRetryTimes = " + apiRetryTimes);
                    this.send();
                } else {
                    Logger.warn("NCGHaiMa", "getTicket mFail: code: " + statusCode + ", msg: " + errmsg);
                    if (callback != null) {
                        callback.onResult(null, statusCode + errmsg);
                    }
                }
            }
        }.send();
    }

    /**
     * Asks the server about playId and cid with a GET. runnable runs only when the JSON reply has
     * no hmy_start_param object; an HTTP error or a body that is not JSON runs nothing.
     */
    private void checkPlayIdFree(RuntimeRequest runtimeRequest, String playId, String cid, final Runnable runnable) {
        String haimaApi = ApiUrls.current.baseUrl + String.format("/api/v1/play_id/%s?cid=%s", playId, cid);
        new SimpleHttp.GetRequest<SimpleHttp.Response>(haimaApi) {
            {
                stringCallback = (response) -> onPlayIdChecked(runnable, response);
                errorCallback = (errCode, errMsg) -> onPlayIdFailed(errCode, errMsg);
            }

            private static void onPlayIdFailed(int errCode, String errMsg) {
            }

            private static void onPlayIdChecked(Runnable runnable, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject startParam = json.optJSONObject("hmy_start_param");
                    if (startParam == null) {
                        runnable.run();
                    }
                } catch (JSONException e) {
                }
            }
        }.send();
    }

    @Override
    public void restartStream() {
    }

    /**
     * Status codes are reported offset by 20000. For example, status 7 becomes 20007 and an
     * unknown status 0 becomes 20000.
     */
    private void reportErrorCode(RuntimeRequest runtimeRequest, int code, String msg, String cid) {
        int hmyCode = code + 20000;
        reportEvent(runtimeRequest, hmyCode, msg, cid);
    }

    /**
     * Always goes through runOnUiThread, so callers on any thread can show the notice.
     */
    private void showErrorDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialogMessage(message);
            }
        });
    }

    /**
     * Returns an empty string until onTicketReceived obtains the HmcpManager.
     */
    private String getCloudIdOrEmpty() {
        return hmcpManager != null ? hmcpManager.getCloudId() : "";
    }

    /**
     * Sends the code, the cid and msg under "text" to the app report service. Region fields are
     * added only when a request is known.
     */
    private void reportEvent(RuntimeRequest runtimeRequest, int code, String msg, String cid) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("cid", cid);
        data.put("text", msg);
        if (runtimeRequest != null) {
            data.put("region", runtimeRequest.region);
            data.put("region_name", runtimeRequest.regionName);
        }
        ApplicationHolder.getReportService().report(code, data);
    }

    /**
     * Only the scene id "play" has an effect: it hides the loading prompt. Nothing happens while
     * the view is missing or detached.
     */
    private void onPlayCommand(String sceneAction) {
        if (videoView == null || !ViewCompat.isAttachedToWindow(videoView)) {
            return;
        }
        if (!TextUtils.isEmpty(sceneAction)) {
            if ("play".equals(sceneAction)) {
                EventBuses.globalBus.post(new LoadingPromptHandler.LoadingOptions(false));
            }
        }
    }

    /**
     * Runs on the UI thread (see HmcpPlayerStatusCallback) and does nothing until the view passes
     * the ViewCompat.isAttachedToWindow check. cid is read once here and used for every report below.
     */
    private void onPlayerStatusCallback(int status, String data) {
        if (videoView == null) {
            return;
        }
        if (!ViewCompat.isAttachedToWindow(videoView)) {
            return;
        }

        String cid = getCloudIdOrEmpty();

        Logger.info("HmcpPlayerStatusCallback ", status, data);

        switch (status) {
            // Playback started. This hides loading, starts the latency loop in 1 s, marks the game
            // as playing (with one retry), arms the watchdog for 60 s, reports event 1999 and
            // fetches the resolution. The PATCH and the watchdog are skipped when there is no
            // manager.
            case 2:
                EventBuses.globalBus.post(new LoadingPromptHandler.LoadingOptions(false));

                handler.postDelayed(reportTask, 1000L);
                if (hmcpManager != null) {
                    reportGamePlaying(runtimeRequest, hmcpManager.getCloudId(), true);

                    handler.removeCallbacks(queueTimeoutTask);
                    handler.postDelayed(queueTimeoutTask, 60 * 1000L);
                }

                HashMap<String, Object> param = new HashMap<>(3);
                param.put("cid", getCloudIdOrEmpty());
                if (runtimeRequest != null) {
                    param.put("region", runtimeRequest.region);
                    param.put("region_name", runtimeRequest.regionName);
                }
                ApplicationHolder.getReportService().report(1999, param);

                reporter.fetchGameResolution(runtimeRequest, hmcpManager);
                break;
            // Starts playback with no extras.
            case 1:
                if (videoView != null) {
                    videoView.play();
                }
                break;
            // Leaves the queue before showing the notice; this case is reported as 20007.
            case 7:
                if (videoView != null) {
                    videoView.exitQueue();
                }
                showErrorDialog(String.format(Locale.US, "非常抱歉，游戏开小差了，请尝试重新打开游戏或将问题反馈给我们【%d】", status));
                reportErrorCode(runtimeRequest, status, data, cid);
                break;
            // Reported as 20011 or 20015.
            case 11:
            case 15:
                showErrorDialog(String.format(Locale.US, "由于您太久没回来，游戏已经关闭【%d】", status));
                reportErrorCode(runtimeRequest, status, data, cid);
                break;
            // These codes share the generic notice and differ only in the number shown and
            // reported.
            case 10:
            case 12:
            case 18:
            case 19:
            case 42:
            case 401:
                showErrorDialog(String.format(Locale.US, "非常抱歉，游戏开小差了，请尝试重新打开游戏或将问题反馈给我们【%d】", status));
                reportErrorCode(runtimeRequest, status, data, cid);
                break;
            // Finishing is left to the dialog's confirm button; the report is sent without waiting
            // for it.
            case 27:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPlayingDeviceDialog(status);
                    }
                });
                reportErrorCode(runtimeRequest, status, data, cid);
                break;
            // The notice offers exit, or retry, which checks connectivity and reconnects. The
            // retry report reuses the cid captured above.
            case 6:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNetworkDisconnectDialog(status, data, cid);
                    }
                });
                reportErrorCode(runtimeRequest, status, data, cid);
                break;
            case 26:
                showErrorDialog(String.format(Locale.US, "测速不通过【%d】", status));
                reportErrorCode(runtimeRequest, status, data, cid);
                break;
            // Shows the loading prompt again and still reports the code.
            case 8:
                EventBuses.globalBus.post(new LoadingPromptHandler.LoadingOptions(true));
                reportErrorCode(runtimeRequest, status, data, cid);
                break;
            case 23:
            case 24:
            case 29:
                showErrorDialog(String.format(Locale.US, "非常抱歉，游戏开小差了，请尝试重新打开游戏或将问题反馈给我们【%d】", status));
                reportErrorCode(runtimeRequest, status, data, cid);
                break;
            // The resolution choice is passed on only when a request is known; nothing is
            // reported.
            case 20:
                if (runtimeRequest != null) {
                    reporter.onChoiceResult(data);
                }
                break;
            // Sets the paused flag and uploads any held image.
            case 102:
                pauseStream();
                break;
            // Known codes that need no action. Unlike the default branch, they are not reported.
            case 14:
            case 25:
            case 30:
            case 31:
            case 32:
            case 33:
            case 101:
                break;
            // Hides loading and restarts the watchdog with a 60 s delay, replacing any pending
            // run.
            case 9:
                EventBuses.globalBus.post(new LoadingPromptHandler.LoadingOptions(false));
                handler.removeCallbacks(queueTimeoutTask);
                handler.postDelayed(queueTimeoutTask, 60 * 1000L);
                break;
            // Asks the view to reconnect and reports nothing.
            case 4:
            case 5:
                if (videoView != null) {
                    videoView.reconnection();
                }
                break;
            // Any other code, including 0 from a missing status field, is only reported.
            default:
                reportErrorCode(runtimeRequest, status, data, cid);
                break;
        }
    }

    /**
     * Activity.runOnUiThread runs the task at once when already on the UI thread and posts it
     * otherwise. Without an activity, the task is always posted to the main-looper handler.
     */
    private void runOnUiThread(Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Release errors are logged, so callers that show a notice before releasing continue normally.
     */
    public void releasePlayer() {
        try {
            if (videoView != null) {
                videoView.release();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void showPlayingDeviceDialog(int status) {
        new NoticeView.NoticeBuilder(String.format(Locale.US, "您有正在游玩的设备，请关闭游戏后重新启动【%d】", status))
                .setPrimaryTextResWithListener(ResourceIdsPrimary.confirm, view->onExitConfirmClick(view))
                .setHighPriority().publish();
    }

    private void onExitConfirmClick(View view) {
        if (activity != null) {
            activity.finish();
        }
    }

    private void showNetworkDisconnectDialog(int status, String data, String cid) {
        new NoticeView.NoticeBuilder(String.format(Locale.US, "当前网络已断开，请检查网络【%d】", status))
                .setSecondaryTextWithListener("退出游戏", view->onExitNetworkClick(view))
                .setPrimaryTextWithListener("重试", view->onRetryClick(status, data, cid, view))
                .publish();
    }

    private void onExitNetworkClick(View view) {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * When offline, only a toast with the status is shown; nothing is reported and there is no
     * reconnect.
     */
    private void onRetryClick(int status, String data, String cid, View view) {
        if (!LifecycleBinder.isConnected()) {
            ToastUtils.showToastText(String.format("网络连接错误[%s]", status));
            return;
        }

        reportErrorCode(runtimeRequest, status, data, cid);
        if (videoView != null) {
            videoView.reconnection();
        }
    }

    private void showDialogMessage(final String message) {
        new NoticeView.NoticeBuilder(message)
                .setPrimaryTextResWithListener(ResourceIdsPrimary.confirm, view->onRelaunchClick(view))
                .setHighPriority().publish();
    }

    /**
     * Finishing goes through runOnMain, which reports the game exit before calling finishActivity.
     */
    private void onRelaunchClick(View view) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                finishActivity();
            }
        });
    }

    private void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Handles a server kick for this session only: events whose cid is empty or differs from the
     * manager's cloud id are dropped. Code 29020 reports and finishes without a notice. Any other
     * code shows a notice with the code, releases the player and reports, leaving finishing to the
     * confirm button. The report passes the event's cid as text and the current cloud id as cid.
     */
    @Subscribe("on_exit_play")
    public void on(ResponseExitPlay event) {
        if (TextUtils.isEmpty(event.cid)) {
            return;
        }
        if (hmcpManager == null) {
            return;
        }
        if (!event.cid.equals(hmcpManager.getCloudId())) {
            return;
        }

        int kickCode = event.kickCode;
        Logger.warn("NCGHaiMa", "kickCode: " + kickCode);
        if (29020 == kickCode) {
            reportEvent(runtimeRequest, kickCode, event.cid, getCloudIdOrEmpty());
            if (activity != null) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            return;
        }
        final String message = "非常抱歉，游戏开小差了，请尝试重新打开游戏或将问题反馈给我们[" + kickCode + "]";
        new NoticeView.NoticeBuilder(message)
                .setPrimaryTextResWithListener(ResourceIdsPrimary.confirm, view->onKickConfirmClick(view))
                .setHighPriority().publish();
        releasePlayer();
        reportEvent(runtimeRequest, kickCode, event.cid, getCloudIdOrEmpty());
    }

    private void onKickConfirmClick(View view) {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Uses runOnMain, so finish waits for the exit report. The activity is read when this method
     * runs.
     */
    private void finishActivityOnLimit() {
        runOnMain(activity::finish);
    }

    /**
     * Navigation starts right away, while finishing waits for the exit report made by runOnMain.
     */
    private void openGameDetail(String code) {
        finishActivityOnLimit();
        Router.getInstance().build("/game/GameDetailActivity").withString("GAME_CODE", code).navigation(activity);
    }

    private void onLimitDialogCancel(DialogInterface dialog) {
        finishActivityOnLimit();
    }

    /**
     * On the run-out-time push, asks the server how much trial time remains for the current game
     * code. handleRunOutTime chooses the dialog, and a failed request falls back to
     * fetchGameLimit.
     */
    @Subscribe("on_run_out_time_exit")
    public void on(ResponseRunOutTimeQuit event) {
        Logger.debug("NCGHaiMa", "on_run_out_time_exit");
        if (activity == null) {
            return;
        }
        if (runtimeRequest == null) {
            return;
        }

        final String code = runtimeRequest.gameCode;
        new SimpleHttp.GetRequest<TrialGameRemainResp>(ApiUrls.buildUrl("/api/v2/game_time_remain?game_code=%s", code)) {}
                .success(response -> handleRunOutTime(code, response))
                .fail((errCode, errMsg) -> onRunOutTimeFailure(code, errCode, errMsg)).send();
    }

    private void handleRunOutTime(String code, TrialGameRemainResp response) {
        // The demo dialog is used only when the game is time-limited, exactly 0 remains and at
        // least one button was sent. A limit with 0 left but an empty button array falls back to
        // the free-time limit dialog.
        if (response.isLimitTime() && response.getLimitTime() == 0
                && response.getLimitTimeExhaustedButtons() != null && response.getLimitTimeExhaustedButtons().length > 0) {
            GameDemoPlayDialog dialog = new GameDemoPlayDialog(activity, code, response);
            // Closing or cancelling the dialog finishes the activity after the exit report; the
            // download button opens the game detail page.
            dialog.setCloseCallback(() -> finishActivityOnLimit());
            dialog.setDownloadCallback(this::openGameDetail);
            dialog.setOnCancelListener(dialog1 -> this.onLimitDialogCancel(dialog1));
            dialog.show();
        } else {
            fetchGameLimit(code);
        }
    }

    private void onRunOutTimeFailure(String code, int errCode, String errMsg) {
        fetchGameLimit(code);
    }

    /**
     * Fetches the game record and, if it has params, shows a message dialog with their text (empty
     * when null). The dialog's button finishes after the exit report. A failed request is only
     * logged, so the activity stays open.
     */
    public void fetchGameLimit(String code) {
        String url = String.format("/api/v2/games/%s", code);
        new SimpleHttp.GetRequest<FreeGameLimitResponse>(ApiUrls.current.baseUrl + url) {
            {
                errorCallback = (errCode, msg) -> logFailure(errCode, msg);
                successCallback = response -> showLimitDialog(response);
            }

            private static void logFailure(int errCode, String errMsg) {
                Logger.warn("NCGHaiMa", "getHtml failure");
            }

            private void showLimitDialog(FreeGameLimitResponse exist) {
                // The reply can arrive after the activity has closed; no dialog is shown then.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (exist.params != null) {
                    DialogHelper.instance.createMessageDialog(activity, HaimaStrings.freeTimeLimitTitle, exist.params.text == null ? "" : exist.params.text, view -> finishOnClick(view), null).show();
                }
            }

            private void finishOnClick(View view) {
                runOnMain(activity::finish);
            }
        }.send();
    }

    /**
     * Stores the play id watched by queueTimeoutTask. A missing gamePlaying or an empty id keeps
     * the previous value.
     */
    @Subscribe("on game playing id update")
    public void on(UserInfoResponse response) {
        UserInfoResponse.GamePlaying gamePlaying = response.gamePlaying;
        if (gamePlaying == null) {
            return;
        }

        if (!TextUtils.isEmpty(gamePlaying.playId)) {
            gamePlayingId = response.gamePlaying.playId;
        }
    }

    @Override
    public void refresh() {

    }

    /**
     * Uploads at most the one image held by UploadController, which then clears it.
     */
    private void pauseStream() {
        paused = true;
        if (uploadController != null) {
            uploadController.uploadPending();
        }
    }

    /**
     * Marks the game as playing with a PATCH whose body is {"hmy_start_param":{"cid":cid}}. On
     * error it calls itself once with retry false, so each call makes at most two attempts. The
     * reply body is ignored.
     */
    private void reportGamePlaying(RuntimeRequest runtimeRequest, String cid, boolean retry) {
        if (runtimeRequest == null) {
            return;
        }
        String haimaApi = ApiUrls.current.baseUrl + "/api/v2/users/@me/games-playing/" + runtimeRequest.gameCode;
        new SimpleHttp.PatchRequest<SimpleHttp.Response>(haimaApi) {
            {
                try {
                    JSONObject json = new JSONObject();
                    JSONObject param = new JSONObject();
                    param.put("cid", cid);
                    json.put("hmy_start_param", param);
                    requestBody = json.toString();
                } catch (JSONException e) {
                }
                successCallback = (response) -> onResponse(response);
                errorCallback = (errCode, errMsg) -> retryReport(retry, runtimeRequest, cid, errCode, errMsg);
            }

            private void retryReport(boolean retry, RuntimeRequest runtimeRequest, String cid, int errCode,
                                     String errMsg) {
                if (retry) {
                    reportGamePlaying(runtimeRequest, cid, false);
                }
            }

            private static void onResponse(SimpleHttp.Response response) {
            }
        }.send();
    }

    /**
     * Tells the server the game is no longer playing with a DELETE, then runs runnable after the
     * reply on success. A failure with a runnable sends one more DELETE without a runnable and
     * runs the runnable at once; a failure of that second DELETE ends the chain. A null request
     * runs runnable immediately and sends nothing.
     */
    private void reportGameExit(RuntimeRequest runtimeRequest, Runnable runnable) {
        if (runtimeRequest == null) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        String haimaApi = ApiUrls.current.baseUrl + "/api/v2/users/@me/games-playing/" + runtimeRequest.gameCode;
        new SimpleHttp.DeleteRequest<SimpleHttp.Response>(haimaApi) {
            {
                successCallback = (response) -> onRequestSuccess(runnable, response);
                errorCallback = (errCode, errMsg) -> onRequestFailure(runnable, runtimeRequest, errCode, errMsg);
            }

            private static void onRequestSuccess(Runnable runnable, SimpleHttp.Response response) {
                if (runnable != null) {
                    runnable.run();
                }
            }

            private void onRequestFailure(Runnable runnable, RuntimeRequest runtimeRequest, int errCode,
                                          String errMsg) {
                if (runnable != null) {
                    reportGameExit(runtimeRequest, null);
                    runnable.run();
                }
            }
        }.send();
    }

    @Override
    public void setRotation(int deg) {

    }

    /**
     * Resumes the view. Exceptions from the SDK are logged rather than passed to the caller.
     */
    @Override
    public void start() {
        Logger.info("NCGHaiMa", "resume");

        try {
            if (videoView != null) {
                videoView.onResume();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void reset() {

    }

    private void resetPaused() {
        paused = false;
    }

    /**
     * Lifecycle passthroughs; each one logs and swallows exceptions from the view.
     */
    public void startPlayer() {
        try {
            if (videoView != null) {
                videoView.onStart();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.info("NCGHaiMa", "onStart");
    }

    public void stopPlayer() {
        try {
            if (videoView != null) {
                videoView.onStop();
            }
            // Clearing the flag means images compressed after a stop are held as pending until
            // status 102 arrives again.
            resetPaused();
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.info("NCGHaiMa", "onStop");
    }

    public void restartPlayer() {
        try {
            if (videoView != null) {
                // Passes the ticket's playing_time, or Integer.MAX_VALUE when no ticket has been
                // received.
                videoView.onRestart(ticket == null ? Integer.MAX_VALUE : ticket.playing_time);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.info("NCGHaiMa", "onRestart");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // getPlayer creates the UploadController on first use, so this call always has a target.
        getPlayer().onActivityResult(requestCode, resultCode, data);
    }

    // Resets the cloud input timer at most once a minute
    @Override
    public void onUserInput() {
        // lastInputTime starts at 0, so the first input resets the timer once uptime is past 60 s.
        // For example, inputs at 100 s and 130 s reset only at 100 s, and the next reset needs an
        // input after 160 s.
        if (SystemClock.uptimeMillis() - lastInputTime > 60 * 1000L) {
            lastInputTime = SystemClock.uptimeMillis();
            if (videoView != null) {
                videoView.resetInputTimer();
            }
        }
    }

    /**
     * Resets the cloud input timer every time, without onUserInput's once-a-minute limit; the
     * player itself is not released here.
     */
    @Override
    public void release() {
        Logger.debug("NCGHaiMa", "sendEcho");
        if (videoView != null) {
            videoView.resetInputTimer();
        }
    }

    /**
     * Tears down in this order: the view is destroyed, pending latency data is flushed, handler
     * tasks are cleared, the bus registration from attachView is undone, downloads are paused and
     * the input controller is destroyed.
     */
    @Override
    public void destroy() {
        Logger.info("NCGHaiMa", "destroy");

        if (videoView != null) {
            videoView.onDestroy();
        }
        rtcReporter.flush();

        handler.removeCallbacks(reportTask);
        // Clears every callback and message on the handler, which also stops queueTimeoutTask.
        handler.removeCallbacksAndMessages(null);
        EventBuses.globalBus.unregister(this);
        eventRecorder.pauseDownloads();

        if (inputDevice != null) {
            inputDevice.destroy();
        }
    }

    @Override
    public void setMuted(boolean mute) {

    }

    /**
     * Uploads user images to the cloud device: size check, asynchronous compression, then either
     * an immediate upload or one held image waiting for uploadPending. It keeps the compressed
     * copy so it can be deleted when a terminal upload event arrives.
     */
    private final class UploadController extends StatsHost {

        private File pendingFile;
        private File compressedFile;

        @Override
        public void upload(File imageFile) {
            if (videoView == null) {
                return;
            }

            // The limit is 5 * 1024 * 1024 = 5,242,880 bytes, checked on the original file before
            // compression.
            if (imageFile.length() > 5 * 1024 * 1024) {
                EventBuses.globalBus.post(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.FAIL, "上传图片大小请小于5M"));
                return;
            }

            compressAndUpload(imageFile);
        }

        @Override
        public void postEvent(UploadHandler.UploadEvent e) {
            EventBuses.globalBus.post(e);
        }

        private void compressAndUpload(File imageFile) {

            ImageUtils.INSTANCE.compressAsync(imageFile.getAbsolutePath(), (compressedFile ->
                    onCompressed(imageFile, compressedFile)), "up_");
        }

        /**
         * Falls back to the original file when compression returns null. A second image arriving
         * before uploadPending replaces the held one.
         */
        private void onCompressed(File imageFile, File compressedFile) {
            this.compressedFile = compressedFile;
            if (this.compressedFile != null) {
                imageFile = this.compressedFile;
            }
            if (isPaused(SessionServiceImpl.this)) {
                uploadFile(imageFile);
            } else {
                pendingFile = imageFile;
            }
        }

        /**
         * CloudFile takes a directory path ending in the separator plus a name. For example,
         * /a/b/up_1.jpg gives path /a/b/ and name up_1.jpg.
         */
        private void uploadFile(File data) {
            if (videoView == null) {
                return;
            }

            CloudFile file = new CloudFile();
            String path = data.getParent();
            if (path != null) {
                if (!path.endsWith(File.separator)) {
                    path = path + File.separator;
                }
            }
            file.setPath(path);
            file.setName(data.getName());
            Logger.info("NCGHaiMa", "upload:" + file.getPath() + " name:" + file.getName());
            videoView.upload(file);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBuses.globalBus.post(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.UPLOADING));
                }
            });
        }

        @Override
        public void cancel() {
            if (videoView != null) {
                videoView.cancelUpload();
            }
        }

        /**
         * Called on success, failure or cancel events; it removes the compressed copy and forgets
         * it.
         */
        public void deleteCompressedFile() {
            if (compressedFile != null) {
                FileUtils.deleteFile(compressedFile);
                compressedFile = null;
            }
        }

        public void uploadPending() {
            if (pendingFile != null) {
                uploadFile(pendingFile);
                pendingFile = null;
            }
        }
    }

    /**
     * Receives Hmcp player callbacks. Status and scene callbacks are parsed on the UI thread and
     * handed to the session. Messages from the cloud app can open SMS or browser intents locally,
     * start sharing or start a payment, and most other callbacks only log.
     */
    final class PlayerListener implements HmcpPlayerListener {

        private PlayerListener() {
        }

        /**
         * Dispatches by the payload's topPackage: the SMS app opens a local composer, the two
         * browser packages open the URL, and other payloads are routed by ncg_type, with 1 for
         * share and 2 for payment. Each SMS or URL forward is reported. Errors in any branch are
         * logged and the message is dropped.
         */
        @Override
        public void onMessage(Message message) {
            if (message == null) {
                return;
            }
            Logger.info("NCGHaiMa", "onMessage: ", message.payload);
            try {
                JSONObject jsonData = new JSONObject(message.payload);
                String topPackage = jsonData.optString("topPackage");
                if ("com.android.mms".equals(topPackage)) {
                    String sendTo = jsonData.optString("sendTo");
                    String smsContent = jsonData.optString("smsContent");
                    // optString yields the text "null" for a JSON null value. It is treated as
                    // empty, so sendSmsSafely skips an empty number.
                    if ("null".equals(sendTo)) {
                        sendTo = "";
                    }
                    if ("null".equals(smsContent)) {
                        smsContent = "";
                    }

                    sendSmsSafely(sendTo, smsContent);

                    HashMap<String, Object> data = new HashMap<>();
                    data.put("sendTo", sendTo);
                    data.put("smsContent", smsContent);
                    ApplicationHolder.getReportService().reportEvent("haima_sms", data);
                } else if ("com.android.browser".equals(topPackage) || "org.chromium.webview_shell".equals(topPackage)) {
                    String toUrl = jsonData.optString("toUrl");
                    openUrlSafely(toUrl);

                    HashMap<String, Object> data = new HashMap<>();
                    data.put("toUrl", toUrl);
                    ApplicationHolder.getReportService().reportEvent("haima_url", data);
                } else {
                    int type = jsonData.optInt("ncg_type");
                    if (type == 1) {
                        // The data field carries Base64-encoded JSON; a missing or undecodable
                        // field means no share.
                        JSONObject msg = Base64Codec.decodeJsonField(jsonData, "data");
                        String share = msg == null ? null : msg.toString();
                        Logger.debug("NCGHaiMa", "share params:" + share);
                        if (TextUtils.isEmpty(share)) {
                            return;
                        }

                        // The forwarder keeps the original message, so the share result can be
                        // answered with its mid.
                        ApplicationHolder.getShareService().performShare(activity, share, new PlatformMessageForwarder(this, message));
                    } else if (type == 2) {
                        payAbility.handlePay(jsonData, message.mid, activity, runtimeRequest, videoView);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        /**
         * Answers a share request with a reply that names the request's mid. The reply carries the
         * channel, the parsed code and the error as Base64-encoded JSON and is sent with the
         * PAY_TYPE message type.
         */
        private void replyShare(Message message, ShareResult result) {
            int code = ShareHelper.INSTANCE.parseShareResult(result.result);

            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("ncg_type", 1);
                jsonData.put("reply_mid", message.mid);

                JSONObject data = new JSONObject();
                data.put("channel", result.channel);
                data.put("code", code);
                data.put("error", result.error);
                jsonData.put("data", Base64Codec.base64Encode(data.toString()));

                String payLoad = jsonData.toString();
                Logger.debug("NCGHaiMa", "share send payload:" + payLoad);
                if (videoView != null) {
                    videoView.sendMessage(payLoad, MessageType.PAY_TYPE, (resultCode, msgId) -> Logger.debug("NCGHaiMa", "share send result:" + resultCode + " mid:" + msgId));
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        /**
         * Called by the SDK with a JSON string. status defaults to 0 and data to empty when
         * missing, and parsing and handling run on the UI thread.
         */
        @Override
        public void HmcpPlayerStatusCallback(String s) {
            Logger.info("NCGHaiMa", "HmcpPlayerStatusCallback: ", s);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject(s);
                        int status = result.optInt(StatusCallbackUtil.STATUS);
                        String data = result.optString(StatusCallbackUtil.DATA);
                        onPlayerStatusCallback(status, data);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            });
        }

        @Override
        public void onNetworkChanged(NetWorkState netWorkState) {
            Logger.info("NCGHaiMa", "onNetworkChanged: ", netWorkState);
        }

        @Override
        public void onSuccess() {
            Logger.info("NCGHaiMa", "onSuccess", this);
        }

        @Override
        public void onPlayerError(String code, String msg) {
            Logger.info("NCGHaiMa", "onPlayerError", code, msg);
            // Joins code and msg without a separator as the report text.
            reportEvent(runtimeRequest, 29051, code + msg, getCloudIdOrEmpty());
        }

        /**
         * Every SDK error shows the generic notice with 29054, which is also the report code.
         */
        @Override
        public void onError(ErrorType errorType, String msg) {
            final String message = String.format(Locale.US, "非常抱歉，游戏开小差了，请尝试重新打开游戏或将问题反馈给我们【%d】", 29054);
            showErrorDialog(message);
            reportEvent(runtimeRequest, 29054, errorType + msg, getCloudIdOrEmpty());
        }

        @Override
        public void onExitQueue() {
            Logger.info("NCGHaiMa", "onExitQueue");
        }

        @Override
        public void onInterceptIntent(String s) {
            Logger.info("NCGHaiMa", "onInterceptIntent", s);
        }

        @Override
        public void onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status) {
            Logger.debug("NCGHaiMa", "onCloudPlayerKeyboardStatusChanged: " + status);
        }

        @Override
        public void onCloudDeviceStatus(String deviceStatus) {
            Logger.debug("NCGHaiMa", "onCloudDeviceStatus: " + deviceStatus);
            // The recorder gets the current request before each status, so its reports carry it.
            if (runtimeRequest != null) {
                eventRecorder.setRuntimeRequest(runtimeRequest);
            }
            eventRecorder.handleMessage(deviceStatus);
        }

        @Override
        public void onAccProxyConnectStateChange(int status) {
            Logger.info("NCGHaiMa", "onAccProxyConnectStateChange " + status);
        }

        @Override
        public void onPlayStatus(int playStatus, long waitingCount, String waitingTime) {
        }

        @Override
        public void onInputMessage(String s) {
            Logger.info("NCGHaiMa", "onInputMessage", s);
        }

        @Override
        public void onSceneChanged(String s) {
            Logger.info("NCGHaiMa", "onSceneChanged: ", s);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = new JSONObject(s);
                        String sceneAction = data.optString("sceneId");
                        onPlayCommand(sceneAction);
                    } catch (Exception e) {
                        Logger.error("NCGHaiMa", e);
                    }
                }
            });
        }

        @Override
        public void onInputDevice(int type, int status) {
            Logger.info("NCGHaiMa", "onInputDevice", type, status);
        }

        @Override
        public void onSwitchConnectionCallback(int netType, int fecRatio) {
            Logger.info("NCGHaiMa", "onSwitchConnectionCallback ", netType + ", " + fecRatio);
        }

        private void openUrlSafely(String url) {
            // Needs an activity and a non-empty URL; the intent is started on the UI thread.
            if (activity == null || TextUtils.isEmpty(url)) {
                return;
            }
            runOnUiThread(()-> openUrl(url));
        }

        private void openUrl(String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Only http and https are opened. Any other scheme, including a null scheme for a bare
            // string, is copied to the clipboard instead, and a failed launch also falls back to
            // copying.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                copyUrl(url);
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                copyUrl(url);
            }
        }

        private void copyUrl(String url) {
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText("", url);
            if (cmb == null) {
                return;
            }
            cmb.setPrimaryClip(data);
            ToastUtils.showToastText("链接内容已复制到粘贴版");
        }

        private void sendSmsSafely(String phone, String content) {
            // A number is required; empty content still opens the composer.
            if (activity == null || TextUtils.isEmpty(phone)) {
                return;
            }
            runOnUiThread(()-> sendSms(phone, content));
        }

        private void sendSms(String phone, String content) {
            try {
                // smsto: with the number opens a composer. If starting it throws, the recipient
                // and text are copied to the clipboard as "to:" and "sms:" lines.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                intent.putExtra("sms_body", content);

                if (activity != null) {
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                Logger.error(e);
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    return;
                }
                clipboard.setPrimaryClip(ClipData.newPlainText("", "to:" + phone + "\n" + "sms:" + content));
                ToastUtils.showToastText("短信内容已复制到粘贴版");
            }
        }

        @Override
        public void onPermissionNotGranted(String permission) {
            Logger.warn("NCGHaiMa", "onPermissionNotGranted", permission);
            // Only the camera permission is handled; other permissions are just logged.
            if (Manifest.permission.CAMERA.equals(permission)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestCameraPermission();
                    }
                });
            }
        }

        /**
         * Passes a rationale callback and a result callback. The result reaches the view either
         * way, with a toast when it is denied.
         */
        private void requestCameraPermission() {
            ServiceLocator.getService(GameRegistry.class).registerGame(Manifest.permission.CAMERA, (result) -> showCameraPermissionDialog(result),
                    result -> onCameraPermissionResult(result), activity);
        }

        private void onCameraPermissionResult(RoomController controller) {
            if (!controller.isReady()) {
                ToastUtils.showIconToastRes(HaimaStrings.cameraPermissionDenied);
            }
            if (videoView != null) {
                videoView.handlePermissionResult(Manifest.permission.CAMERA, controller.isReady());
            }
        }

        private void showCameraPermissionDialog(final ConfirmResult result) {
            // Without an activity no dialog can be shown, so the request continues as if allowed.
            if (activity == null) {
                result.resolve(Boolean.TRUE);
                return;
            }

            DialogHelper.instance.createConfirmDialog(activity, HaimaStrings.cameraPermissionTitle, HaimaStrings.cameraPermissionMessage, (view)->onPermissionAllow(result, view),
                    (view)->onPermissionDeny(result, view)).show();
        }

        private static void onPermissionAllow(ConfirmResult result, View view) {
            result.resolve(Boolean.TRUE);
        }

        private static void onPermissionDeny(ConfirmResult result, View view) {
            result.reject(null);
        }

        /**
         * Static entry point, so code holding a PlayerListener can route a share result back to
         * replyShare.
         */
        public static void sendShareReply(PlayerListener listener, Message message, ShareResult result) {
            listener.replyShare(message, result);
        }
    }

    /**
     * Returns a new NeverCutOutResolutionHandler on each call.
     */
    @Override
    public com.netease.android.cloudgame.gaming.core.ResolutionController getInputState() {
        return new com.netease.android.cloudgame.gaming.core.ResolutionController.NeverCutOutResolutionHandler();
    }

    /**
     * Not supported here; this always throws, and so does getMediaInfo.
     */
    @Override
    public KeyMappingController getDecoder() {
        throw new IllegalArgumentException("not support getKeyMapping");
    }

    /**
     * Created once and reused until destroy releases it.
     */
    @Override
    public GameInputHandler getRenderState() {
        if (inputDevice == null) {
            inputDevice = new AutoHideController(false);
        }
        return inputDevice;
    }

    @Override
    public InputDeviceHub getMediaInfo() {
        throw new IllegalArgumentException("not support getDevice");
    }

    /**
     * Applies the requested quality type using the manager's resolution list. It is skipped until
     * both manager and view exist, and failures are logged.
     */
    @Override
    public void addSocketListener(String type, WebSocketManager.ResponseCallback listener) {
        if (hmcpManager != null && videoView != null) {
            try {
                reporter.applyRequestedQuality(hmcpManager.getResolutionDatas(), type, listener);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public IRtcReporter getReporter() {
        return rtcReporter;
    }

    @Override
    public GamingSettingsManager getStats() {
        return new GamingSettingsManager();
    }

    @Override
    public RuntimeRequest getRequest() {
        return runtimeRequest;
    }

    /**
     * Lazily creates the single UploadController. Until then, pauseStream and upload events find
     * null and do nothing.
     */
    @Override
    public StatsHost getPlayer() {
        if (uploadController == null) {
            uploadController = new UploadController();
        }
        return uploadController;
    }

    /**
     * No socket is used for this session; callers get null.
     */
    @Override
    public WebSocketManager getWebSocket() {
        return null;
    }

    /**
     * The value is ignored; this pauses the video view.
     */
    @Override
    public void setBitrate(int i) {
        try {
            if (videoView != null) {
                videoView.onPause();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.info("NCGHaiMa", "pause");
    }

    /**
     * Tells the cloud side which share and payment types the app supports, as Base64-encoded JSON;
     * it is skipped without a view.
     */
    private void sendConfigInfo() {
        if (videoView == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("share_ability", ShareHelper.INSTANCE.getShareAbility());
            json.put("pay_ability", payAbility.getSupportedPayTypes());

            String configInfo = json.toString();
            Logger.debug("NCGHaiMa", "config info:" + configInfo);
            videoView.setConfigInfo(Base64Codec.base64Encode(configInfo));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Continues startup once fetchTicket delivers on the main thread. The loading prompt is shown
     * and the ticket stored before validation, so restartPlayer can read even an invalid ticket. A
     * null or invalid ticket, or a missing or finishing activity or view, shows the init-failure
     * notice and reports 29052 with the message and an empty cid.
     */
    private void onTicketReceived(RuntimeRequest runtimeRequest, Ticket ticket, String msg) {
        EventBuses.globalBus.post(new LoadingPromptHandler.LoadingOptions(true));
        this.ticket = ticket;

        if (ticket == null || ticket.isInValidTicket() || activity == null
                || videoView == null || activity.isFinishing()) {
            Logger.info("NCGHaiMa", "start param error");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInitFailedDialog();
                }
            });
            reportEvent(this.runtimeRequest, 29052, msg, "");
            return;
        }

        // User info and config are sent and both listeners attached before the manager is obtained
        // and init begins.
        videoView.setUserInfo(this.ticket.userInfo);
        sendConfigInfo();

        videoView.setHmcpPlayerListener(playerListener);
        videoView.setCloudOperationListener(operationListener);

        hmcpManager = HmcpManager.getInstance();

        CustomizeSettingsConfig.instance.refreshAll();

        // Init continues in HmcpInitCallback, which starts playback with this ticket on success.
        HmcpInitializer.getInstance().init(ticket.access_key_id, ticket.channel_id, activity,
                new HmcpInitCallback(this, runtimeRequest, ticket));
    }

    private void showInitFailedDialog() {
        new NoticeView.NoticeBuilder("设备初始化失败[29052]")
                .setPrimaryTextResWithListener(ResourceIdsPrimary.confirm, view->onInitFailedConfirmClick(view))
                .setHighPriority().publish();
    }

    private void onInitFailedConfirmClick(View view) {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Starts a session for runtimeRequest: stores it and requests the ticket, returning true at
     * once whatever the outcome. attachView must have run first, because onTicketReceived fails
     * without an activity and a view.
     */
    @Override
    public boolean canSwitch(RuntimeRequest runtimeRequest) {
        Logger.info("NCGHaiMa", "start", runtimeRequest);
        this.runtimeRequest = runtimeRequest;
        fetchTicket(handler, runtimeRequest, (ticket, msg) -> onTicketReceived(runtimeRequest, ticket, msg));
        return true;
    }

    /**
     * Reports the game exit before running runnable and does not switch threads itself. runnable
     * therefore runs on the thread of the HTTP callbacks, or on the caller's thread when there is
     * no request.
     */
    @Override
    public void runOnMain(Runnable runnable) {
        reportGameExit(runtimeRequest, runnable);
    }

    @Override
    public void setMatrix(Matrix matrix) {
        RunningContextDefaults.setMatrix(this, matrix);
    }

    @Override
    public void sendSignal(Object... objects) {

    }

    @Override
    public void setDisableCodecs(List list) {
        RunningContextDefaults.setDisableCodecs(this, list);
    }

    @Override
    public boolean isRunning() {
        return RunningContextDefaults.isRunning(this);
    }

    @Override
    public void setVideoSink(RtcClient client) {

    }

    @Override
    public void postTask(Runnable runnable) {
        RunningContextDefaults.postTask(this, runnable);
    }

    /**
     * Fixed scale of 1; getSize returns null.
     */
    @Override
    public float getScale() {
        return 1;
    }

    @Override
    public void flush() {

    }

    @Override
    public void sendEvent(Object... objects) {

    }

    @Override
    public Point getSize() {
        return null;
    }

    public final void attachView(HmcpVideoView view, Activity activity) {
        this.videoView = view;
        this.activity = activity;

        reporter.setVideoView(view);
        eventRecorder.bind(videoView, activity);
        HmcpRecordHandler.INSTANCE.setVideoView(videoView);

        EventBuses.globalBus.register(this);
    }

    /**
     * Deletes the compressed copy on success, failure or cancel; an UPLOADING event keeps it.
     */
    @Subscribe("on upload event")
    public void on(UploadHandler.UploadEvent event) {
        if (event.status == UploadHandler.UploadStatus.SUCCESS
                || event.status == UploadHandler.UploadStatus.FAIL
                || event.status == UploadHandler.UploadStatus.CANCEL) {
            if (uploadController != null) {
                uploadController.deleteCompressedFile();
            }
        }
    }

    /**
     * Turns SDK upload and download outcomes into bus events and toasts on the UI thread. Download
     * errors, finishes and stops call eventRecorder.resumeDownloads before telling the user. For
     * uploads, both onSuccess and onFinish post a SUCCESS event.
     */
    private final class CloudOperationListener2 implements CloudOperationListener {

        @Override
        public void onError(CloudOperation operation, String message) {
            Logger.warn("NCGHaiMa", "CloudOperation:" + operation + " onError:" + message);
            if (operation == CloudOperation.UPLOAD) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUploadFail(message);
                    }
                });
                return;
            }
            if (operation == CloudOperation.DOWNLOAD) {
                eventRecorder.resumeDownloads();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDownloadFail();
                    }
                });
            }
        }

        private void onUploadFail(String message) {
            EventBuses.globalBus.post(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.FAIL, parseUploadError(message)));
        }

        private static void showDownloadFail() {
            ToastUtils.showIconToastRes(HaimaStrings.downloadFailed);
        }

        @Override
        public void onFinish(CloudOperation operation) {
            Logger.debug("NCGHaiMa", "CloudOperation:" + operation + " onFinish");
            if (operation == CloudOperation.UPLOAD) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUploadFinished();
                    }
                });
            } else if (operation == CloudOperation.DOWNLOAD) {
                eventRecorder.resumeDownloads();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDownloadSucceeded();
                    }
                });
            }
        }

        private static void onUploadFinished() {
            EventBuses.globalBus.post(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.SUCCESS));
        }

        private static void showDownloadSucceeded() {
            ToastUtils.showToastRes(HaimaStrings.downloadSucceeded);
        }

        @Override
        public void onSuccess(CloudOperation operation, CloudFile cloudFile) {
            Logger.debug("NCGHaiMa", "CloudOperation:" + operation + " onSuccess");
            if (operation == CloudOperation.UPLOAD) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyUploadSuccess();
                    }
                });
            }
        }

        private static void notifyUploadSuccess() {
            EventBuses.globalBus.post(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.SUCCESS));
        }

        @Override
        public void onStop(CloudOperation operation, String message) {
            Logger.warn("NCGHaiMa", "CloudOperation:" + operation + " onStop:" + message);
            if (operation == CloudOperation.UPLOAD) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUploadStopped(message);
                    }
                });
                return;
            }
            if (operation == CloudOperation.DOWNLOAD) {
                eventRecorder.resumeDownloads();
                // Exceeding the download limit is reported and shown as its own notice instead of
                // the generic failure toast.
                if (message.contains("Download limit was exceeded")) {
                    ApplicationHolder.getReportService().reportEvent("screenshot_limit", null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showScreenshotLimit();
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDownloadFailToast();
                    }
                });
            }
        }

        private void onUploadStopped(String message) {
            EventBuses.globalBus.post(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.FAIL, parseUploadError(message)));
        }

        private static void onDismissClick(View view) {
        }

        private static void showDownloadFailToast() {
            ToastUtils.showIconToastRes(HaimaStrings.downloadFailed);
        }

        /**
         * Maps the SDK's JSON error message to user text by substring; {"message":"File count
         * limit was exceeded"} gives the count-exceeded string. Empty input, non-JSON, an empty
         * message or any other text gives null, and the FAIL event then carries no text.
         */
        private String parseUploadError(String host) {
            if (TextUtils.isEmpty(host)) {
                return null;
            }

            try {
                JSONObject json = new JSONObject(host);
                String errorMsg = json.optString("message");
                if (!TextUtils.isEmpty(errorMsg)) {
                    if (errorMsg.contains("文件不存在")) {
                        return "文件不存在";
                    }

                    if (errorMsg.contains("文件类型不支持")) {
                        return ExtFunctionsKt.getStringRes(HaimaStrings.uploadFileTypeUnsupported);
                    }

                    if (errorMsg.contains("文件大小超限")) {
                        return ExtFunctionsKt.getStringRes(HaimaStrings.uploadFileTooLarge);
                    }

                    if (errorMsg.contains("File count limit was exceeded")) {
                        return ExtFunctionsKt.getStringRes(HaimaStrings.uploadFileCountExceeded);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        private static void onUploadCancelled() {
            EventBuses.globalBus.post(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.CANCEL));
        }

        @Override
        public void onCancel(CloudOperation operation) {
            Logger.warn("NCGHaiMa", "CloudOperation:" + operation + " onCancel");
            if (operation == CloudOperation.UPLOAD) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUploadCancelled();
                    }
                });
            }
        }

        private static void showScreenshotLimit() {
            new NoticeView.NoticeBuilder(HaimaStrings.screenshotLimitMessage)
                    .setPrimaryTextResWithListener(HaimaStrings.screenshotLimitConfirm, view->onDismissClick(view))
                    .setHighPriority().publish();
        }
    }

    /**
     * Static accessors used by HmcpInitCallback and other classes in this package to reach private
     * state.
     */
    static boolean isPaused(SessionServiceImpl session) {
        return session.paused;
    }

    static String getCloudIdStatic(SessionServiceImpl session) {
        return session.getCloudIdOrEmpty();
    }

    static void reportEventStatic(SessionServiceImpl session, RuntimeRequest runtimeRequest, int code, String msg, String cid) {
        session.reportEvent(runtimeRequest, code, msg, cid);
    }

    static void onPlayerStatusStatic(SessionServiceImpl session, int code, String msg) {
        session.onPlayerStatusCallback(code, msg);
    }

    static void onPlayCommandStatic(SessionServiceImpl session, String command) {
        session.onPlayCommand(command);
    }

    static void showErrorDialogStatic(SessionServiceImpl session, String message) {
        session.showErrorDialog(message);
    }

    static void checkPlayIdAndRun(SessionServiceImpl session, RuntimeRequest runtimeRequest, String playId, String cid, Runnable action) {
        session.checkPlayIdFree(runtimeRequest, playId, cid, action);
    }

    static void runOnUiStatic(SessionServiceImpl session, Runnable action) {
        session.runOnUiThread(action);
    }

    static void reportGamePlayingStatic(SessionServiceImpl session, RuntimeRequest runtimeRequest, String cid, boolean retry) {
        session.reportGamePlaying(runtimeRequest, cid, retry);
    }

    static void reportGameExitStatic(SessionServiceImpl session, RuntimeRequest runtimeRequest, Runnable onComplete) {
        session.reportGameExit(runtimeRequest, onComplete);
    }

    static HmcpManager getHmcpManager(SessionServiceImpl session) {
        return session.hmcpManager;
    }

    static HmcpVideoView getVideoView(SessionServiceImpl session) {
        return session.videoView;
    }

    static Activity getActivity(SessionServiceImpl session) {
        return session.activity;
    }

    static RuntimeRequest getRuntimeRequest(SessionServiceImpl session) {
        return session.runtimeRequest;
    }

    static HaimaCloudStatusHandler getEventRecorder(SessionServiceImpl session) {
        return session.eventRecorder;
    }

    static Handler getHandler(SessionServiceImpl session) {
        return session.handler;
    }

    static Runnable getReportTask(SessionServiceImpl session) {
        return session.reportTask;
    }

    static int getApiRetryTimes(SessionServiceImpl session) {
        return session.apiRetryTimes;
    }

    static Runnable getQueueTimeoutTask(SessionServiceImpl session) {
        return session.queueTimeoutTask;
    }

    static String getGamePlayingId(SessionServiceImpl session) {
        return session.gamePlayingId;
    }

    static RtcDelayReporter getRtcDelayReporter(SessionServiceImpl session) {
        return session.rtcReporter;
    }

    /**
     * Overwrites the shared counter that onTicketFailure compares against 2; setting 0 allows two
     * more resends.
     */
    static void setApiRetryTimes(SessionServiceImpl session, int times) {
        session.apiRetryTimes = times;
    }

    static PaymentHandler getPayAbility(SessionServiceImpl session) {
        return session.payAbility;
    }

    /**
     * ticket is null on any failure. msg is the raw response body on success and an error text
     * otherwise.
     */
    private interface TicketCallback {
        void onResult(Ticket ticket, String msg);
    }

}

/*
 * Runs one mobile cloud-gaming session by tying a signaling WebSocket, an RTC video client, a
 * data-channel input link and several UI event buses together. canSwitch stores a ready request,
 * creates the socket and asks for a resolution; sizeListener turns that into an auth size and
 * starts the socket. onOpened then schedules sendAuth, and a ResultData reply enters
 * onResultConnected, which starts quality reporting. An OfferData is answered through the RTC
 * client, and ICE state changes drive retries. Shared state (request, webSocket, rtcClient,
 * authSent, connected) is mostly touched on the main thread, through mainHandler posts.
 */
package com.netease.android.cloudgame.gaming.core;

import android.app.Activity;
import com.netease.android.cloudgame.network.ApiUrls;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.Input.AutoHideController;
import com.netease.android.cloudgame.gaming.Input.InputHelper;
import com.netease.android.cloudgame.gaming.core.codec.DecodeDegradeHandler;
import com.netease.android.cloudgame.gaming.idle.UserIdleHandler;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuHandler;
import com.netease.android.cloudgame.gaming.view.notify.LoadingPromptHandler;
import com.netease.android.cloudgame.gaming.view.notify.NoticeView;
import com.netease.android.cloudgame.gaming.view.notify.TipView;
import com.netease.android.cloudgame.gaming.ws.data.AnswerData;
import com.netease.android.cloudgame.gaming.ws.data.CloseData;
import com.netease.android.cloudgame.gaming.ws.data.Data;
import com.netease.android.cloudgame.gaming.ws.data.ErrorData;
import com.netease.android.cloudgame.gaming.ws.data.MobileAuthData;
import com.netease.android.cloudgame.gaming.ws.data.OfferData;
import com.netease.android.cloudgame.gaming.ws.data.QualityData;
import com.netease.android.cloudgame.gaming.ws.data.ResultData;
import com.netease.android.cloudgame.gaming.ws.data.ServerInputData;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.utils.VersionUtils;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.ScreenUtils;
import com.netease.android.cloudgame.utils.ViewUtils;

import app.resources.GameStrings;

import app.keymapping.KeyMappingController;

import app.report.ReportServiceHolder;

import app.gameevent.ReleaseEvent;

import app.gameview.RtcClient;
import app.gameview.RtcClientApi;

import stats.EventStats;
import stats.StatsHost;

import app.websocket.WebSocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

import app.device.CustomizeSettings;
import app.device.CustomizeSettingsConfig;

import app.contract.GameLauncher;

import app.res2.ServiceLocator;

import app.activityresult.ApplicationHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mobile gaming runtime: signaling, RTC, input, and UI events
 */
public final class MobileRunningContextImpl implements GameSession, RtcClientApi.StateListener, WebSocketManager.MessageListener {
    private static final String TAG = "MobileRunningContextImpl";

    /**
     * Started after a successful auth and again whenever the loading prompt is hidden; stopped on
     * retry, restartStream and destroy.
     */
    private final RtcQualityReporter rtcReporter = new RtcQualityReporter();
    /**
     * Replaced by canSwitch and by releaseControl; many entry points return early while it is
     * null.
     */
    private RuntimeRequest request;
    private final InputDeviceHub commands = new InputDeviceHub();
    private final GamingSettingsManager clientState = new GamingSettingsManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EventStats stats = new EventStats();
    /**
     * Reset on each socket open and set by sendAuth; while true, sizeListener ignores resolution
     * callbacks, so the auth size stays fixed after auth is sent.
     */
    private boolean authSent;
    private final DecodeDegradeHandler decodeDegradeHandler = new DecodeDegradeHandler(this);

    /**
     * Cleared when auth is sent and set only by a ResultData auth reply; isRunning returns it.
     */
    private boolean connected;

    // WebSocket manager instance
    WebSocketManager webSocket;

    private RtcClient rtcClient;

    private UserIdleHandler idleHandler;

    /**
     * Scheduled by setBitrate and cancelled by start, so a paused session is torn down only if it
     * is not resumed in time.
     */
    private final Runnable disconnectTask = this::onDisconnect;
    private final ResolutionController.LayoutResolutionHandler videoSize = new ResolutionController.LayoutResolutionHandler();
    private AutoHideController inputManager;
    /**
     * Queued 2000 ms after ICE reports DISCONNECTED; any later ICE state change, and restartStream, cancel
     * it.
     */
    private final Runnable retryTask = this::onRetry;
    /**
     * Single slot filled by postTask; it is run on every successful auth, not only the first.
     */
    private Runnable onConnected;

    /**
     * Either "30" or "high", chosen in onOpened, sent in the auth data and compared with "30" in
     * onResolution.
     */
    private String gameFps = "30";

    /**
     * Only commands whose cmd starts with "0" get through; all others are dropped.
     */
    private void onServerInput(ServerInputData inputData) {
        if (inputData.getCmd().startsWith(String.valueOf(0))) {
            dispatchServerInput(inputData);
        }
    }

    /**
     * Input disconnect shows the loading prompt, input connect hides it and re-attaches this
     * session to InputHelper, and anything else is posted on the bus as-is.
     */
    private void dispatchServerInput(ServerInputData inputData) {
        if (inputData.isInputDisconnect()) {
            EventBuses.globalBus.post(new LoadingPromptHandler.LoadingOptions(true));
        } else if (inputData.isInputConnect()) {
            EventBuses.globalBus.post(new LoadingPromptHandler.LoadingOptions(false));
            InputHelper.attachSession(this);
        } else {
            EventBuses.globalBus.post(inputData);
        }
    }


    /**
     * Exit button of the give-up dialog: stops the RTC client, then finishes the Activity that
     * owns the clicked view, if one is found.
     */
    private void onExitClick(View v) {
        if (rtcClient != null) {
            rtcClient.stop();
        }
        final Activity activity = ViewUtils.getActivity(v);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Reconnect button of the give-up dialog forces a fresh liveness check on the socket.
     */
    private void onReconnectClick(View v) {
        if (webSocket != null) {
            webSocket.checkAlive(true);
        }
    }

    /**
     * Builds a high-priority notice whose confirm button reconnects and whose other button exits.
     */
    private void showGiveUpDialog() {
        String message = ApplicationHolder.getContext().getString(GameStrings.socket_give_up_message);
        String okTxt = ApplicationHolder.getContext().getString(GameStrings.socket_give_up_confirm);
        EventBuses.globalBus.post(new NoticeView.NoticeBuilder(
                ApplicationHolder.getContext().getString(GameStrings.socket_give_up_title),
                message, "", okTxt, this::onReconnectClick, this::onExitClick)
                .setHighPriority());
    }

    /**
     * Nulls webSocket so later calls skip it, and removeCallbacksAndMessages(null) drops every
     * pending main-thread task, including queued retry and disconnect runnables.
     */
    @Override
    public final void destroy() {
        decodeDegradeHandler.release();
        if (webSocket != null) {
            webSocket.destroy();
            webSocket = null;
        }
        if (rtcClient != null) {
            rtcClient.onDestroy();
        }
        rtcSession.destroy();
        mainHandler.removeCallbacksAndMessages(null);
        rtcReporter.stop();
        if (idleHandler != null) {
            idleHandler.destroy();
        }
        if (inputManager != null) {
            inputManager.destroy();
        }
    }

    /**
     * Registers this object for RTC state changes and the degrade handler for decode results, then
     * applies the current scaled size as an aspect ratio, e.g. 1280x720 gives "1280:720"; nothing
     * is set while no scaled size exists.
     */
    @Override
    public final void setVideoSink(RtcClient client) {
        rtcClient = client;
        client.setStateListener(this);
        client.setDecodeCallback(decodeDegradeHandler);
        Point videoSize = this.videoSize.getSettings().getScaledSize();
        if (videoSize != null) {
            client.setRatio(String.format("%s:%s", videoSize.x, videoSize.y));
        }
        CustomizeSettingsConfig.instance.refreshAll();
        CustomizeSettings.INSTANCE.loadMobileTouch();
        CustomizeSettings.INSTANCE.refreshGroupSettings("generic_config");
    }

    /**
     * Empty calls are ignored; otherwise the joined args are sent over the data channel 16 ms
     * later on the main thread, unlike sendEvent, which sends at once.
     */
    @Override
    public final void sendSignal(Object... args) {
        if (args.length == 0) {
            return;
        }
        mainHandler.postDelayed(() -> logArgs(args), 16L);
    }

    /**
     * Does nothing until a request exists; otherwise it stores the list and restarts the stream
     * through restartStream.
     */
    @Override
    public void setDisableCodecs(List<String> disableCodecs) {
        if (request == null) {
            return;
        }
        request.disableCodecs = disableCodecs;
        restartStream();
    }

    /**
     * The response body is not used; only the optional callback runs.
     */
    private static void invokeCallback(Runnable runnable, SimpleHttp.Response response) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * With a callback present, release is tried once more with a null callback, so a second
     * failure ends here, and the callback runs whether or not that retry succeeds.
     */
    private void onReleaseFailed(Runnable runnable, RuntimeRequest request, int code, String message) {
        if (runnable != null) {
            releaseControl(request, null);
            runnable.run();
        }
    }

    /**
     * Stores the request as current, then picks the endpoint: a DELETE on the games-playing entry
     * for the request's game code when isPlayingMyGame, otherwise the live-room release_control
     * request.
     */
    private void releaseControl(RuntimeRequest request, final Runnable runnable) {
        this.request = request;
        SimpleHttp.ResponseCallback<SimpleHttp.Response> responseResponseCallback = response -> invokeCallback(runnable, response);
        SimpleHttp.ErrorCallback releaseErrorCallback = (rc, msg) -> onReleaseFailed(runnable, request, rc, msg);
        if (request.isPlayingMyGame()) {
            final String url = ApiUrls.current.baseUrl + "/api/v2/users/@me/games-playing/" + this.request.gameCode;
            new SimpleHttp.DeleteRequest<SimpleHttp.Response>(url) {
                {
                    successCallback = responseResponseCallback;
                    errorCallback = releaseErrorCallback;
                }
            }.send();
        } else {
            final String url = ApiUrls.current.baseUrl + "/api/v2/live-room/@me/op/release_control";
            new SimpleHttp.Request<SimpleHttp.Response>(url) {
                {
                    successCallback = responseResponseCallback;
                    errorCallback = releaseErrorCallback;
                }
            }.send();
        }
    }

    /**
     * Nothing is sent without a request. The high mode is chosen only when the preference is on
     * and the device supports 60 fps at the request's width by height; auth is then sent in a
     * later main-thread task.
     */
    @Override
    public final void onOpened(final WebSocketManager wsManager) {
        TimeKeeping.markStage("gw_socket_open");
        if (request != null) {
            authSent = false;
            boolean isHigh = MobileMenuHandler.MobileGamingPrefs.isHighFpsEnabled(ApplicationHolder.getContext());
            if (isHigh) {
                isHigh = DevicesUtils.isSupportFps(request.width, request.height, 60);
                Logger.info(TAG, "is exist support 60fps:" + isHigh);
            }
            gameFps = isHigh ? "high" : "30";
            mainHandler.post(() -> sendAuth(wsManager));
        }
    }

    @Override
    public final IRtcReporter getReporter() {
        return rtcReporter;
    }

    @Override
    public final RuntimeRequest getRequest() {
        return request;
    }

    /**
     * Unpauses the socket and cancels a disconnect queued by setBitrate before checking that the
     * connection is alive.
     */
    @Override
    public final void start() {
        if (webSocket != null) {
            webSocket.setPaused(false);
        }
        mainHandler.removeCallbacks(disconnectTask);
        if (webSocket != null) {
            webSocket.checkAlive(false);
        }
    }

    /**
     * Quits the socket, then releases control; the task runs from the release callbacks after the
     * HTTP request succeeds or its retry is sent. With no request, the task is not run at all.
     */
    @Override
    public final void runOnMain(Runnable task) {
        if (webSocket != null) {
            webSocket.quit();
        }
        if (request != null) {
            releaseControl(request, task);
        }

        if (idleHandler != null) {
            idleHandler.pause();
        }
    }

    @Override
    public void onUserInput() {
        if (idleHandler != null) {
            idleHandler.resume();
        }
    }

    /**
     * Pauses the socket and restarts the disconnect timer on each call, e.g. setBitrate(60000)
     * tears the session down 60 s later unless start is called first.
     */
    @Override
    public final void setBitrate(int delayMs) {
        if (webSocket != null) {
            webSocket.setPaused(true);
        }

        mainHandler.removeCallbacks(disconnectTask);
        mainHandler.postDelayed(disconnectTask, delayMs);
    }

    /**
     * Shows the loading prompt with both the stats and retry flags set.
     */
    @Override
    public final void onConnecting() {
        postStatusNotify(true, true, true);
    }

    /**
     * The dialog is shown on the main thread, since this callback can come from the socket side.
     */
    @Override
    public final void onRetryExhausted() {
        Logger.info(TAG, "onSocketGiveUp");
        mainHandler.post(this::showGiveUpDialog);
    }

    /**
     * Offers without a valid payload or arriving before an RTC client is set are ignored. The
     * answer goes back through the manager that delivered the offer, and initDataChannel's result
     * becomes the reporter's paused flag on the main thread. Close stops socket and RTC before
     * posting the data on the bus. Other data types are ignored.
     */
    @Override
    public final void onData(WebSocketManager manager, Data data, String message) {
        if (data instanceof OfferData) {
            final OfferData offer = (OfferData) data;
            TimeKeeping.markStage("gw_got_offer");
            if (!offer.isValid() || rtcClient == null) {
                return;
            }
            final boolean paused = rtcSession.initDataChannel(rtcClient);
            rtcClient.handleOffer(offer.sdp, offer.option, sdp -> sendAnswer(manager, sdp));
            rtcReporter.setOfferIp(offer.getOfferIp());
            rtcReporter.setRtcSession(offer.getRtcSession());
            mainHandler.post(() -> setRtcPaused(paused));
        } else if (data instanceof CloseData) {
            if (webSocket != null) {
                webSocket.stop();
            }
            if (rtcClient != null) {
                rtcClient.stop();
            }
            mainHandler.post(() -> postCloseEvent(data));
        } else if (data instanceof ErrorData) {
            mainHandler.post(() -> postErrorEvent(data));
        } else if (data instanceof ServerInputData) {
            mainHandler.post(() -> handleServerInput(data));
        }
    }

    private void setRtcPaused(boolean paused) {
        rtcReporter.setPaused(paused);
    }

    private static void postCloseEvent(Data data) {
        EventBuses.globalBus.post(data);
    }

    private static void postErrorEvent(Data data) {
        EventBuses.globalBus.post(data);
    }

    private void handleServerInput(Data data) {
        dispatchServerInput((ServerInputData) data);
    }

    private static void sendAnswer(WebSocketManager webSocket, String sdp) {
        AnswerData data = new AnswerData(sdp);
        TimeKeeping.markStage("gw_send_answer");
        webSocket.send(data);
    }

    /**
     * Relies on request being non-null, which onOpened checks before posting this. The reply is
     * routed to onAuthResult.
     */
    private void sendAuth(WebSocketManager webSocket) {
        MobileAuthData data = request.getMobileAuth(gameFps);
        Logger.info(TAG, "auth data:" + data);
        authSent = true;
        connected = false;
        webSocket.sendWithCallback(data, false, this::onAuthResult);
    }

    /**
     * Arguments are joined with single spaces, e.g. ("tap", 3, 5) becomes "tap 3 5", and sent as
     * input over the data channel.
     */
    private void logArgs(Object[] args) {
        String log = TextUtils.join(" ", args);
        writeLog(log);
    }

    @Override
    public final void sendEvent(Object... args) {
        if (args.length == 0) {
            return;
        }
        logArgs(args);
    }

    /**
     * No-op without a socket; otherwise sends a QualityData for cmd and routes its reply to the
     * callback.
     */
    @Override
    public final void addSocketListener(String cmd, WebSocketManager.ResponseCallback callback) {
        if (webSocket != null) {
            webSocket.sendWithCallback(new QualityData(cmd), true, callback);
        }
    }

    private void postStreamStatus(boolean visible) {
        postStatusNotify(visible, false, false);
    }

    /**
     * Always hops to the main thread, because the prompt and the reporter are driven from there.
     */
    private void postStatusNotify(boolean loading, boolean stats, boolean retry) {
        mainHandler.post(() -> postStatus(loading, stats, retry));
    }

    /**
     * The body carries device info plus the app version name under both appVersion and userAgent,
     * and a codecs list filled by substring checks, e.g. a codec entry "h264,hevc" yields
     * ["hevc","h264"]. A JSONException leaves the body partly filled, and the response handlers do
     * nothing.
     */
    private void reportPlayingGame(String gameCode) {
        ReportServiceHolder.Companion.getInstance().userV2("device_info", null);

        Map<String, String> info = DevicesUtils.getDeviceInfo();
        JSONObject deviceInfo = new JSONObject(info);
        JSONObject body = new JSONObject();
        try {
            String version = VersionUtils.getVersionName();
            deviceInfo.put("appVersion", version);
            deviceInfo.put("userAgent", version);

            JSONArray codecs = new JSONArray();
            String physical = info.get("codec");
            if (physical != null && physical.contains("hevc")) {
                codecs.put("hevc");
            }
            if (physical != null && physical.contains("h264")) {
                codecs.put("h264");
            }
            deviceInfo.put("codecs", codecs);
            body.put("device_info", deviceInfo);
        } catch (JSONException ignored) {
        }

        final String url = ApiUrls.current.baseUrl + "/api/v2/users/@me/games-playing/" + gameCode;

        Logger.info(url, body.toString());
        SimpleHttp.Request<SimpleHttp.Response> r = new SimpleHttp.Request<SimpleHttp.Response>(url) {
            {
                this.requestBody = body.toString();
                this.errorCallback = (code, error) -> onError(code, error);
                this.successCallback = model -> onSuccess(model);
            }

            private static void onError(int code, String error) {

            }

            private static void onSuccess(SimpleHttp.Response model) {

            }
        };

        r.send();
    }

    /**
     * Every log line travels as input over the data channel, not to a local log.
     */
    private void writeLog(final String log) {
        rtcSession.sendInput(log);
    }

    /**
     * Scales the diagonal in pixels so that 1280x720 (diagonal about 1468.6) maps to about 240.
     */
    private float calcDpi(int x, int y) {
        return (float) (Math.sqrt(x * x + y * y) / 1468.6 * 240);
    }

    /**
     * Prefers the layout size and falls back to the physical screen size; returns null when
     * neither has positive sides.
     */
    private Float getScreenDpi(Context context) {
        Float deviceDpi = null;
        Point screenSize = videoSize.getSettings().layoutSize;
        if (screenSize != null && screenSize.x > 0 && screenSize.y > 0) {
            deviceDpi = calcDpi(screenSize.x, screenSize.y);
        }
        if (deviceDpi == null) {
            screenSize = ScreenUtils.getScreenSize(context);
            if (screenSize.x > 0 && screenSize.y > 0) {
                deviceDpi = calcDpi(screenSize.x, screenSize.y);
            }
        }
        return deviceDpi;
    }

    /**
     * Takes the dpi of the auth size and scales it by local short side over auth short side, e.g.
     * auth 1280x720 (about 240) shown on a 1080-pixel short side gives 240 * 1080 / 720 = 360.
     * Null when there is no auth size or no positive local side.
     */
    private Float getAuthDpi(Context context) {
        Point authSize = videoSize.getSettings().getScaledSize(); //auth size
        if (authSize != null && authSize.x > 0 && authSize.y > 0) {
            int authShort = Math.min(authSize.x, authSize.y);
            int localShort = 0;
            Point screenSize = videoSize.getSettings().layoutSize;
            if (screenSize != null && screenSize.x > 0 && screenSize.y > 0) {
                localShort = Math.min(screenSize.x, screenSize.y);
            }
            if (localShort == 0) {
                screenSize = ScreenUtils.getScreenSize(context);
                localShort = ExtFunctionsKt.minPointValue(screenSize);
            }
            if (localShort <= 0) {
                return null;
            }
            return calcDpi(authSize.x, authSize.y) * localShort / authShort;
        }
        return null;
    }

    /**
     * Replies other than ErrorData or ResultData are ignored.
     */
    private void onAuthResult(Data data) {
        if (data instanceof ErrorData) {
            mainHandler.post(() -> postErrorData(data));
        } else if (data instanceof ResultData) {
            mainHandler.post(() -> onResultConnected(data));
        }
    }

    private static void postErrorData(Data d) {
        EventBuses.globalBus.post(d);
    }

    /**
     * Queued on the reporter by onResultConnected; hides the loading prompt and starts the
     * data-channel heartbeat.
     */
    private void onFirstFrame() {
        Logger.info(TAG, "rtc first frame callback");
        TimeKeeping.markStage("rtc_first_frame");
        postStreamStatus(false);
        rtcSession.maybeStartHeartBeat();
    }

    /**
     * Posts SocketConnectedEvent with true when the device does not allow this codec at cx by cy,
     * along with whether the 30 fps mode is in use, then lets the degrade handler judge the same
     * stats.
     */
    private void onResolution(int cx, int cy, String codec, String stats) {
        final boolean allow = DevicesUtils.isResolutionAllowed(codec, cx, cy);
        final boolean lowFps = "30".equals(gameFps);
        Logger.debug(TAG, "rtc resolution", cx, cy, codec, allow, gameFps);
        if (!allow) {
            EventBuses.globalBus.post(new MobileMenuHandler.SocketConnectedEvent(true, lowFps));
        } else {
            EventBuses.globalBus.post(new MobileMenuHandler.SocketConnectedEvent(false, lowFps));
        }
        decodeDegradeHandler.onResolution(cx, cy, codec, stats);
    }

    /**
     * Assumes request is set, since its game code is read. The first-frame task and stats listener
     * are set before the reporter starts, and the connect report (code 1999) carries region fields
     * only while a request exists.
     */
    private void onResultConnected(Data data) {
        TimeKeeping.markStage("gw_connected");
        connected = true;
        InputHelper.attachSession(this);
        rtcReporter.setPendingTask(this::onFirstFrame);
        if (onConnected != null) {
            onConnected.run();
        }
        rtcReporter.setStatsListener(this::onResolution);
        rtcReporter.setClientIp(((ResultData) data).info);
        rtcReporter.start(request, rtcClient);
        reportPlayingGame(request.gameCode);

        Map<String, String> params = new HashMap<>();
        if (getRequest() != null) {
            params.put("region", getRequest().region);
            params.put("region_name", getRequest().regionName);
        }
        ApplicationHolder.getReportService().report(1999, params);
    }


    /**
     * Hiding the prompt also dismisses any tip and starts the reporter.
     */
    private void postStatus(boolean loading, boolean stats, boolean retry) {
        EventBuses.globalBus.post(new LoadingPromptHandler.LoadingOptions(loading, stats, retry));
        if (!loading) {
            TipView.postDismissEvent();
        }
        if (!loading) {
            rtcReporter.start(request, rtcClient);
        }
    }

    /**
     * Run by the setBitrate timer: stops socket and RTC, then posts a ReleaseEvent.
     */
    private void onDisconnect() {
        if (webSocket != null) {
            webSocket.stop();
        }
        if (rtcClient != null) {
            rtcClient.stop();
        }
        EventBuses.globalBus.post(new ReleaseEvent());
    }

    /**
     * Shows loading, stops the reporter and forces a socket liveness check.
     */
    private void onRetry() {
        postStreamStatus(true);
        rtcReporter.stop();
        if (webSocket != null) {
            webSocket.checkAlive(true);
        }
    }

    @Override
    public final void onStateChanged(String state, String desc) {
        onStateError(state, desc, "");
    }

    /**
     * Only IceConnectionState is acted on. DISCONNECTED waits 2000 ms before retrying and returns
     * early, so the final removeCallbacks does not cancel that retry; every other state reaches it
     * and cancels any pending retry. FAILED and INITFAILED retry at once, and INITFAILED also
     * reports code 1006 with the error text.
     */
    @Override
    public final void onStateError(String state, String desc, String err) {
        Logger.debug(TAG, "onRTCStatusChange", state, desc, err);
        if ("IceConnectionState".equals(state)) {
            if ("CLOSED".equals(desc)) {
                mainHandler.post(rtcReporter::resetLastSnapshot);
                rtcSession.stopDataChannelThread();
            } else if ("DISCONNECTED".equals(desc)) {
                mainHandler.postDelayed(retryTask, 2000);
                rtcSession.stopDataChannelThread();
                return;
            } else if ("FAILED".equals(desc)) {
                retryTask.run();
                rtcSession.stopDataChannelThread();
            } else if ("INITFAILED".equals(desc)) {
                retryTask.run();
                Map<String, String> params = new HashMap<>();
                params.put("errmsg", err);
                if (getRequest() != null) {
                    params.put("region", getRequest().region);
                    params.put("region_name", getRequest().regionName);
                }
                ApplicationHolder.getReportService().report(1006, params);
            } else if ("CONNECTED".equals(desc)) {
                TimeKeeping.markStage("rtc_connected");
                if (rtcClient != null) {
                    rtcClient.setHideOnClose(true);
                }
            }
        }
        mainHandler.removeCallbacks(retryTask);
    }

    // Sends input strings over the data channel and hands server input back to the main thread.
    private final InputChannelManager rtcSession = new InputChannelManager(this, data -> MobileRunningContextImpl.this.postInputTask(data));

    /**
     * Data-channel input arrives off the main thread; it is handled on the main thread, where
     * onServerInput filters it.
     */
    private void postInputTask(ServerInputData data) {
        mainHandler.post(() -> onServerInput(data));
    }

    /**
     * Set up by canSwitch, which creates webSocket before requesting a resolution. After auth is
     * sent, late callbacks are ignored.
     */
    private final ResolutionController.ResolutionCallback sizeListener = new ResolutionController.ResolutionCallback() {


        @Override
        public void onResolution(int resolution, int width) {
            if (request == null) {
                return;
            }

            Logger.debugFormat(TAG, "has send auth: %s", authSent);
            if (authSent) {
                return;
            }
            // Ratio log: a width of 1920 with resolution 1080 prints 0.5625; a non-positive
            // divisor is replaced by 1.
            Point size = videoSize.getSettings().computeScaledSize(request.height, resolution, width);
            Logger.debug(TAG,
                    "lastWidth",
                    request.lastWidth,
                    "requestHeight",
                    request.height,
                    "got size",
                    resolution,
                    width, resolution * 1.0 / (width <= 0 ? 1 : width),
                    "resize",
                    size.x,
                    size.y, size.x * 1.0 / (size.y <= 0 ? 1 : size.y));
            // Reads the scaled size back from the settings after the computation and passes it to
            // the RTC client as a ratio.
            Point videoSize = MobileRunningContextImpl.this.videoSize.getSettings().getScaledSize();
            if (videoSize != null && rtcClient != null) {
                rtcClient.setRatio(String.format("%s:%s", videoSize.x, videoSize.y));
            }
            request.authWidth = size.x;
            request.authHeight = size.y;
            // Starting only when not started keeps repeated callbacks before auth from reopening
            // the socket.
            if (!webSocket.isStarted()) {
                webSocket.start(request.socketUrl, request.encrypt, MobileRunningContextImpl.this);
            }
        }
    };

    @Override
    public WebSocketManager getWebSocket() {
        return webSocket;
    }

    /**
     * Replaces any earlier task; only the latest one runs on auth success.
     */
    @Override
    public void postTask(Runnable task) {
        onConnected = task;
    }

    /**
     * A new controller is returned on every call.
     */
    @Override
    public KeyMappingController getDecoder() {
        return new KeyMappingController();
    }

    @Override
    public boolean isRunning() {
        return connected;
    }

    @Override
    public final void setMuted(boolean muted) {

    }

    @Override
    public void refresh() {

    }

    /**
     * Delegates to RunningContextDefaults, whose setMatrix does nothing.
     */
    @Override
    public void setMatrix(Matrix matrix) {
        RunningContextDefaults.setMatrix(this, matrix);
    }

    @Override
    public StatsHost getPlayer() {
        return stats;
    }

    /**
     * Created lazily once, reused afterwards and destroyed in destroy.
     */
    @Override
    public GameInputHandler getRenderState() {
        if (inputManager == null) {
            inputManager = new AutoHideController(true);
        }
        return inputManager;
    }

    /**
     * Null or not-ready requests return false without changing state. A previous valid auth size
     * is carried over when the new request lacks one. The layout comes from width for another game
     * or lastWidth when switching from another client, and the resolution request then drives
     * socket start through sizeListener.
     */
    @Override
    public final boolean canSwitch(RuntimeRequest request) {
        if (request != null && request.isReady()) {
            Logger.info(TAG, "start, isOtherGame:" + request.isOtherGame
                    + ", isSwitchFromOtherClient:" + request.isSwitchFromOtherClient());

            if (this.request != null
                    && this.request.hasValidAuthSize()
                    && !request.hasValidAuthSize()
            ) {
                Logger.debug(TAG, "apply old valid auth size", request.authWidth + "x" + request.authHeight, this.request.authWidth + "x" + this.request.authHeight);
                request.authWidth = this.request.authWidth;
                request.authHeight = this.request.authHeight;
            }
            this.request = request;
            if (webSocket == null) {
                webSocket = new WebSocketManager(false);
            }

            if (request.isOtherGame) {
                getInputState().setLayout(request.width, request.height);
            } else if (request.isSwitchFromOtherClient()) {
                getInputState().setLayout(request.lastWidth, request.height);
            }
            getInputState().requestResolution(sizeListener);
            if (idleHandler == null) {
                idleHandler = new UserIdleHandler();
            }
            idleHandler.start(this.request.gameCode, true);
            decodeDegradeHandler.start();
            return true;
        }
        return false;
    }

    /**
     * Cancels a pending retry first, so an ICE retry does not follow this manual restart, then
     * shows loading and restarts the socket with a forced liveness check.
     */
    @Override
    public void restartStream() {
        mainHandler.removeCallbacks(retryTask);
        postStreamStatus(true);
        rtcReporter.stop();
        if (webSocket != null) {
            webSocket.restart();
            webSocket.checkAlive(true);
        }
    }

    /**
     * Reports a game event for the current game code with null extras; no-op without a request.
     */
    @Override
    public void pause() {
        Logger.info(TAG, "haltStream");
        if (request == null) {
            return;
        }
        ServiceLocator.INSTANCE.getService(GameLauncher.class).reportGameEvent(request.gameCode, null, null);
    }

    /**
     * Turns off the hide-on-close flag that an ICE CONNECTED state turns on.
     */
    @Override
    public void reset() {
        Logger.info(TAG, "disableClearImage");
        if (rtcClient != null) {
            rtcClient.setHideOnClose(false);
        }
    }

    /**
     * Sends an echo stamped with the current time in milliseconds.
     */
    @Override
    public void release() {
        Logger.info(TAG, "sendEcho");
        InputHelper.sendEcho(this, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * The value becomes the reporter's target fps.
     */
    @Override
    public void setRotation(int fps) {
        rtcReporter.setTargetFps(fps);
    }

    /**
     * Same path as restartStream.
     */
    @Override
    public void flush() {
        Logger.info(TAG, "resumeStream");
        restartStream();
    }

    @Override
    public ResolutionController getInputState() {
        return videoSize;
    }

    /**
     * Auth dpi is preferred and screen dpi is the fallback, divided by the device densityDpi, e.g.
     * 360 / 480 = 0.75. Returns 1 with no RTC client or context, or when neither dpi can be found.
     */
    @Override
    public float getScale() {
        float scale = 1f;
        if (rtcClient != null && rtcClient.getContext() != null) {
            Context context = rtcClient.getContext();
            Float deviceDpi = getAuthDpi(context); //auth dpi
            Logger.info(TAG, "dpi from auth:" + deviceDpi);
            if (deviceDpi == null) {
                deviceDpi = getScreenDpi(context); //screen dpi
                Logger.info(TAG, "dpi from screen:" + deviceDpi);
            }
            if (deviceDpi == null) {
                Logger.warn(TAG, "can not get scale dpi");
                return 1;
            }
            Logger.info(TAG, "scale dpi:" + deviceDpi + " local:" + context.getResources().getDisplayMetrics().densityDpi);
            scale = deviceDpi / context.getResources().getDisplayMetrics().densityDpi;
        }
        return scale;
    }

    /**
     * Null until an RTC client has been set.
     */
    @Override
    public Point getSize() {
        return rtcClient == null ? null : rtcClient.getRenderSize();
    }

    @Override
    public GamingSettingsManager getStats() {
        return clientState;
    }

    @Override
    public final InputDeviceHub getMediaInfo() {
        return commands;
    }
}

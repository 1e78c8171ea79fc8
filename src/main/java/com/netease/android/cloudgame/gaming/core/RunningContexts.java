/*
 * Creates game session objects, finds the one attached to an Android context, and implements the
 * main session, which links a signalling web socket to an RTC client. canSwitch stores a ready
 * request and asks the resolution controller for a size before it opens the socket. onOpened then
 * sends the auth message, a ResultData reply marks the session connected, and an OfferData message
 * goes to the RTC client, whose answer returns over the same socket. RTC state callbacks schedule
 * or cancel reconnects, and server input, close and error messages are posted to the global event
 * bus on the main thread. Outgoing events are joined into timestamped text and sent through the
 * input channel manager.
 */
package com.netease.android.cloudgame.gaming.core;

import android.content.Context;
import com.netease.android.cloudgame.network.ApiUrls;
import android.content.ContextWrapper;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.Input.AutoHideController;
import com.netease.android.cloudgame.gaming.core.codec.DecodeDegradeHandler;
import com.netease.android.cloudgame.gaming.idle.UserIdleHandler;
import com.netease.android.cloudgame.gaming.view.menu.MenuHandler;
import com.netease.android.cloudgame.gaming.view.notify.NoticeView;
import com.netease.android.cloudgame.gaming.view.notify.LoadingPromptHandler;
import com.netease.android.cloudgame.gaming.view.notify.TipView;
import com.netease.android.cloudgame.gaming.ws.data.AnswerData;
import com.netease.android.cloudgame.gaming.ws.data.CloseData;
import com.netease.android.cloudgame.gaming.ws.data.Data;
import com.netease.android.cloudgame.gaming.ws.data.ErrorData;
import com.netease.android.cloudgame.gaming.ws.data.OfferData;
import com.netease.android.cloudgame.gaming.ws.data.QualityData;
import com.netease.android.cloudgame.gaming.ws.data.ResultData;
import com.netease.android.cloudgame.gaming.ws.data.ServerInputData;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.utils.VersionUtils;

import app.resources.ResourceIdsPrimary;
import app.report.ReportServiceHolder;
import app.activityresult.ApplicationHolder;
import app.device.CustomizeSettings;
import app.device.CustomizeSettingsConfig;
import app.gameview.RtcClient;
import app.gameview.RtcClientApi;
import app.keymapping.KeyMappingController;
import com.netease.android.cloudgame.gaming.core.GamingSettingsManager;
import app.websocket.WebSocketManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stats.StatsHost;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RunningContexts {

    /**
     * Each call builds a fresh RunningContextImpl and caches nothing, so the caller must keep the
     * instance it gets.
     */
    public static GameSession createRunningContext() {
        return new RunningContextImpl();
    }

    public static GameSession createSecondaryRunningContext() {
        return new MobileRunningContextImpl();
    }

    /**
     * Checks the context itself and then only its direct base context for a
     * RunningContextProvider. A provider wrapped two levels deep is not found, and the call throws
     * IllegalArgumentException.
     */
    public static GameSession getRunningContext(Context context) {
        if (context instanceof RunningContextProvider) {
            return ((RunningContextProvider) context).get();
        }
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof RunningContextProvider) {
                return ((RunningContextProvider) baseContext).get();
            }
        }
        throw new IllegalArgumentException("context must impl IRuntime");
    }

    /**
     * Callbacks from the socket and RTC layers are often re-posted to mainHandler, so connected,
     * event bus posts and the reporter are mostly touched on the main looper.
     */
    public static final class RunningContextImpl implements GameSession, RtcClientApi.StateListener,
            WebSocketManager.MessageListener {

        /**
         * Carries the timestamped event strings and the data channel, and gets postInputData as
         * its callback for server input.
         */
        private final InputChannelManager rtcSession;
        private final Runnable stopRunnable;
        private final Runnable reconnectRunnable;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final ResolutionController codecController = new ResolutionController.NeverCutOutResolutionHandler();
        private final RtcQualityReporter rtcReporter = new RtcQualityReporter();// 用于上报rtc质量
        private final InputDeviceHub inputState = new InputDeviceHub();
        private final GamingSettingsManager fileCache = new GamingSettingsManager();
        private final KeyMappingController statsCollector = new KeyMappingController();
        private final DecodeDegradeHandler decodeDegradeHandler = new DecodeDegradeHandler(this);

        /**
         * Null until canSwitch creates it and again after destroy. Every caller here checks for
         * null first.
         */
        WebSocketManager webSocket;

        private RtcClient rtcClient;
        private AutoHideController inputHandler;
        private UserIdleHandler idleHandler;

        private Runnable readyCallback;

        /**
         * Set by canSwitch and releaseControl and never set back to null here. Many paths skip
         * work while it is still null.
         */
        private RuntimeRequest request;
        /**
         * Sent in the auth message and used as the reporter's target fps. It stays 30 until
         * setVideoSink reads the preference or setRotation changes it.
         */
        private int frameRate = 30;// rtc帧率
        private boolean requestSent = false;// whether the remote index was sent since the last refresh
        /**
         * Null means the mute state is unknown, so the first setMuted after construction or
         * refresh always reports.
         */
        private Boolean micState = null;
        /**
         * Set true on the auth reply in onConnected, and reset to false each time the socket opens
         * again.
         */
        private boolean connected;// 是否运行中

        private RunningContextImpl() {
            // Kept as fields because Handler.removeCallbacks matches by instance; a new method
            // reference built at each call would never cancel the one already posted.
            stopRunnable = this::stopRtc;
            reconnectRunnable = this::reconnectRtc;
            rtcSession = new InputChannelManager(this, this::postInputData);
        }

        @Override
        public final void setVideoSink(RtcClient rtcClient) {
            this.rtcClient = rtcClient;
            rtcClient.setStateListener(this);
            this.rtcClient.setDecodeCallback(decodeDegradeHandler);
            // get preferred fps
            frameRate = MenuHandler.GamingPrefs.isHighFps(ApplicationHolder.getContext()) ? 60 : 30;
            rtcReporter.setTargetFps(frameRate);
            CustomizeSettingsConfig.INSTANCE.refreshAll();
            CustomizeSettings.INSTANCE.loadPreventTouchGameCode();
            CustomizeSettings.INSTANCE.refreshGroupSettings("generic_config");
        }

        @Override
        public float getScale() {
            return 1;
        }

        @Override
        public void setMatrix(Matrix matrix) {
            if (rtcClient != null) rtcClient.setTransform(matrix);
        }

        @Override
        public void flush() {

        }

        @Override
        public KeyMappingController getDecoder() {
            return statsCollector;
        }

        @Override
        public GamingSettingsManager getStats() {
            return fileCache;
        }

        @Override
        public StatsHost getPlayer() {
            return null;
        }

        @Override
        public GameInputHandler getRenderState() {
            // Created lazily on the first call and reused after that; destroy releases it only if
            // it was made.
            if (inputHandler == null) {
                inputHandler = new AutoHideController(false);
            }
            return inputHandler;
        }

        @Override
        public final InputDeviceHub getMediaInfo() {
            return inputState;
        }

        @Override
        public void reset() {

        }

        @Override
        public void release() {

        }

        @Override
        public Point getSize() {
            return null;
        }

        @Override
        public void onUserInput() {

        }

        @Override
        public void pause() {
            if (idleHandler != null) {
                idleHandler.pause();
            }
        }

        @Override
        public final void setMuted(boolean mute) {
            //禁止重复上报
            if(micState == null || !micState.equals(mute)){
                // For example, setMuted(true) twice sends "131 1 <millis>" and posts
                // BooleanEvent(true) once; the second call changes nothing.
                sendEvent(131, mute ? 1 : 0);
                micState = mute;
                EventBuses.globalBus.post(new BooleanEvent(micState));
            }
            // The remote index goes out once per refresh cycle, on the first setMuted call,
            // whether or not the mute state changed.
            if (!requestSent) {
                sendRemoteIndex();
                requestSent = true;
            }
        }

        @Override
        public final void start() {
            if (webSocket != null) {
                webSocket.setPaused(false);
            }
            // Cancels a stop scheduled by setBitrate, so a start within that delay keeps the
            // socket and RTC client alive.
            mainHandler.removeCallbacks(stopRunnable);
            if (webSocket != null) webSocket.checkAlive(false);
        }

        @Override
        public void refresh() {
            // Clearing both makes the next setMuted resend the mute state and the remote index.
            micState = null;
            requestSent = false;
        }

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
            // Drops every pending main-thread post, including a scheduled stopRtc or reconnect, so
            // none can run against the released objects.
            mainHandler.removeCallbacksAndMessages(null);
            rtcReporter.stop();
            if (idleHandler != null) {
                idleHandler.destroy();
            }
            if (inputHandler != null) {
                inputHandler.destroy();
            }
        }

        @Override
        public final void runOnMain(Runnable stop) {
            // The stop callback runs only through releaseControl, so with no request it is never
            // called.
            if (webSocket != null) {
                webSocket.quit();
            }
            if (request != null) {
                releaseControl(request, stop);
            }
            if (idleHandler != null) {
                idleHandler.stop();
            }
        }

        @Override
        public void restartStream() {
            // Cancels a pending delayed reconnect so it cannot fire on top of this restart.
            mainHandler.removeCallbacks(reconnectRunnable);
            notifyRunState(true);
            rtcReporter.stop();
            if (webSocket != null) {
                webSocket.restart();
                webSocket.checkAlive(true);
            }
        }

        @Override
        public void postTask(Runnable task) {
            // Only one callback is kept and a later call replaces it; onConnected runs it on every
            // successful connection, not just the first.
            this.readyCallback = task;
        }

        @Override
        public final IRtcReporter getReporter() {
            return rtcReporter;
        }

        @Override
        public final boolean canSwitch(RuntimeRequest request) {
            // A null or not-ready request leaves every field unchanged and returns false.
            if (request != null && request.isReady()) {
                this.request = request;
                // The socket is reused across calls; a new one is made only when none exists, for
                // example after destroy.
                if (webSocket == null) webSocket = new WebSocketManager(true);

                // the socket is opened once the resolution is known
                getInputState().requestResolution((width, height) -> connectSocket(width, height));
                if (idleHandler == null) {
                    idleHandler = new UserIdleHandler();
                }
                // Idle tracking restarts with the new game code on every successful switch.
                idleHandler.start(this.request.gameCode, false);
                decodeDegradeHandler.start();
                return true;
            } else {
                Logger.info("RunningContextImpl", "start, request is not ready");
                return false;
            }
        }

        @Override
        public boolean isRunning() {
            return connected;
        }

        @Override
        public final RuntimeRequest getRequest() {
            return request;
        }

        @Override
        public final void addSocketListener(String type,
                                            WebSocketManager.ResponseCallback listener) {
            // Does nothing before canSwitch or after destroy, and the listener is then never
            // called.
            if (webSocket == null) return;
            webSocket.sendWithCallback(new QualityData(type), true, listener);
        }

        @Override
        public final void onOpened(WebSocketManager manager) {
            TimeKeeping.markStage("gw_socket_open");
            if (request != null) {
                // Both resetConnected and any later onConnected go through mainHandler in post
                // order, so the reset cannot overwrite the true set by the reply to this auth.
                mainHandler.post(this::resetConnected);
                // No auth is sent when there is no request, so no reply and no connection follow.
                manager.sendWithCallback(request.getAuth(frameRate), false,
                        data -> onSocketData(data));
            }
        }

        private void resetConnected() {
            connected = false;
        }

        private void onSocketData(Data data) {
            // The two checks are independent, and a reply of any other type is ignored.
            if (data instanceof ErrorData) {
                mainHandler.post(() -> postResultError(data));
            }
            if (data instanceof ResultData) {
                mainHandler.post(() -> onConnected(data));
            }
        }

        private void onConnected(Data data) {
            TimeKeeping.markStage("gw_connected");
            // dispatchRunState is only posted here, so hiding the loading prompt, starting the
            // reporter and sending the remote index happen after this method returns.
            notifyRunState(false);
            connected = true;
            rtcReporter.setPendingTask(this::onFirstFrame);
            // RTC errors seen by the reporter are forwarded to decodeDegradeHandler through
            // reportRtcError.
            rtcReporter.setStatsListener((code, subCode, message, source) -> {
                reportRtcError(code, subCode, message, source);
            });
            if (readyCallback != null) readyCallback.run();
            rtcReporter.setClientIp(((ResultData) data).info);
            // report game playing
            reportGamePlaying(request.gameCode);
            HashMap<String, String> extra = new HashMap<>();
            if (getRequest() != null) {
                extra.put("region", getRequest().region);
                extra.put("region_name", getRequest().regionName);
            }
            // The extra map holds region fields only when a request is present; it is sent with
            // report code 1999.
            ApplicationHolder.getReportService().report(1999, extra);
        }

        private void onFirstFrame() {
            Logger.info("RunningContextImpl", "rtc first frame callback");
            TimeKeeping.markStage("rtc_first_frame");
            // The heartbeat is started only once the first frame arrives, not when the socket
            // connects.
            rtcSession.maybeStartHeartBeat();
        }

        @Override
        public final void onConnecting() {
            mainHandler.post(rtcReporter::stop);
            // Posts the loading state as running with canceled true, unlike notifyRunState, which
            // passes false.
            postRunState(true, true);
        }

        @Override
        public final void onRetryExhausted() {
            mainHandler.post(this::onRtcDisconnect);
        }

        @Override
        public final void onData(WebSocketManager socket, Data data, String str) {
            if (data instanceof OfferData) {
                OfferData from = (OfferData) data;
                TimeKeeping.markStage("gw_got_offer");
                // An invalid offer, or one that arrives before setVideoSink, is dropped with no
                // answer sent.
                if (!from.isValid() || rtcClient == null) return;
                // The microphone is requested only when the request is for the user's own game and
                // the offer supports it.
                final boolean withMic = request != null && request.isPlayingMyGame() && from.supportMic();
                final boolean running = rtcSession.initDataChannel(rtcClient);
                rtcClient.receiveOffer(from.sdp, from.option, withMic, sdp -> {
                    // The answer goes back on the socket that delivered the offer, which is passed
                    // in, rather than the field.
                    sendAnswer(socket, sdp);
                });
                rtcReporter.setOfferIp(from.getOfferIp());
                rtcReporter.setRtcSession(from.getRtcSession());
                // Passes the initDataChannel result to setAudioEnabled on the main thread, which
                // hands it on to reporter.setPaused.
                mainHandler.post(() -> setAudioEnabled(running));
            } else if (data instanceof CloseData) {
                // Stops both the socket and the RTC client at once on the calling thread; only the
                // CloseData post waits for the main thread.
                if (webSocket != null) webSocket.stop();
                if (rtcClient != null) rtcClient.stop();
                mainHandler.post(() -> postCloseEvent(data));
            } else if (data instanceof ErrorData) {
                mainHandler.post(() -> postErrorEvent(data));
            } else if (data instanceof ServerInputData) {
                mainHandler.post(() -> handleInputEvent(data));
            }
        }

        @Override
        public void setDisableCodecs(List<String> disabled) {
            if (request == null) {
                return;
            }
            request.disableCodecs = disabled;
            // A null request ignores the list. Otherwise the list is stored and restartStream quits and
            // rechecks the socket.
            restartStream();
        }

        @Override
        public final void setBitrate(int b) {
            if (webSocket != null) {
                webSocket.setPaused(true);
            }
            mainHandler.removeCallbacks(stopRunnable);
            // The value b is a delay in milliseconds before stopRtc. For example, setBitrate(3000)
            // with no later start stops the socket and RTC client after 3 s; a second call
            // restarts the delay.
            mainHandler.postDelayed(stopRunnable, b);
        }

        private void setAudioEnabled(boolean running) {
            rtcReporter.setPaused(running);
        }

        @Override
        public void setRotation(int degree) {
            // degree is used as a frame rate. For example, with frameRate 30, setRotation(60)
            // stores 60 and calls checkAlive(true); a second setRotation(60) only updates the
            // reporter.
            rtcReporter.setTargetFps(degree);
            if (frameRate != degree) {
                frameRate = degree;
                if (webSocket != null) webSocket.checkAlive(true);
            }
        }

        @Override
        public ResolutionController getInputState() {
            return codecController;
        }

        private void postInputData(ServerInputData data) {
            // Channel input is filtered on the main thread by handleInputCommand, unlike socket
            // input, which goes through handleInputEvent.
            mainHandler.post(() -> handleInputCommand(data));
        }

        @Override
        public final void onStateChanged(String prevStatus, String curStatus) {
            // Passes prevStatus as the type and curStatus as the code with an empty message, so
            // only calls whose prevStatus is "IceConnectionState" act.
            onStateError(prevStatus, curStatus, "");
        }

        @Override
        public final void onStateError(String type, String errCode, String errMsg) {
            Logger.info("RunningContextImpl", "onRTCStatusChange", type, errCode, errMsg);
            // Other types are only logged. For every ICE code except DISCONNECTED, including
            // unknown ones, a pending reconnect is cancelled at the end; for example, DISCONNECTED
            // schedules a reconnect in 2000 ms, and CONNECTED within that window cancels it.
            if ("IceConnectionState".equals(type)) {
                if ("CLOSED".equals(errCode)) {
                    mainHandler.post(rtcReporter::resetLastSnapshot);
                    rtcSession.stopDataChannelThread();
                } else if ("DISCONNECTED".equals(errCode)) {
                    // the delayed reconnect must stay scheduled
                    mainHandler.postDelayed(reconnectRunnable, 2000);
                    rtcSession.stopDataChannelThread();
                    return;
                } else if ("FAILED".equals(errCode)) {
                    // FAILED and INITFAILED reconnect at once on the calling thread instead of
                    // through the handler.
                    reconnectRunnable.run();
                    rtcSession.stopDataChannelThread();
                } else if ("INITFAILED".equals(errCode)) {
                    reconnectRunnable.run();
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("errmsg", errMsg);
                    if (getRequest() != null) {
                        extra.put("region", getRequest().region);
                        extra.put("region_name", getRequest().regionName);
                    }
                    // INITFAILED also reports code 1006 with the error message and region fields,
                    // and unlike CLOSED, DISCONNECTED and FAILED, it leaves the data channel
                    // thread running.
                    ApplicationHolder.getReportService().report(1006, extra);
                } else if ("CONNECTED".equals(errCode)) {
                    TimeKeeping.markStage("rtc_connected");
                }
                mainHandler.removeCallbacks(reconnectRunnable);
            }
        }

        @Override
        public final void sendEvent(Object... data) {
            if (data.length == 0) {
                return;
            }
            // For example, sendEvent(115, 0, 2) sends "115 0 2 <millis>" through rtcSession; a
            // call with no arguments sends nothing.
            logWithTime(TextUtils.join(" ", data));
        }

        @Override
        public final void sendSignal(Object... data) {
            if (data.length == 0) {
                return;
            }
            // The arguments are joined, and the timestamp taken, only when the task runs 16 ms
            // later on the main thread.
            mainHandler.postDelayed(() -> logDelayed(data), 16);
        }

        @Override
        public WebSocketManager getWebSocket() {
            return webSocket;
        }

        private void releaseControl(RuntimeRequest request, Runnable runnable) {
            // to release control
            String path;
            String gameCode = request.gameCode;
            // The given request becomes the current one before the HTTP call starts.
            this.request = request;
            SimpleHttp.ResponseCallback<SimpleHttp.Response> success = response -> {
                if (runnable != null) {
                    runnable.run();
                }
            };
            // The retry passes null, so its own callbacks do nothing, which limits it to one
            // retry; runnable runs right after the retry starts, not after it ends.
            SimpleHttp.ErrorCallback error = (code, message) -> {
                if (runnable != null) {
                    // retry once without a callback, then go on
                    releaseControl(request, null);
                    runnable.run();
                }
            };
            // The user's own game is released with a DELETE on its games-playing entry; otherwise
            // a POST releases live-room control.
            if (request.isPlayingMyGame()) {
                path = "/api/v2/users/@me/games-playing/" + gameCode;
                new SimpleHttp.DeleteRequest<SimpleHttp.Response>(ApiUrls.current.baseUrl + path) {
                    {
                        successCallback = success;
                        errorCallback = error;
                    }
                }.send();
            } else {
                path = "/api/v2/live-room/@me/op/release_control";
                new SimpleHttp.PostRequest<SimpleHttp.Response>(ApiUrls.current.baseUrl + path) {
                    {
                        successCallback = success;
                        errorCallback = error;
                    }
                }.send();
            }
        }

        private void connectSocket(int width, int height) {
            // The size is stored on the request before the socket starts; the socket then calls
            // onOpened and onData on this object.
            request.authWidth = width;
            request.authHeight = height;
            webSocket.start(request.socketUrl, request.encrypt, RunningContextImpl.this);
        }

        /**
         * 重新发起连接
         */
        private void reconnectRtc() {
            // Unlike restartStream, this leaves the socket running and only runs checkAlive(true),
            // and it does not cancel itself.
            notifyRunState(true);
            rtcReporter.stop();
            //to check alive
            if (webSocket != null) {
                webSocket.checkAlive(true);
            }
        }

        private void stopRtc() {
            if (webSocket != null) {
                webSocket.stop();
            }
            if (rtcClient != null) {
                rtcClient.stop();
            }
        }

        private void notifyRunState(boolean running) {
            postRunState(running, false);
        }

        private void postRunState(boolean running, boolean canceled) {
            mainHandler.post(() -> dispatchRunState(running, canceled));
        }

        /**
         * LoadingOptions is always posted; only when running is false does it also dismiss tips,
         * start the reporter with the current request and client, and send the remote index.
         */
        private void dispatchRunState(boolean running, boolean canceled) {
            EventBuses.globalBus.post(new LoadingPromptHandler.LoadingOptions(running, false, canceled));
            if (!running) {
                TipView.postDismissEvent();
            }
            if (!running) {
                rtcReporter.start(request, rtcClient);
            }
            if (!running) {
                sendRemoteIndex();
            }
        }

        private static void postResultError(Data data) {
            EventBuses.globalBus.post(data);
        }

        private static void postErrorEvent(Data data) {
            EventBuses.globalBus.post(data);
        }

        private static void postCloseEvent(Data data) {
            EventBuses.globalBus.post(data);
        }

        private void onRtcDisconnect() {
            if (rtcClient != null) {
                rtcClient.stop();
            }
            // Posted after the socket's retries run out; it stops the RTC client but leaves the
            // socket as it is.
            EventBuses.globalBus.post(new NoticeView.NoticeBuilder(ResourceIdsPrimary.error_rtc_disconnect));
        }

        private void sendRemoteIndex() {
            if (request != null) {
                // Sends event 115 with 0 and the request's remote index; with no request nothing
                // is sent.
                sendEvent(115, 0, request.remoteIdx);
            }
        }

        private static void sendAnswer(WebSocketManager webSocket, String sdp) {
            TimeKeeping.markStage("gw_send_answer");
            webSocket.send(new AnswerData(sdp));
        }

        private void reportRtcError(int code, int subCode, String message, String source) {
            // All four fields go to decodeDegradeHandler unchanged.
            decodeDegradeHandler.onResolution(code, subCode, message, source);
        }

        private void reportGamePlaying(String gameCode) {
            // sync device info to the server
            ReportServiceHolder.INSTANCE.getService().trackEvent("device_info", null);
            Map<String, String> deviceInfo = DevicesUtils.getDeviceInfo();
            JSONObject params = new JSONObject(deviceInfo);
            JSONObject data = new JSONObject();
            try {
                JSONArray codecs = new JSONArray();
                String userAgent = DevicesUtils.getUserAgent();
                params.put("appVersion", VersionUtils.getVersionName());
                params.put("userAgent", userAgent);
                String codecstr = deviceInfo.get("codec");
                // For example, a codec value of "h264,hevc" gives ["hevc","h264"], and hevc is
                // always listed first. A missing key or a value with neither name gives an empty
                // array.
                if (codecstr != null && codecstr.contains("hevc")) {
                    codecs.put("hevc");
                }
                if (codecstr != null && codecstr.contains("h264")) {
                    codecs.put("h264");
                }
                params.put("codecs", codecs);
                data.put("device_info", params);
            } catch (JSONException e) {
                // ignore
            }
            // If a JSONException occurs, data may lack device_info and is still sent as it is.
            String url = ApiUrls.current.baseUrl
                    + "/api/v2/users/@me/games-playing/" + gameCode;
            Logger.debug(url, data.toString());
            // Both callbacks are empty, so the PATCH result is ignored either way.
            new SimpleHttp.PatchRequest<SimpleHttp.Response>(url) {
                {
                    requestBody = data.toString();
                    errorCallback = (code, message) -> {
                    };
                    successCallback = response -> {
                    };
                }
            }.send();
        }

        private void handleInputCommand(ServerInputData data) {
            String key = data.getCmd();
            // Only commands whose text begins with "0" pass; any other channel input is dropped.
            if (key.startsWith(String.valueOf(0))) {
                handleInputData(data);
            }
        }

        private void handleInputEvent(Data data) {
            // Input from the socket reaches handleInputData with no command filter, unlike channel
            // input.
            handleInputData((ServerInputData) data);
        }

        private void logDelayed(Object[] data) {
            logWithTime(TextUtils.join(" ", data));
        }

        private void logWithTime(String keyTime) {
            keyTime += " " + System.currentTimeMillis();
            rtcSession.sendInput(keyTime);
        }

        private void handleInputData(ServerInputData data) {
            // The simple keyboard is posted only when there is no physical keyboard and the data
            // asks for one, whichever branch follows.
            data.syncMouseStatus();
            if (!InputDeviceHub.hasKeyboard() && data.isShowKeyboardInput()) {
                InputView.InputConfig config = new InputView.InputConfig(InputView.KeyBoardType.SIMPLE_KEYBOARD, InputView.MouseType.NONE);
                EventBuses.globalBus.post(config);
            }
            // The first matching type wins: payment posts a PaymentEvent, disconnect shows
            // loading, and connect hides loading and resends the remote index. Anything else is
            // posted raw.
            if (data.isPayInput()) {
                EventBuses.globalBus.post(
                        new MenuHandler.PaymentEvent(data.getPayRequest()));
            } else if (data.isInputDisconnect()) {
                EventBuses.globalBus
                        .post(new LoadingPromptHandler.LoadingOptions(true));
            } else if (data.isInputConnect()) {
                EventBuses.globalBus
                        .post(new LoadingPromptHandler.LoadingOptions(false));
                sendRemoteIndex();
            } else {
                EventBuses.globalBus.post(data);
            }
        }
    }

    /**
     * Implemented by contexts so that getRunningContext can find the session on them or on their
     * direct base context.
     */
    public interface RunningContextProvider {
        GameSession get();
    }

    public static final class BooleanEvent {
        /**
         * Holds the value passed to setMuted, so true here means the microphone is muted.
         */
        public final Boolean enabled;

        private BooleanEvent(Boolean muted) {
            this.enabled = muted;
        }
    }
}

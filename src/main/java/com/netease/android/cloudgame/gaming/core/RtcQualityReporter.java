/*
 * Polls an RTC client for remote statistics on a self-rescheduling main-thread loop, and turns
 * each result into a snapshot that drives on-screen network text, weak-network alerts and batched
 * quality reports. start() stores the request and client and calls run(), which asks the client
 * for stats. onRtcStats wraps the result and posts reportTick, which fires one-shot callbacks,
 * queues a JSON report every 2000 ms of stats time, feeds NetPoorDetector, notifies listeners and
 * schedules run() again. The running flag, lastSnapshot, pendingReports and reportProp values are
 * shared across these steps, and stop() ends the loop and sends queued reports.
 */
package com.netease.android.cloudgame.gaming.core;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;

import com.netease.android.cloudgame.api.push.data.GameSessionInfo;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.service.GamingStatusService;
import com.netease.android.cloudgame.gaming.view.notify.NetPoorHandler;
import com.netease.android.cloudgame.lifecycle.ActivityTracker;
import com.netease.android.cloudgame.network.LifecycleListener;
import com.netease.android.cloudgame.utils.LifecycleBinder;
import com.netease.android.cloudgame.rtc.utils.NetworkStateUtils;
import com.netease.android.cloudgame.rtc.utils.RtcStats;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.VersionUtils;

import app.gameview.RtcClientApi;
import app.gameview.RtcEngine;
import app.device.CustomizeSettings;
import app.device.CustomizeSettingsConfig;
import app.login.LoginStore;
import com.netease.android.cloudgame.report.ReportLevel;
import app.res2.ServiceLocator;
import app.activityresult.ApplicationHolder;
import logging.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reporter is itself the Runnable that the main handler reschedules, so removeCallbacks(this)
 * and postDelayed(this, ...) refer to the one polling step.
 */
public final class RtcQualityReporter implements Runnable, IRtcReporter {
    /** 网络质量阈值 普通/特殊 */
    private static final NetQualityThresholds normalThresholds = new NetQualityThresholds(100, 200, 1, 5);
    /**
     * Built-in delay (ms) and loss (%) limits are used when the configuration does not parse; the
     * special set colours latency above 60 ms instead of above 100 ms.
     */
    private static final NetQualityThresholds specialThresholds = new NetQualityThresholds(60, 100, 1, 5);
    /**
     * Chooses the special set when the game code is in the configured comma list, otherwise the
     * normal set; each set is replaced by its configured JSON when that parses. Keys missing from
     * a parsed object come back from optInt as 0, so {"delay_red":150} gives delayOrange 0 and
     * colours any latency above zero. A string that fails to parse throws inside the try and keeps
     * the built-in values.
     */
    public static NetQualityThresholds loadThresholds(String gameCode) {
        NetQualityThresholds normal = normalThresholds;
        NetQualityThresholds special = specialThresholds;
        boolean isSpecial = CustomizeSettingsConfig.instance.isInCommaList("special_gamecode", "netinfo_display", gameCode);
        String normalJson = CustomizeSettings.INSTANCE.getString("network_tips", "normal_config");
        String specialJson = CustomizeSettings.INSTANCE.getString("network_tips", "special_config");

        try {
            JSONObject cases = new JSONObject(normalJson);
            normal = new NetQualityThresholds(
                    cases.optInt("delay_orange"), cases.optInt("delay_red"),
                    cases.optInt("lost_orange"), cases.optInt("lost_red"));
        } catch (Exception ignored) {}
        try {
            JSONObject cases = new JSONObject(specialJson);
            special = new NetQualityThresholds(
                    cases.optInt("delay_orange"), cases.optInt("delay_red"),
                    cases.optInt("lost_orange"), cases.optInt("lost_red"));
        } catch (Exception ignored) {}
        return isSpecial ? special : normal;
    }

    /**
     * 视频画面显示网络延时信息
     */
    public interface NetInfoDisplay {
        void bindStats(TextView display);
        void bindRegion(RuntimeRequest request, TextView display);
        /**
         * The snapshot implementation returns an empty string while the session is inactive.
         */
        String buildSummary();
    }

    /**
     * 网络信息
     */
    public interface NetInfoListener {
        /**
         * Called on the main thread by notifyListeners with each snapshot handled while the
         * session is active and the app is in the foreground.
         */
        void onSnapshot(NetInfoDisplay display);
    }

    public interface StatsListener {
        /**
         * Invoked at most once per setStatsListener call, by handlePending, after at least one
         * output frame has been reported; codecName is the short form from getCodecName.
         */
        void onUpdate(int framesOutput, int fps, String codecName, String decoderName);
    }

    /**
     * A new instance is created in onRtcStats for every stats callback, so its cached thresholds
     * live only as long as that snapshot.
     */
    public static final class RtcStatsSnapshot implements NetInfoDisplay{
        private final RtcQualityReporter owner;
        /**
         * Replaced by reference in updateStats, and passed through copyFrom with the previous
         * snapshot's stats in buildReport.
         */
        public RtcStats stats = new RtcStats();
        /**
         * Filled by resolveThresholds on the first bindStats call.
         */
        private NetQualityThresholds thresholds;

        RtcStatsSnapshot(RtcQualityReporter reporter) {
            this.owner = reporter;
        }

        @Override
        public void bindStats(TextView display) {
            // Views not attached to a window are left untouched.
            if (display == null || !ViewCompat.isAttachedToWindow(display)) {
                return;
            }
            if (!stats.hasLatency()) {
                display.setText("");
                return;
            }
            long latency = stats.getLatency();
            long packetLoss = stats.getPacketLoss();
            String prefix = "延时：";
            String suffix = "ms" + " 丢包：";
            String text = prefix + latency + suffix + packetLoss + "%";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // Span offsets follow the text layout: for latency 85 and loss 3 the text is "延时：85ms
            // 丢包：3%", so c1 covers indices 3 to 7 ("85ms") and c2 runs from 11 to 13 ("3%"). The
            // added 2 and 4 are the lengths of "ms" and " 丢包：", so changing the prefix or suffix
            // means changing these offsets too.
            int c1Start = 0 + prefix.length();
            int c1End = c1Start + String.valueOf(latency).length() + 2;
            int c2Start = c1End + 4;
            int c2End = c2Start + String.valueOf(packetLoss).length() + 1;

            // Thresholds depend on the game code of the running context reached through the view's
            // Context, so they can only be resolved once a view is at hand.
            resolveThresholds(display);

            // Latency strictly above delayOrange gets a span that turns red above delayRed; with
            // the normal values 150 ms is orange, 250 ms red, and exactly 100 ms stays uncoloured.
            if (latency > thresholds.delayOrange) {
                // 橙色
                int color = 0xFFE68C26;
                // 红色
                if (latency > thresholds.delayRed) {
                    color = 0xFFE35043;
                }
                ssb.setSpan(new ForegroundColorSpan(color), c1Start, c1End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Loss follows the same two-step rule; with the normal values 3% is orange, 6% red,
            // and 1% uncoloured.
            if (packetLoss > thresholds.lostOrange) {
                int color = 0xFFE68C26;
                if (packetLoss > thresholds.lostRed) {
                    color = 0xFFE35043;
                }
                ssb.setSpan(new ForegroundColorSpan(color), c2Start, c2End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            display.setText(ssb, TextView.BufferType.SPANNABLE);
        }

        private void resolveThresholds(View display) {
            if (thresholds == null) {
                // A running context without a request falls back to loadThresholds(null).
                RuntimeRequest request = RunningContexts.getRunningContext(display.getContext()).getRequest();
                if (request != null) {
                    thresholds = loadThresholds(request.gameCode);
                } else {
                    thresholds = loadThresholds(null);
                }
            }
        }

        /**
         * 显示服务器区域
         * @param request 本次运行请求
         */
        @Override
        public void bindRegion(RuntimeRequest request, TextView display) {
            if (display == null || !ViewCompat.isAttachedToWindow(display)) {
                return;
            }
            // A missing request or an empty region name clears the view instead of showing the
            // label.
            if (request == null || TextUtils.isEmpty(request.regionName)) {
                display.setText("");
            } else {
                display.setText("服务器:" + request.regionName + " ");
            }
        }

        @Override
        public String buildSummary() {
            if (!stats.isActive()) {
                return "";
            }
            // Joins owner state (client IP, and encoderName as filled by onGameInfo) with these
            // stats. The received-bytes field is divided by 1024 twice and multiplied by 8 to
            // express megabits.
            return owner.clientIp + "/"
                    + owner.encoderName + "/"
                    + stats.getDecoderName() + "/"
                    + stats.getReceivedFps() + "/"
                    + stats.getDecodedFps() + "/"
                    + stats.getOutputFps() + "/"
                    + (stats.getBytesReceived() / 1024 / 1024 * 8) + "m/"
                    + stats.getBitrate() + "m/"
                    + stats.getNackCount() + "/"
                    + stats.getLatency() + "ms/"
                    + stats.getPacketLoss() + "%";
        }

        /**
         * Any codec name other than H264, H265 or VP8, including an empty one, yields an empty
         * string.
         */
        public String getCodecName() {
            String codecName = stats.getCodecName();
            if (TextUtils.isEmpty(codecName)) {
                return "";
            }
            switch (codecName) {
                case "H264":
                    return "avc";
                case "H265":
                    return "hevc";
                case "VP8":
                    return "vp8";
                default:
                    return "";
            }
        }

        public String getDecoderName() {
            return stats.getDecoderName();
        }

        public int getFpsReceived() {
            return stats.getReceivedFps();
        }

        public int getFpsDecoded() {
            return stats.getDecodedFps();
        }

        /**
         * The output frame count is narrowed to int.
         */
        public int getFramesOutput() {
            return (int) stats.getOutputFrames();
        }

        boolean isSessionActive() {
            return stats.isActive();
        }

        /**
         * Returns null unless both this and the previous snapshot are active and a request exists,
         * so the first tick after start or resetLastSnapshot produces no report. Otherwise it runs
         * copyFrom with the previous snapshot's stats before reading any field. It then mixes
         * stats, request settings, owner state from the setters, device readings and reportProp
         * values into one flat map.
         */
        JSONObject buildReport(RuntimeRequest request, RtcStatsSnapshot lastSnapshot) {
            if (lastSnapshot == null
                    || !lastSnapshot.isSessionActive()
                    || !isSessionActive()
                    || request == null) {
                return null;
            }
            stats.copyFrom(lastSnapshot.stats);
            Map<String, Object> reportData = new HashMap<>(20);
            // One clock reading feeds both create_time in seconds and play_time, so the two agree.
            long currentTimeMillis = System.currentTimeMillis();
            reportData.put("create_time", currentTimeMillis / 1000L);
            reportData.put("timestamp", stats.getTimestamp());
            reportData.put("latency", stats.getLatency());
            reportData.put("quality", request.quality);
            reportData.put("bandwidth", request.bandwidthMB);
            reportData.put("region", request.region);
            reportData.put("fps_received", stats.getReceivedFps());
            reportData.put("fps_decoded", stats.getDecodedFps());
            reportData.put("fps_output", stats.getOutputFps());
            reportData.put("nackCount", stats.getNackCount());
            reportData.put("navtive_network", NetworkStateUtils.getNetworkType());
            reportData.put("navtive_type", getDeviceInfo());
            reportData.put("navtive_decoder", stats.getDecoderName());
            reportData.put("game_code", request.gameCode);
            reportData.put("bitrate", stats.getBitrate());
            reportData.put("packet_loss", stats.getPacketLoss());
            reportData.put("user_id", owner.userId);
            reportData.put("air_rtt", RtcRttUtils.consumeRtt(owner));
            reportData.put("cur_delay", stats.getCurDelay());
            reportData.put("decode_ms", stats.getDecodeMs());
            reportData.put("jitter_ms", stats.getJitterMs());
            // Props missing from extraProps, or stored as something other than Long, are reported
            // as 0 through getPropValue.
            reportData.put("render_ms", owner.getPropValue(IRtcReporter.RtcProp.render_ms));
            reportData.put("ll_count", owner.getPropValue(IRtcReporter.RtcProp.little_lags_count));
            reportData.put("bl_count", owner.getPropValue(IRtcReporter.RtcProp.big_lags_count));
            reportData.put("ll_ms", owner.getPropValue(IRtcReporter.RtcProp.little_lags_time));
            reportData.put("bl_ms", owner.getPropValue(IRtcReporter.RtcProp.big_lags_time));
            reportData.put("cl_score", owner.getPropValue(IRtcReporter.RtcProp.current_lags_score));
            reportData.put("offer_ip", owner.offerIp);
            reportData.put("play_id", owner.playId);
            reportData.put("platform", "android-mobile-platform");
            // Counts seconds since this reporter was constructed, not since start(); 125,400 ms
            // gives 125.
            reportData.put("play_time", (currentTimeMillis - owner.startTime) / 1000L);
            reportData.put("fps_displayed", owner.getPropValue(IRtcReporter.RtcProp.fps_displayed));
            reportData.put("rtc_session", owner.rtcSession);
            // Converts bytes to whole MiB, so 314,572,800 bytes becomes 300.
            reportData.put("app_memory", (int) (DevicesUtils.getAppMemory() * 1.0 / (1024 * 1024)));
            reportData.put("sys_memory", (int) (DevicesUtils.getSystemMemory() * 1.0 / (1024 * 1024)));
            reportData.put("target_fps", owner.targetFps);
            reportData.put("battery", DevicesUtils.getBatteryLevel(CGApp.INSTANCE.getApplication()));
            reportData.put("app_ver", VersionUtils.getVersionName());
            // dataChannelOn is the flag written by setPaused.
            reportData.put("in", owner.dataChannelOn ? "dc" : "ws");
            // remote_encoder is added only when the session info and its params exist, and a null
            // encoder is sent as an empty string.
            GameSessionInfo gameSessionInfo = 
                    ServiceLocator.getService("gaming", GamingStatusService.class).getNotifications().getValue();
            if (gameSessionInfo != null
                    && gameSessionInfo.params != null) {
                String encoder = gameSessionInfo.params.encoder;
                reportData.put("remote_encoder", encoder == null ? "" : encoder);
            }
            // jank_count must be stored as a JSON string, otherwise the jank keys are left out. A
            // parse failure prints the trace and also omits them, and counters missing from valid
            // JSON report 0.
            Object object = owner.getRawProp(IRtcReporter.RtcProp.jank_count);
            if (object instanceof String) {
                try {
                    JSONObject jankJson = new JSONObject((String) object);
                    reportData.put("jank", jankJson.optInt("jankCount"));
                    reportData.put("jank1", jankJson.optInt("jank1Count"));
                    reportData.put("jank2", jankJson.optInt("jank2Count"));
                    reportData.put("jank3", jankJson.optInt("jank3Count"));
                    reportData.put("jank4", jankJson.optInt("jank4Count"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            reportData.put("video_res", stats.getVideoWidth() + "x" + stats.getVideoHeight());

            return new JSONObject(reportData);
        }

        /**
         * A null result keeps the freshly constructed RtcStats; otherwise the given instance is
         * stored and logged.
         */
        void updateStats(RtcStats rtcStats) {
            if (rtcStats == null) {
                return;
            }
            stats = rtcStats;
            logStats(rtcStats);
        }
        private void logStats(RtcStats rtcStats) {
            try {
                // Only active stats with received packets and frames are logged, so idle polls add
                // no log lines; an exception while logging is caught and logged as an error.
                if (!rtcStats.isActive() || rtcStats.packetsReceived <= 0 || rtcStats.fpsReceived <= 0) {
                    return;
                }
                Logger.infoFormat("RtcReporter", "codecImplementationName %s, googCodecName %s", rtcStats.codecImplName, rtcStats.googCodecName);
                Logger.debugFormat("RtcReporter", "packetsReceived %d, packetsLost: %d", rtcStats.packetsReceived, rtcStats.packetsLost);
                Logger.debugFormat("RtcReporter", "googFrameRateReceived %d, googFrameRateDecoded %d, googFrameRateOutput %d", rtcStats.fpsReceived, rtcStats.fpsDecoded, rtcStats.fpsOutput);

            } catch (Exception e) {
                Logger.error("RtcReporter", e);
            }
        }
    }

    /**
     * Counts consecutive report intervals with high latency or high loss, and posts a weak-network
     * event when either run reaches its limit.
     */
    public final class NetPoorDetector {
        /**
         * By default a run fires after latency above 300 ms or loss above 5% on 5 consecutive
         * checks.
         */
        private class Limits {
            public int delayMsLimit = 300;
            public int delayCountLimit = 5;
            public int lossPercentLimit = 5;
            public int lossCountLimit = 5;
        }
        public Limits thresholds = new Limits();
        private int weakDelayCount;
        private int weakLossCount;

        /**
         * Configured JSON replaces all four limits, and keys absent from a parsed object become 0.
         * A count limit of 0 makes every check on an active snapshot fire, while a string that
         * fails to parse keeps the defaults.
         */
        public NetPoorDetector() {
            String json = CustomizeSettings.INSTANCE.getString("network_tips", "threshold_value");
            try {
                JSONObject cases = new JSONObject(json);
                thresholds.delayCountLimit = cases.optInt("weak_toast_delay_time");
                thresholds.delayMsLimit = cases.optInt("weak_toast_delay");
                thresholds.lossCountLimit = cases.optInt("weak_toast_loss_time");
                thresholds.lossPercentLimit = cases.optInt("weak_toast_loss");
            } catch (Exception ignored) {}
        }

        private void resetCounters() {
            weakDelayCount = 0;
            weakLossCount = 0;
        }

        /**
         * The event carries resetCounters as its callback, so the receiver can clear both runs.
         */
        private void postNetPoor() {
            EventBuses.globalBus.post(new NetPoorHandler.Callback(this::resetCounters));
        }

        /**
         * reportTick calls this once per report interval (2000 ms of stats time), so with the
         * default count of 5 a high reading must last about ten seconds. A reading at or below a
         * limit resets that run to zero. When either run reaches its count, both reset and the
         * event is posted to the main handler, so it runs after the current tick. Null or inactive
         * snapshots leave the counters unchanged.
         */
        public void checkThreshold(RtcStatsSnapshot stats) {
            if (stats == null || !stats.stats.isActive()) {
                return;
            }
            long latency = stats.stats.getLatency();
            long packetLoss = stats.stats.getPacketLoss();

            weakDelayCount = (latency > thresholds.delayMsLimit) ? (weakDelayCount + 1) : 0;
            weakLossCount = (packetLoss > thresholds.lossPercentLimit) ? (weakLossCount + 1) : 0;
            if (weakDelayCount >= thresholds.delayCountLimit
                    || weakLossCount >= thresholds.lossCountLimit) {
                weakDelayCount = 0;
                weakLossCount = 0;
                mainHandler.post(this::postNetPoor);
            }
        }
    }

    /**
     * Delay (ms) and loss (%) limits: a value must exceed the orange limit to be coloured and
     * exceed the red limit to turn red.
     */
    public static final class NetQualityThresholds {
        public final int delayOrange;
        public final int delayRed;
        public final int lostOrange;
        public final int lostRed;

        public NetQualityThresholds(int delayOrange, int delayRed, int lostOrange, int lostRed) {
            this.delayOrange = delayOrange;
            this.delayRed = delayRed;
            this.lostOrange = lostOrange;
            this.lostRed = lostRed;
        }
    }


    /**
     * Built once at class load from the manufacturer, device and model, joined with commas.
     */
    private static final String deviceModelInfo = Build.MANUFACTURER + "," + Build.DEVICE + "," + Build.MODEL;

    /**
     * Read in onRtcStats, which runs on the client's callback thread, and in reportTick; stop
     * clears it so both drop further work.
     */
    private volatile boolean running = false;
    private RuntimeRequest runtimeRequest;
    private RtcClientApi rtcClient;
    /**
     * The previous active, foreground snapshot used by buildReport; start clears it so the first
     * report of a run has no predecessor.
     */
    private RtcStatsSnapshot lastSnapshot = null;
    private final long startTime = System.currentTimeMillis();
    private final NetPoorDetector netPoorDetector = new NetPoorDetector();
    /**
     * Values supplied through reportProp and read back by getPropValue and getRawProp when a
     * report is built.
     */
    private final ArrayMap<RtcProp, Object> extraProps = new ArrayMap<>();
    private Observer<GameSessionInfo> gameInfoObserver;
    private String userId;
    /**
     * Starting at "0" makes the first active result with a different address or port count as a
     * change in updateRemoteAddr.
     */
    private String remoteAddr = "0";
    private String remotePort = "0";
    // 客户端 IP
    private String clientIp = "";
    private String encoderName = "";
    // 期望帧率
    private int targetFps = 30;
    // offer ip 地址
    private String offerIp = "";
    private String playId = "";
    private String rtcSession = "";
    // 标识数据链路是 dc 还是 ws
    private boolean dataChannelOn = false;
    // 携带结果回调的延迟任务
    private volatile Runnable pendingTask = null;
    // 携带结果的状态监听器
    private volatile StatsListener statsListener = null;

    RtcQualityReporter() {
    }

    /**
     * Only logs network transitions; start registers it and stop unregisters it.
     */
    private final LifecycleListener networkCallback = new LifecycleListener() {
        @Override
        public void onShow() {
            Logger.info("RtcReporter", "network connected", NetworkStateUtils.getNetworkType());
        }

        @Override
        public void onRefresh() {
            Logger.info("RtcReporter", "network disconnected");
        }
    };

    /** for main thread only */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds reports waiting to be sent; flushed at 60 entries or on stop.
     */
    private JSONArray pendingReports = new JSONArray();
    /**
     * Holds the stats timestamp of the last report attempt in getTimestamp's units; it starts at 0
     * and start does not reset it.
     */
    private double lastReportMs;
    /**
     * A set, so adding the same listener twice still notifies it once.
     */
    private final HashSet<NetInfoListener> listeners = new HashSet<>(2);

    @Override
    public final void run() {
        // Without a client, as before start, no poll happens and nothing is rescheduled.
        if (rtcClient == null) {
            return;
        }
        // The client hands the result to onRtcStats. Rescheduling happens only in reportTick, so
        // the loop goes on only while results arrive.
        rtcClient.getRemoteStats(this::onRtcStats);
    }

    /**
     * Stores the lock detail's externalIp, passed through ifEmpty with an empty fallback, into
     * encoderName, which buildSummary prints. Missing info or lock detail stores an empty string.
     */
    private void onGameInfo(GameSessionInfo info) {
        String value = "";
        if (info != null && info.lockDetail != null) {
            value = ExtFunctionsKt.ifEmpty(info.lockDetail.externalIp, "");
        }
        encoderName = value;
    }

    /**
     * Runs on the main thread from reportTick; null entries are skipped.
     */
    private void notifyListeners(RtcStatsSnapshot snapshot) {
        if (listeners.isEmpty()) {
            return;
        }
        for (NetInfoListener listener : listeners) {
            if (listener != null) {
                listener.onSnapshot(snapshot);
            }
        }
    }

    /**
     * Builds the snapshot on the client's callback thread and posts the tick to the main handler
     * only while running, so a result after stop is dropped and the loop ends. Remote address
     * tracking applies only to requests flagged pc.
     */
    private void onRtcStats(RtcStats rtcStats) {
        RtcStatsSnapshot snapshot = new RtcStatsSnapshot(this);
        snapshot.updateStats(rtcStats);
        final Runnable tick = () -> reportTick(snapshot);
        if (runtimeRequest != null && runtimeRequest.pc) {
            updateRemoteAddr(rtcStats);
        }
        if (running) {
            mainHandler.post(tick);
        }
    }

    /**
     * Returns true to ask for the 100 ms poll. A pending task comes first: it waits until frames
     * are received, runs once and is cleared, and that tick still returns true. The stats listener
     * is checked only when no task is set; it keeps fast polling until an output frame exists,
     * then is called once and false is returned. Both fields are nulled before the call, so a
     * callback that installs a new one keeps it.
     */
    private boolean handlePending(RtcStatsSnapshot snap) {
        if (pendingTask != null) {
            if (snap.getFpsReceived() > 0) {
                Runnable r = pendingTask;
                pendingTask = null;
                if (r != null) {
                    r.run();
                }
            }
            return true;
        } else if (statsListener != null) {
            int framesOutput = snap.getFramesOutput();
            if (framesOutput <= 0) {
                return true;
            }
            StatsListener listener = statsListener;
            statsListener = null;
            if (listener != null) {
                listener.onUpdate(framesOutput, snap.getFpsDecoded(), snap.getCodecName(), snap.getDecoderName());
            }
        }
        return false;
    }

    /**
     * Runs on the main thread. Only an active session in the foreground is processed; otherwise
     * the tick just reschedules at 2000 ms. Reports are spaced by stats timestamp, not wall time:
     * with lastReportMs 10,000, a snapshot at 11,500 only notifies listeners, and one at 12,000
     * builds a report and checks thresholds.
     */
    private void reportTick(RtcStatsSnapshot snapshot) {
        if (!running) {
            return;
        }
        boolean fastMode = false;
        if (snapshot.isSessionActive() && ActivityTracker.INSTANCE.isForeground()) {
            fastMode = handlePending(snapshot);
            double now = snapshot.stats.getTimestamp();
            if (now - lastReportMs >= 2000) {
                JSONObject json = snapshot.buildReport(runtimeRequest, lastSnapshot);
                if (json != null) {
                    pendingReports.put(json);
                }
                lastReportMs = now;
                netPoorDetector.checkThreshold(snapshot);
            }
            lastSnapshot = snapshot;
            notifyListeners(snapshot);
            // Sixty reports at 2000 ms spacing make about two minutes of data per upload.
            if (pendingReports.length() >= 60) {
                flushReports();
            }
        }
        // Removing first keeps at most one queued run of this reporter, even when several ticks
        // arrive.
        mainHandler.removeCallbacks(this);
        mainHandler.postDelayed(this, fastMode ? 100 : 2000);
    }

    /**
     * Runs on the UI thread and passes the combined address string to setRatio when a client is
     * set.
     */
    private void applyVideoChange(String size) {
        if (rtcClient != null) {
            rtcClient.setRatio(size);
            Logger.debug("apply video change", size);
        }
    }

    /**
     * When the address or port differs from the last values seen, posts the new "addr:port" string
     * to applyVideoChange on the UI thread; null or inactive stats are ignored.
     */
    private void updateRemoteAddr(RtcStats stats) {
        if (stats == null || !stats.isActive()) {
            return;
        }
        if (!remoteAddr.equals(stats.remoteAddr) || !remotePort.equals(stats.remotePort)) {
            this.remoteAddr = stats.remoteAddr;
            this.remotePort = stats.remotePort;
            String size = remoteAddr + ":" + remotePort;
            CGApp.INSTANCE.runOnUiThreadRunnable(() -> applyVideoChange(size));
        }
    }

    /**
     * Sends the whole batch as one JSON array string at URGENT level, then starts a new array; an
     * empty batch sends nothing.
     */
    private void flushReports() {
        if (pendingReports.length() > 0) {
            ApplicationHolder.getReportService().logReport(ReportLevel.URGENT, pendingReports.toString(), null);
            pendingReports = new JSONArray();
        }
    }

    /**
     * start calls this before observing again, so the single observer is not registered twice.
     */
    private void unobserveGameInfo() {
        if (gameInfoObserver != null) {
            ServiceLocator
                    .getService("gaming", GamingStatusService.class)
                    .getNotifications()
                    .removeObserver(gameInfoObserver);
        }
    }

    /**
     * Needs a non-null client and a ready request; otherwise nothing changes and no loop starts.
     * It clears lastSnapshot, marks the reporter running and re-registers the game-info observer.
     * It then installs on RtcEngine a new FrameJankTracker configured from the benchmark settings,
     * and calls run() directly to issue the first poll.
     */
    final void start(RuntimeRequest request, RtcClientApi stats) {
        if (stats == null || request == null || !request.isReady()) {
            return;
        }
        resetLastSnapshot();
        running = true;
        runtimeRequest = request;
        rtcClient = stats;
        userId = LoginStore.getInstance().getUid();
        unobserveGameInfo();
        if (gameInfoObserver == null) {
            gameInfoObserver = this::onGameInfo;
        }
        ServiceLocator.getService("gaming", GamingStatusService.class)
                .getNotifications().observeForever(gameInfoObserver);
        String config = CustomizeSettings.INSTANCE.getString("generic_config", "benchmark_config");
        Logger.info("RenderStatistics", config);
        FrameJankTracker frameJankTracker = new FrameJankTracker();
        frameJankTracker.attach(this, new FrameJankTracker.JankConfig(config));
        RtcEngine.setFrameJankTracker(frameJankTracker);
        LifecycleBinder.register(networkCallback);
        run();
    }

    final void resetLastSnapshot() {
        lastSnapshot = null;
    }

    /**
     * A set task makes handlePending switch to 100 ms polling until frames are received.
     */
    public final void setPendingTask(Runnable runnable) {
        this.pendingTask = runnable;
    }

    public final void setOfferIp(String offerIp) {
        this.offerIp = offerIp;
    }

    /**
     * Checked only when no pending task is set; cleared after one delivery or by stop.
     */
    public final void setStatsListener(StatsListener statsListener) {
        this.statsListener = statsListener;
    }

    public final void setRtcSession(String rtcSession) {
        this.rtcSession = rtcSession;
    }

    /**
     * Clearing running first makes any tick already posted return early. The queued run is then
     * removed, one-shot callbacks dropped and the jank tracker detached from RtcEngine. Queued
     * reports are sent before the network listener is removed.
     */
    final void stop() {
        running = false;
        mainHandler.removeCallbacks(this);
        statsListener = null;
        pendingTask = null;
        unobserveGameInfo();
        RtcEngine.getFrameJankTracker().onDetach();
        RtcEngine.setFrameJankTracker(null);
        flushReports();
        LifecycleBinder.unregister(networkCallback);
    }

    /**
     * Null is ignored, so the summary never prints null for the client IP.
     */
    final void setClientIp(String clientIp) {
        if (clientIp != null) {
            this.clientIp = clientIp;
        }
    }

    /**
     * Sent as target_fps in each quality report.
     */
    final void setTargetFps(int fps) {
        this.targetFps = fps;
    }

    /**
     * A later call with the same key replaces the earlier value.
     */
    @Override
    public void reportProp(RtcProp key, Object prop) {
        extraProps.put(key, prop);
    }

    /**
     * Stores the flag that buildReport writes as "dc" when true and "ws" when false.
     */
    @Override
    public void setPaused(boolean paused) {
        this.dataChannelOn = paused;
    }

    /**
     * Stores the value sent as play_id.
     */
    @Override
    public void reportEvent(String event) {
        this.playId = event;
    }

    /**
     * Removes the listener from the notified set; null is ignored.
     */
    @Override
    public final void reportStats(NetInfoListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Adds the listener to the notified set; null and duplicates are ignored.
     */
    @Override
    public final void reportSummary(NetInfoListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Only Long values come back; an absent key or any other type, such as an Integer, yields 0L.
     */
    @Override
    public Long getPropValue(RtcProp key) {
        Object value = extraProps.get(key);
        if (value instanceof Long) {
            return (Long) value;
        }
        return 0L;
    }

    /**
     * Returns the stored object unchanged, or null when the key is absent; buildReport uses it for
     * the jank JSON string.
     */
    public Object getRawProp(RtcProp key) {
        return extraProps.get(key);
    }

    private static String getDeviceInfo() {
        return deviceModelInfo;
    }

}

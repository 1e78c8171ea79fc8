/*
 * Holds the single, process-wide RTC engine configuration and decides for each device which video
 * decode paths to use. init stores the runtime request, installs this object as the engine config,
 * and applies media options, the FEC version and bitrates taken from remote customize settings.
 * The decode flags come from a blacklist object. loadLocalConfig restores it from shared
 * preferences, or fetchBlacklist downloads it, saves it and applies it on the UI thread, and
 * updateDeviceConfig then turns it into flags. The engine reads the results back through the
 * overridden getters such as useEglDecode and the fallback thresholds.
 */
package com.netease.android.cloudgame.gaming.core;

import android.content.Context;
import com.netease.android.cloudgame.network.ApiUrls;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.rtc.utils.CGRenderType;
import com.netease.android.cloudgame.rtc.utils.RtcDefaults;
import com.netease.android.cloudgame.rtc.utils.RtcHandler;
import com.netease.android.cloudgame.utils.ApkChannelUtil;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.utils.DeviceInfoUtils;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.GameLaunchHelper;
import com.netease.android.cloudgame.utils.VersionUtils;

import app.activityresult.ApplicationHolder;
import app.device.CustomizeSettings;
import app.gameview.RtcConfig;
import app.gameview.RtcEngine;
import app.login.LoginStore;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtcncg.Logging;

import logging.Logger;

/**
 * rtcEngine 参数
 */
public final class CGRtcConfig extends RtcConfig {
    /**
     * Created eagerly and handed out by getInstance, so the flags below are state shared by every
     * caller.
     */
    private static final CGRtcConfig INSTANCE = new CGRtcConfig();

    /**
     * Set by init. getFecVersion reads its gameCode and treats a null request as a game not on the
     * FEC v2 list.
     */
    private RuntimeRequest request;
    /**
     * The last blacklist parsed from preferences or from the network. While it is null,
     * updateDeviceConfig leaves the four flags at their current values.
     */
    private CGRtcConfigData configData = null;
    /**
     * Looked up on the first updateDeviceConfig call and kept afterwards. It is matched exactly
     * against the CPU lists of the blacklist.
     */
    private String cpuType = null;
    private String gpuType = null;

    /**
     * These four flags are recomputed by updateDeviceConfig. The initial values hold until a
     * blacklist has been parsed.
     */
    public boolean useEgl2Cpu = false;
    public boolean disableH265 = false;
    public boolean useEglH264 = true;
    public boolean useEglH265 = true;
    /**
     * Stays 0 unless getMediaCodecFailTimeout finds the device under the gray threshold. Once set,
     * it keeps that value on later calls.
     */
    public int mediaCodecFailTimeout = 0;
    /**
     * Shape of the JSON held in the blacklist's "val" string. Each field is a comma-separated list
     * read through its matching getter.
     */
    public static final class CGRtcConfigData extends SimpleHttp.Response {
        @SerializedName("disableChannel")
        public String disableChannel;
        @SerializedName("disableUid")
        public String disableUid;
        @SerializedName("disableH264EglGpu")
        public String disableH264EglGpu;
        @SerializedName("disableH265Cpu")
        public String disableH265Cpu;
        @SerializedName("enableEgl2Cpu")
        public String enableEgl2Cpu;
        @SerializedName("disableH265EglGpu")
        public String disableH265EglGpu;

        /**
         * Returns an empty array for null or empty input, so callers can loop without null checks.
         * Otherwise it splits on commas: "a,b" gives ["a", "b"]. Entries are not trimmed, so "a,
         * b" yields " b", which will not equal "b".
         */
        private String[] splitList(String src) {
            if (src == null || TextUtils.isEmpty(src)) {
                return new String[]{};
            } else {
                return src.split(",");
            }
        }

        public String[] getDisableChannel() {
            return splitList(disableChannel);
        }

        public String[] getDisableH264EglGpu() {
            return splitList(disableH264EglGpu);
        }

        public String[] getDisableH265Cpu() {
            return splitList(disableH265Cpu);
        }

        public String[] getDisableH265EglGpu() {
            return splitList(disableH265EglGpu);
        }

        public String[] getDisableUid() {
            return splitList(disableUid);
        }

        public String[] getEnableEgl2Cpu() {
            return splitList(enableEgl2Cpu);
        }
    }

    /**
     * 配置底层的rtc参数
     */
    public void applyRtcSettings() {
        // getFecVersion on the last line reads the request. If this runs before init, version 2
        // can only come from the "__ALL__" setting.
        RtcEngine.getMediaOptions().enableFieldTrials = true;
        RtcEngine.getMediaOptions().enableAudioProcessing = false;
        RtcEngine.getMediaOptions().enableStatsReport = false;
        RtcEngine.getMediaOptions().fieldTrials = "WebRTC-ZeroPlayoutDelay/min_pacing:10ms,max_decode_queue_size:1/";
        RtcEngine.getMediaOptions().fecVersion = getFecVersion();
    }

    /**
     * rtc码率
     */
    public static void applyBitrateConfig() {
        // Expects "min,start,max" in bps. For example "500000,2000000,8000000" sets minBitrate
        // 500000, startBitrate 2000000 and maxBitrate 8000000. An empty setting leaves the engine
        // values untouched.
        String bitrateConfig = CustomizeSettings.INSTANCE.getStringOrDefault("gaming_rtc_android", "bitrate_array", "");
        Logger.info("CGRtcConfig", "bitrateConfig: " + bitrateConfig);
        if (TextUtils.isEmpty(bitrateConfig)) {
            return;
        }
        String[] split = bitrateConfig.split(",");
        // All three values are parsed before any is assigned. A list with fewer than three
        // entries, or a non-number, throws into the catch, and the engine keeps its previous
        // bitrates.
        try {
            int min = Integer.parseInt(split[0]);
            int start = Integer.parseInt(split[1]);
            int max = Integer.parseInt(split[2]);
            Logger.info("CGRtcConfig", "configBitrate min:" + min + "bps, current:" + start + "bps, max:" + max);
            RtcEngine.getConfig().minBitrate = min;
            RtcEngine.getConfig().startBitrate = start;
            RtcEngine.getConfig().maxBitrate = max;
        } catch (Exception e) {
            Logger.error("CGRtcConfig", e);
        }
    }

    /**
     * Any other string, including null, falls back to DEFAULT_RENDER.
     */
    private CGRenderType parseRenderType(String renderType) {
        if ("DIRECT_RENDER".equals(renderType)) {
            return CGRenderType.DIRECT_RENDER;
        } else if ("SUPPER_RESOLUTION_RENDER".equals(renderType)) {
            return CGRenderType.SUPPER_RESOLUTION_RENDER;
        } else {
            return CGRenderType.DEFAULT_RENDER;
        }
    }

    /**
     * Picks FEC version 1 or 2. The limit check runs first and wins: with fec_v2_limit "300,29",
     * an app version code below 300 or an SDK below 29 gives 1 whatever the game list says. A
     * limit that does not have exactly two entries, or has a non-positive or unparsable entry, is
     * ignored.
     */
    private int getFecVersion() {
        String fec2GamesConfig = CustomizeSettings.INSTANCE.getStringOrDefault("media_server", "new_fec_v2_games", "");
        String fec2Limit = CustomizeSettings.INSTANCE.getStringOrDefault("media_server", "fec_v2_limit", "");
        Logger.info("CGRtcConfig", "fec2GamesConfig: " + fec2GamesConfig
                + ", fec2Limit: " + fec2Limit);
        if (!TextUtils.isEmpty(fec2Limit)) {
            String[] split = fec2Limit.split(",");
            if (split.length == 2) {
                int appCodeLimit = ExtFunctionsKt.toIntOrDefault(split[0], 0);
                int androidCodeLimit = ExtFunctionsKt.toIntOrDefault(split[1], 0);
                if (appCodeLimit > 0 && androidCodeLimit > 0
                        && (CGApp.INSTANCE.getAppInfo().getVersionCode() < appCodeLimit
                        || Build.VERSION.SDK_INT < androidCodeLimit)) {
                    return 1;
                }
            }
        }
        // "__ALL__" selects version 2 for every game. Otherwise the setting is a list of game
        // codes matched exactly, so "g1,g2" gives 2 only for gameCode g1 or g2.
        if (fec2GamesConfig.equals("__ALL__")) {
            return 2;
        }
        if (request != null && !TextUtils.isEmpty(fec2GamesConfig) && Arrays.asList(fec2GamesConfig.split(",")).contains(request.gameCode)) {
            return 2;
        } else {
            return 1;
        }
    }

    public static CGRtcConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Exact, case-sensitive match. An empty array or a null dest gives false.
     */
    private boolean containsValue(String[] arr, String dest) {
        for (String value : arr) {
            if (value.equals(dest)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True on API 23 and newer unless the build is on a special channel. fetchBlacklist,
     * updateDeviceConfig and loadLocalConfig return early when it is true, and useEglDecode then
     * answers true.
     */
    private boolean isUnsupportedDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !ApkChannelUtil.isSpecialChannel();
    }

    public final void fetchBlacklist() {
        if (isUnsupportedDevice()) {
            return;
        }
        // The response body is a JSON object whose "val" member is itself a JSON string in the
        // CGRtcConfigData shape.
        final SimpleHttp.GetRequest<SimpleHttp.Response> getRequest = new SimpleHttp.GetRequest<SimpleHttp.Response>(
                ApiUrls.buildUrl("/api/v2/customize-settings/gaming_rtc_android/blacklist")) {
            // If the body or "val" fails to parse, or "val" is empty, the method returns early and
            // the previous blacklist stays in effect.
            private void onBlacklistLoaded(String body) {
                String valStr;
                try {
                    JSONObject json = new JSONObject(body);
                    valStr = json.optString("val");
                } catch (JSONException e) {
                    Logger.error(e);
                    return;
                }
                if (TextUtils.isEmpty(valStr)) {
                    return;
                }

                final CGRtcConfigData configData;
                try {
                    configData = new Gson().fromJson(valStr, CGRtcConfigData.class);
                } catch (JsonParseException e) {
                    Logger.error("CGRtcConfig", e);
                    return;
                }
                // Saved before it is applied, so loadLocalConfig can restore the same blacklist on
                // a later start without the network.
                ApplicationHolder.getContext().getSharedPreferences("VideoSinkAdapter",
                                Context.MODE_PRIVATE)
                        .edit()
                        .putString("val", valStr)
                        .apply();
                // Both the assignment of configData and the flag update are posted to the UI
                // thread.
                CGApp.INSTANCE.runOnUiThreadRunnable(new Runnable() {
                    @Override
                    public void run() {
                        applyConfig(configData);
                    }
                });
            }

            private void applyConfig(CGRtcConfigData data) {
                CGRtcConfig.this.configData = data;
                // Passing false keeps updateDeviceConfig from starting another fetch after every
                // successful load.
                updateDeviceConfig(false);
            }

            // Failures are dropped, so the flags keep whatever the last blacklist set.
            private static void onBlacklistError(int code, String msg) {
            }

            {
                // The instance initializer wires both callbacks before send is called on the
                // request.
                errorCallback = (code, msg) -> onBlacklistError(code, msg);
                stringCallback = res -> onBlacklistLoaded(res);
            }
        };
        getRequest.send();
    }

    /**
     * Recomputes the four decode flags from configData, then starts a fetch when fetchNow is set.
     * Without configData, only the CPU and GPU names are resolved and the flags stay unchanged.
     */
    public final void updateDeviceConfig(boolean fetchNow) {
        if (isUnsupportedDevice()) {
            return;
        }
        if (gpuType == null) {
            gpuType = DevicesUtils.getGpuName(ApplicationHolder.getContext());
        }
        if (cpuType == null) {
            cpuType = DeviceInfoUtils.getCpuName();
        }

        Logger.info("CGRtcConfig", gpuType, cpuType);
        if (configData != null) {
            String curChannel = ApkChannelUtil.getChannel();
            String uid = LoginStore.getInstance().getUid();
            if (!TextUtils.isEmpty(uid)) {
                // Only the last character of the uid is kept, so a disableUid list "3,7" covers
                // uids 1023 and 48217.
                uid = uid.substring(uid.length() - 1);
            }
            // Order of precedence: the "green" channel turns every EGL path on. A listed channel
            // or uid digit restores the default flags with EGL-to-CPU off. Only otherwise do the
            // CPU and GPU lists apply.
            if ("green".equals(curChannel)) {
                disableH265 = false;
                useEgl2Cpu = true;
                useEglH264 = true;
                useEglH265 = true;
            } else if (containsValue(configData.getDisableChannel(), curChannel)
                    || containsValue(configData.getDisableUid(), uid)) {
                disableH265 = false;
                useEgl2Cpu = false;
                useEglH264 = true;
                useEglH265 = true;
            } else {
                // A CPU named in both disableH265Cpu and enableEgl2Cpu gets H.265 disabled and
                // EGL-to-CPU enabled.
                disableH265 = containsValue(configData.getDisableH265Cpu(), cpuType);
                useEgl2Cpu = containsValue(configData.getEnableEgl2Cpu(), cpuType);
                useEglH265 = !containsValue(configData.getDisableH265EglGpu(), gpuType);
                useEglH264 = !containsValue(configData.getDisableH264EglGpu(), gpuType);
            }
            // Keeps the device utility's H.265 switch in step with this flag.
            DevicesUtils.setDisableH265(disableH265);
            Logger.info("CGRtcConfig", "cpu:" + cpuType + ",gpu:" + gpuType
                    + ",disableH265:" + disableH265 + ",enableEgl2Cpu:" + useEgl2Cpu
                    + ",useEglH264:" + useEglH264
                    + ",useEglH265:" + useEglH265
                    + ",uid:" + uid, curChannel);
        }
        if (fetchNow) {
            fetchBlacklist();
        }
    }

    @Override
    public long getMediaCodecFailTimeout() {
        // The remote timeout is read only when the device is below the gray threshold. Otherwise
        // the stored value, initially 0, is returned.
        if (CustomizeSettings.INSTANCE.isBelowDeviceThreshold("client_gaming_config",
                "check_create_media_codec_failed_time_out_gray")) {
            mediaCodecFailTimeout = CustomizeSettings.INSTANCE.getIntOrDefault("client_gaming_config",
                    "check_create_media_codec_failed_time_out", 0);
        }
        return mediaCodecFailTimeout;
    }

    @Override
    public long getHwDecodeFallbackThreshold0() {
        // The setting holds three comma-separated numbers. "200,400,800" gives 200 here, 400 from
        // getHwDecodeFallbackThreshold1 and 800 from getHwDecodeFallbackThreshold2. Any other
        // entry count yields 0, and an unparsable entry yields 0 for its own slot.
        String threshold = CustomizeSettings.INSTANCE.getStringOrDefault("client_gaming_config",
                "hw_decode_fallback_threshold", "0,0,0");
        String[] split = threshold.split(",");
        if (split.length == 3) {
            return ExtFunctionsKt.parseLongOrDefault(split[0], 0L);
        } else {
            return 0;
        }
    }

    @Override
    public long getHwDecodeFallbackThreshold1() {
        String threshold = CustomizeSettings.INSTANCE.getStringOrDefault("client_gaming_config",
                "hw_decode_fallback_threshold", "0,0,0");
        String[] split = threshold.split(",");
        if (split.length == 3) {
            return ExtFunctionsKt.parseLongOrDefault(split[1], 0L);
        } else {
            return 0;
        }
    }

    @Override
    public long getHwDecodeFallbackThreshold2() {
        String threshold = CustomizeSettings.INSTANCE.getStringOrDefault("client_gaming_config",
                "hw_decode_fallback_threshold", "0,0,0");
        String[] split = threshold.split(",");
        if (split.length == 3) {
            return ExtFunctionsKt.parseLongOrDefault(split[2], 0L);
        } else {
            return 0;
        }
    }

    @Override
    public final boolean isEgl2Cpu() {
        return useEgl2Cpu;
    }

    @Override
    public final boolean useEglDecode(boolean isH265) {
        // The early-return device case and EGL-to-CPU both answer true for either codec. Only
        // after those does the per-codec flag decide, so useEglH265 has no effect while useEgl2Cpu
        // is set.
        if (isUnsupportedDevice()) {
            return true;
        }
        if (isEgl2Cpu()) {
            return true;
        } else {
            return isH265 ?
                    useEglH265 : useEglH264;
        }
    }

    @Override
    public boolean isHwFallbackUid() {
        String uid = LoginStore.getInstance().getUid();
        // Each comma-separated entry is a uid suffix: "1,3" matches uid 1021 but not 1022. An
        // empty setting gives false.
        String suffixConfig = CustomizeSettings.INSTANCE.getStringOrDefault("client_gaming_config",
                "hw_fallback_uid_suffix", "");
        if (!TextUtils.isEmpty(suffixConfig)) {
            String[] split = suffixConfig.split(",");
            if (split.length > 0) {
                for (String suffix : split) {
                    if (uid.endsWith(suffix)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isHwFallbackVersion() {
        String minVersion = CustomizeSettings.INSTANCE.getStringOrDefault("client_gaming_config",
                "hw_fallback_min_version", "");
        // True when the current version name compares at or above hw_fallback_min_version. An
        // empty setting gives false.
        return !TextUtils.isEmpty(minVersion)
                && VersionUtils.compareVersion(VersionUtils.getVersionName(), minVersion) >= 0;
    }

    @Override
    public void dispatchMessage(Message msg) {
        RtcHandler.INSTANCE.doHandleMessage(msg);
    }

    @Override
    public void logRtc(String tag, Object... args) {
        // The tag gets the prefix "RtcLogger." and the arguments are joined by Arrays.toString.
        // For example ("dec", 1, true) logs "[dec, 1, true]" under RtcLogger.dec.
        Logger.info("RtcLogger." + tag, Arrays.toString(args));
    }

    public final void init(RuntimeRequest request) {
        // Stored first because applyRtcSettings below derives the FEC version from the request's
        // gameCode.
        this.request = request;
        RtcEngine.setConfig(this);
        RtcEngine.getConfig().debugEnabled = false;
        RtcEngine.getConfig().loggable = RtcDefaults.INSTANCE;
        RtcEngine.getConfig().logSeverity = Logging.Severity.LS_VERBOSE;
        RtcEngine.getConfig().defaultWidth = GameLaunchHelper.INSTANCE.getDefaultWidth();
        RtcEngine.getConfig().defaultHeight = GameLaunchHelper.INSTANCE.getDefaultHeight();
        RtcEngine.getConfig().renderType = parseRenderType("DEFAULT_RENDER");
        applyRtcSettings();
        applyBitrateConfig();
        Logger.info("configRtcApi:" + RtcEngine.getConfig().debugEnabled + "true" + RtcEngine.getConfig().renderType);
    }

    public final void loadLocalConfig() {
        if (isUnsupportedDevice()) {
            return;
        }
        // Reads the blacklist saved by a previous successful fetch. The result is null when
        // nothing was stored.
        String val = ApplicationHolder.getContext().getSharedPreferences("VideoSinkAdapter",
                Context.MODE_PRIVATE)
                .getString("val", null);
        // Skipped when a fetch has already filled configData. With nothing stored, Gson returns
        // null for the null string, so configData stays null and the flags are untouched.
        if (configData == null) {
            try {
                configData = new Gson().fromJson(val, CGRtcConfigData.class);
                updateDeviceConfig(false);
            } catch (JsonParseException e) {
                Logger.error("CGRtcConfig", e);
            }
        }
        // A stored value means no fetch happens here. Only a start without a saved blacklist
        // fetches at once.
        if (!TextUtils.isEmpty(val)) {
            return;
        }
        fetchBlacklist();
    }

    public final void attachLayoutListener(View renderView) {
        // Refreshes the flags and starts a new fetch. Each call also adds one more listener to the
        // view.
        getInstance().updateDeviceConfig(true);
        renderView.addOnLayoutChangeListener(new LayoutChangeListener());
    }

    private static final class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                                   int oldTop, int oldRight, int oldBottom) {
            // Converts edges to origin plus size: left 100 and right 1380 give width 1280.
            ViewUtils.setViewBounds(left, top, right - left, bottom - top);
        }
    }
}

package app.gameview;

import com.netease.android.cloudgame.rtc.utils.CGRenderType;

import android.os.Message;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtcncg.Logging;
import org.webrtcncg.audio.AudioDeviceModule;

/**
 * Settings of the RTC client (RtcClient, the render views, the decoders) and its hooks into the app.
 * One instance is active, set on RtcEngine; the app's subclass (CGRtcConfig) fills the fields and
 * overrides the hooks from its remote settings.
 */
public class RtcConfig {
    /** Receives the client's log lines. */
    public interface Loggable {
        void onLogMessage(String message, Logging.Severity severity, String tag);
    }

    public boolean debugEnabled = false;
    public Loggable loggable;
    public Logging.Severity logSeverity = Logging.Severity.LS_INFO;
    public int defaultWidth;
    public int defaultHeight;
    public CGRenderType renderType = CGRenderType.DEFAULT_RENDER;
    /** bps; 0 leaves the connection's own value. */
    public int minBitrate;
    public int startBitrate;
    public int maxBitrate;
    public boolean dataChannelEnabled = false;
    public DataChannelConfig dataChannelConfig;
    public boolean muteMicrophoneOnStart = false;
    public boolean softwareDecoder = false;
    public boolean useCustomMask = false;
    public boolean useDefaultViewId = false;
    /** Passed to the texture source of the GPU render paths: run its pending task on mobile sessions. */
    public boolean mobileRemainTask = false;
    public AudioDeviceModule audioDeviceModule;

    public long getMediaCodecFailTimeout() {
        return 0;
    }

    public long getHwDecodeFallbackThreshold0() {
        return 0;
    }

    public long getHwDecodeFallbackThreshold1() {
        return 0;
    }

    public long getHwDecodeFallbackThreshold2() {
        return 0;
    }

    public boolean isEgl2Cpu() {
        return false;
    }

    public boolean useEglDecode(boolean isH265) {
        return true;
    }

    public boolean isHwFallbackUid() {
        return false;
    }

    public boolean isHwFallbackVersion() {
        return false;
    }

    public void dispatchMessage(Message msg) {
    }

    public void logRtc(String tag, Object... args) {
        if (loggable != null) {
            loggable.onLogMessage(Arrays.toString(args), logSeverity, tag);
        }
    }

    /** Log lines of the client go through logRtc. */
    public final void log(String tag, Object... args) {
        logRtc(tag, args);
    }

    /** Messages of the decoders (NCGRtcHandler) reach the app here. */
    public final void handleMessage(Message msg) {
        dispatchMessage(msg);
    }

    /** The decoder of a stream gets the shared EGL context when the config allows EGL decoding for its codec. */
    public final boolean checkH265Support(boolean isH265) {
        return useEglDecode(isH265);
    }

    /** Field trials given to the native library; only when the media options enable them. */
    public String getFieldTrials() {
        RtcEngine.MediaOptions options = RtcEngine.getMediaOptions();
        return options.enableFieldTrials && options.fieldTrials != null ? options.fieldTrials : "";
    }

    /** Null: the library is loaded from the app's own library folder. */
    public String getNativeLibraryPath() {
        return null;
    }

    /** The client's media options for the game's start request (the game's extras). */
    public final void fillJson(JSONObject json) {
        RtcEngine.MediaOptions options = RtcEngine.getMediaOptions();
        try {
            json.put("fec_version", options.fecVersion);
            json.put("enable_audio_processing", options.enableAudioProcessing);
            json.put("enable_stats_report", options.enableStatsReport);
            json.put("field_trials", getFieldTrials());
        } catch (JSONException ignored) {
        }
    }

    /** What the client can play, sent with the game socket's auth message. */
    public final void appendAuthParams(JSONObject data) throws JSONException {
        data.put("fec_version", RtcEngine.getMediaOptions().fecVersion);
        data.put("render_type", renderType.name());
        data.put("egl_decode_h265", useEglDecode(true));
    }
}

package com.netease.android.cloudgame.rtc.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtcncg.MediaConstraints;
import org.webrtcncg.PeerConnection;
import org.webrtcncg.RTCStatsReport;
import org.webrtcncg.StatsReport;
import org.webrtcncg.audio.AudioDeviceModule;
import org.webrtcncg.audio.JavaAudioDeviceModule;

/** Helpers of the RTC client: connection settings, audio, permission and stats as JSON. */
public final class ColorUtils {
    private ColorUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The media server's candidates come in its offer, so no ICE servers are given. */
    public static PeerConnection.RTCConfiguration createRtcConfig(boolean withIceServers) {
        return new PeerConnection.RTCConfiguration(Collections.emptyList());
    }

    /** The microphone for a game: no processing that would delay the voice. */
    public static MediaConstraints createAudioConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.a.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        constraints.a.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
        constraints.a.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
        constraints.a.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        return constraints;
    }

    public static AudioDeviceModule createAudioDeviceModule(Context context) {
        return JavaAudioDeviceModule.create(context);
    }

    /** {"timestamp": us, "stats": {id: {name: value}}}; null gives "null". */
    public static String statsReportToJson(RTCStatsReport report) {
        if (report == null) {
            return "null";
        }
        try {
            JSONObject stats = new JSONObject();
            for (Map.Entry<String, Map<String, Object>> entry : report.getStatsMap().entrySet()) {
                stats.put(entry.getKey(), new JSONObject(entry.getValue()));
            }
            return new JSONObject().put("timestamp", report.getTimestampUs()).put("stats", stats).toString();
        } catch (JSONException e) {
            return "null";
        }
    }

    /** [{"id", "type", "timestamp", "values": {name: value}}]; null gives "null". */
    public static String legacyReportsToJson(StatsReport[] reports) {
        if (reports == null) {
            return "null";
        }
        try {
            JSONArray array = new JSONArray();
            for (StatsReport report : reports) {
                JSONObject values = new JSONObject();
                if (report.values != null) {
                    for (StatsReport.Value value : report.values) {
                        values.put(value.name, value.value);
                    }
                }
                array.put(new JSONObject().put("id", report.id).put("type", report.type)
                        .put("timestamp", report.timestamp).put("values", values));
            }
            return array.toString();
        } catch (JSONException e) {
            return "null";
        }
    }

    /**
     * With swap on (a portrait game), the answer asks the server for the swapped picture with a
     * session line "a=x-swap-ratio:1" after the "t=" line; otherwise the answer is unchanged.
     */
    public static String applySwapRatio(String sdp, boolean swap) {
        if (!swap || sdp == null || sdp.contains("a=x-swap-ratio")) {
            return sdp;
        }
        int t = sdp.indexOf("\nt=");
        if (t < 0) {
            return sdp;
        }
        int end = sdp.indexOf('\n', t + 1);
        if (end < 0) {
            return sdp + "\na=x-swap-ratio:1";
        }
        return sdp.substring(0, end + 1) + "a=x-swap-ratio:1\n" + sdp.substring(end + 1);
    }
}

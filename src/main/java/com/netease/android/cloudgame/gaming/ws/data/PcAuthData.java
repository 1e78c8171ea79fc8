/*
 * Builds the "auth" websocket message for a PC game session. The constructor fixes the session
 * fields, and toString writes them into a "data" object inside the JSON from getObject().
 * disableCodecs is the one mutable field, so it must be assigned before toString for it to change
 * the codec choice or the apk_decoder value.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import com.netease.android.cloudgame.rtc.utils.NetworkStateUtils;
import com.netease.android.cloudgame.utils.VersionUtils;
import com.netease.android.cloudgame.utils.DevicesUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.gameview.RtcEngine;

public class PcAuthData extends Data {
    public final int fps;
    // 运营商ID
    public final int preferNetworkOperator;
    public final String res;
    public final boolean enableResolutionConfig;
    /**
     * Public and non-final, so it can be set after construction. It is handed to
     * MobileAuthData.getRealCodec and DevicesUtils.getApkDecoder when the message is built.
     */
    public List<String> disableCodecs;
    private final String userId;
    private final String token;
    private final String gameCode;
    private final int width;
    private final int height;
    private final String quality;
    private final String codec;
    public final String liveTicket;

    public PcAuthData(String userId, String token, String gameCode, int width, int height, String quality, String codec,
                      String liveTicket, int fps, int preferNetworkOperator, String res, boolean enableResolutionConfig) {
        // The current time in milliseconds, as a decimal string, is passed to the superclass
        // constructor.
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.codec = codec;
        this.liveTicket = liveTicket;
        this.fps = fps;
        this.preferNetworkOperator = preferNetworkOperator;
        this.res = res;
        this.enableResolutionConfig = enableResolutionConfig;
    }

    public String getGameCode() {
        return gameCode;
    }

    /**
     * True only when userId, token, gameCode and quality are all non-empty and width and height
     * are both positive. codec, res and liveTicket are not checked.
     */
    boolean isValid() {
        return !TextUtils.isEmpty(userId) &&
                !TextUtils.isEmpty(token) &&
                !TextUtils.isEmpty(gameCode) &&
                !TextUtils.isEmpty(quality) &&
                width > 0 &&
                height > 0;
    }

    @Override
    public String toString() {
        JSONObject wsJson = getObject();
        try {
            JSONObject data = new JSONObject();
            data.put("user_id", userId);
            data.put("token", token);
            data.put("game_code", gameCode);
            data.put("w", width);
            data.put("h", height);
            data.put("quality", quality);
            data.put("platform", 2);
            data.put("draw_mouse", 1);
            data.put("fps", fps);
            // res is sent only when the flag is set. Otherwise the key is left out even if res
            // holds a value.
            if (enableResolutionConfig) {
                data.put("res", res);
            }
            data.put("version", VersionUtils.getVersionName());
            if (!TextUtils.isEmpty(liveTicket)) {
                data.put("live_ticket", liveTicket);
            }
            // The codec string that is sent comes from getRealCodec, which also receives
            // disableCodecs.
            String codecToEnable = MobileAuthData.getRealCodec(codec, disableCodecs);
            data.put("codec", codecToEnable);
            JSONArray codecs = new JSONArray();
            // The array is built by substring checks, with hevc first. A codec containing both
            // names gives ["hevc","h264"]. A null value, or one containing neither name, gives an
            // empty array.
            if (codecToEnable != null && codecToEnable.contains("hevc")) {
                codecs.put("hevc");
            }
            if (codecToEnable != null && codecToEnable.contains("h264")) {
                codecs.put("h264");
            }
            data.put("codecs", codecs);
            data.put("apk_decoder", DevicesUtils.getApkDecoder(disableCodecs));
            // Negative values leave the key out, while 0 and above are sent. For example, -1 omits
            // it and 0 sends 0.
            if (preferNetworkOperator >= 0) {
                data.put("prefer_network_operator", preferNetworkOperator);
            }

            // The engine receives the same data object after the fields above are set.
            RtcEngine.getInstance().appendAuthParams(data);


            data.put("network_type", NetworkStateUtils.getNetworkType());
            // data is attached last. If any earlier put throws JSONException, the rest is skipped
            // and the returned string has no "data" key.
            wsJson.put("data", data);
        } catch (JSONException ignored) {

        }
        return wsJson.toString();
    }

    @Override
    public String getOperate() {
        return "auth";
    }
}

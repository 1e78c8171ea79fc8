/*
 * Builds the "auth" message that opens a session. The constructors fix the field values and stamp
 * the message id with the creation time in milliseconds. toString assembles the JSON, filtering
 * the requested codecs through MobileAuthData.getRealCodec with the disableCodecs list set on the
 * instance. Environment values such as the app version, decoder info, RTC engine parameters and
 * network type are read each time toString runs, so later calls can give different text.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.gameview.RtcEngine;

import com.netease.android.cloudgame.rtc.utils.NetworkStateUtils;
import com.netease.android.cloudgame.utils.VersionUtils;
import com.netease.android.cloudgame.utils.DevicesUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证信息
 */
public class AuthData extends Data {

    private final String userId;
    private final String token;
    private final String gameCode;
    private final int width;
    private final int height;
    private final String quality;
    private final String codec;
    public final String liveTicket;
    public final int fps;
    /**
     * A negative value means no preference; toString writes the key only when the value is zero or
     * more.
     */
    public final int preferNetworkOperator;

    /**
     * Short form: no live ticket, so live_ticket is omitted; fps is 30 and no operator preference
     * is set.
     */
    public AuthData(String userId, String token, String gameCode, int width, int height, String quality, String codec) {
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.codec = codec;
        liveTicket = "";
        fps = 30;
        preferNetworkOperator = -1;
    }

    public AuthData(String userId, String token, String gameCode, int width, int height, String quality, String codec, String liveTicket, int fps, int preferNetworkOperator) {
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
    }

    @NonNull
    @Override
    public String getOperate() {
        return Data.AUTH;
    }

    /** 游戏代码 */
    public String getGameCode() {
        return gameCode;
    }

    /**
     * Checks user id, token, game code, quality and a positive size only; codec, fps, liveTicket
     * and disableCodecs are not checked.
     */
    boolean isValid() {
        return (!TextUtils.isEmpty(userId))
                && (!TextUtils.isEmpty(token))
                && (!TextUtils.isEmpty(gameCode))
                && (!TextUtils.isEmpty(quality))
                && (width > 0)
                && (height > 0);
    }


    @NonNull
    @Override
    public String toString() {
        JSONObject root = getObject();
        JSONObject data = new JSONObject();
        JSONArray array;
        try {
            data.put(Data.USER_ID, userId);
            data.put(Data.TOKEN, token);
            data.put(Data.GAME_CODE, gameCode);
            data.put(Data.W, width);
            data.put(Data.H, height);
            data.put(Data.QUALITY, quality);
            data.put(Data.PLATFORM, Data.ANDROID);
            data.put(Data.DRAW_MOUSE, 1);
            data.put(Data.FPS, fps);
            data.put(Data.VERSION, VersionUtils.getVersionName());
            if (!TextUtils.isEmpty(liveTicket)) {
                data.put(Data.LIVE_TICKET, liveTicket);
            }
            // Example: codec "h264,hevc" with disableCodecs ["h265"] gives "h264", because the
            // filter "h265" also removes "hevc". A null or empty disable list leaves codec
            // unchanged.
            String realcodec = MobileAuthData.getRealCodec(codec, disableCodecs);
                data.put(Data.CODEC, realcodec);
            array = new JSONArray();
            // The array comes from substring tests on the filtered string and always lists "hevc"
            // before "h264", whatever order the string has; a null codec leaves it empty.
            if (realcodec != null && realcodec.contains("hevc")) {
                array.put("hevc");
            }
            if (realcodec != null && realcodec.contains("h264")) {
                array.put("h264");
            }
            data.put(Data.CODECS, array);
            data.put(Data.APK_DECODER, DevicesUtils.getApkDecoder(disableCodecs));
            if (preferNetworkOperator >= 0) {
                data.put(Data.PREFER_NETWORK_OPERATOR, preferNetworkOperator);
            }
            // The engine's parameters are added before network_type, so a network_type key from
            // the engine is overwritten by the next put.
            RtcEngine.getInstance().appendAuthParams(data);
            data.put(Data.NETWORK_TYPE, NetworkStateUtils.getNetworkType());
            root.put(Data.DATA, data);
        } catch (JSONException ignored) {
        }
        return root.toString();
    }

    /**
     * Set before toString to take effect; it feeds both the codec filter and the decoder info.
     */
    public List<String> disableCodecs;
}

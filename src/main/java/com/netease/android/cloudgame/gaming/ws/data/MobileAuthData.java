/*
 * Builds the "auth" message with the same layout as AuthData, except that fps is sent as a string
 * and no draw_mouse field is written. The message id is the creation time in milliseconds. The
 * static getRealCodec, which AuthData also uses, removes disabled entries from a comma-separated
 * codec list. toString sends the result both as the codec string and as a codecs array. Version,
 * decoder info and network type are read each time toString runs.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.gameview.RtcEngine;

import com.netease.android.cloudgame.rtc.utils.NetworkStateUtils;
import com.netease.android.cloudgame.utils.VersionUtils;
import com.netease.android.cloudgame.utils.DevicesUtils;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证信息
 */
public class MobileAuthData extends Data {

    private final String userId;
    private final String token;
    private final String gameCode;
    private final int width;
    private final int height;
    private final String quality;
    private final String codec;
    /**
     * Kept as a string, so the JSON value is quoted, for example "30", unlike AuthData's numeric
     * fps.
     */
    private final String fps;
    public final String liveTicket;
    /**
     * Below zero means no preference, and toString leaves the key out.
     */
    public final int preferNetworkOperator;

    public MobileAuthData(String userId, String token, String gameCode, int width, int height, String quality, String codec) {
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.codec = codec;
        liveTicket = "";
        preferNetworkOperator = -1;
        // Default frame rate for the short constructor; liveTicket is empty there, so live_ticket
        // is omitted.
        this.fps = "30";
    }

    public MobileAuthData(String userId, String token, String gameCode, int width, int height, String quality, String codec, String liveTicket, int preferNetworkOperator, String fps) {
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.codec = codec;
        this.liveTicket = liveTicket;
        this.preferNetworkOperator = preferNetworkOperator;
        this.fps = fps;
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
     * Checks user id, token, game code, quality and a positive size only; codec and fps are not
     * checked.
     */
    boolean isValid() {
        return (!TextUtils.isEmpty(userId))
                && (!TextUtils.isEmpty(token))
                && (!TextUtils.isEmpty(gameCode))
                && (!TextUtils.isEmpty(quality))
                && (width > 0)
                && (height > 0);
    }

    /**
     * Public and mutable. toString reads it both for codec filtering and for decoder info, so set
     * it before serializing.
     */
    public List<String> disableCodecs;

    /**
     * True when the filter equals the codec exactly, or when the filter is "h265" and the codec is
     * "hevc". Comparison is case-sensitive, and a null filter never matches.
     */
    private static Boolean matchesCodec(String codec, String codecFilter){
        return codecFilter != null && codecFilter.equals(codec) || "h265".equals(codecFilter) && "hevc".equals(codec);
    }
    /**
     * Filtering runs only when the list and the codec string are both non-empty; otherwise the
     * input, even null, comes back unchanged.
     */
    public static String getRealCodec(String originCodec, List<String> disableCodecs){
        if (disableCodecs != null && disableCodecs.size() > 0 && !TextUtils.isEmpty(originCodec)) {
            // Entries are split on commas without trimming, so " hevc" would match neither a
            // "hevc" nor an "h265" filter.
            String[] codecs = originCodec.split(",");
            StringBuilder builder = new StringBuilder();
            boolean isFirst = true;
            for(String dec:codecs){
                if (!CollectionsKt.any(disableCodecs, codecFilter -> matchesCodec(dec, codecFilter))){
                    // isFirst keeps a comma from leading the output. Example: "hevc,h264" with
                    // ["h265"] returns "h264", and with ["h264","hevc"] it returns an empty
                    // string.
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        builder.append(",");
                    }
                    builder.append(dec);
                }
            }
            originCodec = builder.toString();
        }
        return originCodec;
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
            data.put(Data.FPS, fps);

            data.put(Data.VERSION, VersionUtils.getVersionName());
            if (!TextUtils.isEmpty(liveTicket)) {
                data.put(Data.LIVE_TICKET, liveTicket);
            }
            String realcodec = getRealCodec(codec, disableCodecs);
            data.put(Data.CODEC, realcodec);
            array = new JSONArray();
            // The array order is fixed at hevc then h264, whatever order realcodec has, and other
            // codec names never enter it.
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
            // network_type is written after the engine's parameters, so it replaces any same key
            // they add.
            RtcEngine.getInstance().appendAuthParams(data);
            data.put(Data.NETWORK_TYPE, NetworkStateUtils.getNetworkType());
            root.put(Data.DATA, data);
        } catch (JSONException ignored) {
        }
        return root.toString();
    }
}

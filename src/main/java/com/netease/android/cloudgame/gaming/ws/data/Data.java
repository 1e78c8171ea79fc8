/*
 * Base of the JSON messages in this package, all sharing the envelope {"id", "op", "data"}, where
 * id is left out when empty. Each subclass names its op through getOperate. Outgoing types build
 * their text in toString with one of the getObject helpers. fromJson turns incoming text into a
 * typed object by reading op, id and data and passing data to the matching subclass's
 * fromJsonData.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public abstract class Data implements Serializable {

    /**
     * Keys and op names shared by all subclasses; changing one changes the wire format of every
     * message that uses it.
     */
    static final String OP = "op";
    static final String ID = "id";
    static final String DATA = "data";
    static final String GAME_CODE = "game_code";
    static final String USER_ID = "user_id";
    static final String TOKEN = "token";
    static final String QUALITY = "quality";
    static final String CODEC = "codec";
    static final String CODECS ="codecs";
    static final String APK_DECODER ="apk_decoder";
    static final String PREFER_NETWORK_OPERATOR ="prefer_network_operator";
    static final String NETWORK_TYPE = "network_type";
    static final String W = "w";
    static final String CMD = "cmd";
    static final String H = "h";
    static final String PLATFORM = "platform";
    /**
     * Numeric platform value written into both auth messages.
     */
    static final int ANDROID = 2;
    static final String LIVE_TICKET = "live_ticket";


    static final String OFFER = "offer";
    static final String AUTH = "auth";
    static final String CLOSE = "close";
    static final String INPUT = "input";
    static final String GAME_SET_QUALITY = "game_set_quality";
    static final String ANSWER = "answer";
    static final String SDP = "sdp";
    private static final String INFO = "info";
    static final String ERROR = "error";
    static final String RESULT = "result";
    private static final String PONG = "pong";
    static final String CODE = "code";
    static final String REASON = "reason";
    /**
     * Null unless the id constructor was used; getObject omits it when null or empty.
     */
    private String id = null;
    static final String DRAW_MOUSE = "draw_mouse";
    static final String FPS = "fps";
    static final String VERSION = "version";

    Data() {
    }

    Data(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Builds the envelope without data. getOperate is called here, so the subclass override
     * decides the op.
     */
    JSONObject getObject() {
        JSONObject root = new JSONObject();
        try {
            if (!TextUtils.isEmpty(getId())) {
                root.put(ID, getId());
            }
            root.put(OP, getOperate());
        } catch (JSONException ignored) {
        }
        return root;
    }

    /**
     * Example: AnswerData("v=0") yields {"op":"answer","data":{"sdp":"v=0"}}.
     */
    JSONObject getObject(String key, String value) {
        JSONObject root = getObject();
        JSONObject object = new JSONObject();
        try {
            object.put(key, value);
            root.put(DATA, object);
        } catch (JSONException ignored) {
        }
        return root;
    }

    @Nullable
    public static Data fromJson(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        if ('{' != response.charAt(0)) {
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            Logger.warn(e);
            return null;
        }
        String op = json.optString(OP, "");
        String id = json.optString(ID, "");
        // optJSONObject gives null when data is absent or not an object; each fromJsonData below
        // then leaves its fields unset.
        JSONObject data = json.optJSONObject(DATA);
        switch (op) {
            case OFFER:
                return new OfferData(id).fromJsonData(data);
            case INFO:
                // The info op carries nothing parsed: a new InfoData is returned without its data
                // or id.
                return new InfoData();
            case INPUT:
                // Input messages keep no id; cmd and state come only from data.
                return new ServerInputData(data);
            case RESULT:
                return new ResultData(id).fromJsonData(data);
            case ERROR:
                return new ErrorData(id).fromJsonData(data);
            case CLOSE:
                return new CloseData().fromJsonData(data);
            case PONG:
                // Pong replies are only logged and yield null, the same as an unknown op.
                Logger.debug(response);
                return null;
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return getObject().toString();
    }

    public abstract String getOperate();

    /**
     * The default ignores data. Subclasses that read incoming fields override it and return
     * themselves, so the call chains on the constructor.
     */
    public Data fromJsonData(JSONObject data) {
        return this;
    }

}

/*
 * Holds an SDP offer from the server, filled by fromJsonData from data.sdp and data.option. Its
 * methods answer questions about the SDP text by scanning it: whether it is present, whether it
 * contains "sendrecv", the session name line, and the first dotted address on a candidate line.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import org.json.JSONObject;

import logging.Logger;

/**
 * 服务端offer协议
 */

public class OfferData extends Data {

    public String sdp;
    public JSONObject option;

    OfferData(@Nullable String id) {
        super(id);
    }

    @NonNull
    @Override
    public String getOperate() {
        return Data.OFFER;
    }

    @NonNull
    @Override
    public OfferData fromJsonData(JSONObject data) {
        // With null data both fields stay null; a missing sdp key gives "", and a missing or
        // non-object option gives null.
        if (data != null) {
            sdp = data.optString(Data.SDP, "");
        }
        if (data != null) {
            option = data.optJSONObject("option");
        }
        return this;
    }

    public JSONObject getOption() {
        return option;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(sdp);
    }

    /**
     * 支持对话
     */
    public boolean supportMic() {
        return sdp != null && sdp.contains("sendrecv");
    }

    /**
     * Returns the text after "s=" on the first such line that has more text, passed through
     * trimChar with '\r' because lines are split only on \n; returns "" when none is found.
     */
    public String getRtcSession() {
        if (sdp != null) {
            for (String line : sdp.split("\\n")) {
                if (line.startsWith("s=") && line.length() > 2) {
                    return ExtFunctionsKt.trimChar(line.substring(2), '\r');
                }
            }
        }
        return "";
    }

    public String getOfferIp() {
        if (sdp != null) {
            for (String line : sdp.split("\\n")) {
                if (line.startsWith("a=candidate:")) {
                    for (String item : line.split(" ")) {
                        try {
                            if (item.matches("\\d{0,3}\\.\\d{0,3}\\.\\d{0,3}\\.\\d{0,3}")) {
                                return item;
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                }
            }
        }
        return "";
    }
}

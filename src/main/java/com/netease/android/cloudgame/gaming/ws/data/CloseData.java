/*
 * Holds a server close notice. fromJsonData reads the numeric code, which is 0 when absent, and
 * the reason with an empty-string default. With null data, code stays 0 and reason stays null.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import org.json.JSONObject;

public class CloseData extends Data {

    public int code;
    public String reason;

    CloseData() {
    }

    @NonNull
    @Override
    public String getOperate() {
        return Data.CLOSE;
    }

    @NonNull
    @Override
    public CloseData fromJsonData(JSONObject jsonData) {
        if (jsonData == null) {
            return this;
        }
        code = jsonData.optInt(Data.CODE);
        reason = ExtFunctionsKt.optStringOrDefault(jsonData, Data.REASON, "");
        return this;
    }
}

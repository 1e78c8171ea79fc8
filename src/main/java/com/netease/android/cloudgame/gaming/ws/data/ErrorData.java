/*
 * Holds a server error message. fromJsonData reads errcode into code and errmsg into message,
 * giving 0 and an empty string for missing keys. Both stay unset when data is null.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class ErrorData extends Data {

    public int code;
    public String message;

    ErrorData(String id) {
        super(id);
    }

    @NonNull
    @Override
    public String getOperate() {
        return Data.ERROR;
    }

    @NonNull
    @Override
    public ErrorData fromJsonData(JSONObject jsonData) {
        if (jsonData == null) {
            return this;
        }
        code = jsonData.optInt("errcode");
        message = jsonData.optString("errmsg");
        return this;
    }
}

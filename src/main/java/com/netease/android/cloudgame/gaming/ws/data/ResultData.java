/*
 * Holds a server result reply. info summarises data as "container,encoder", with ",host" appended
 * only when data has a host key; for example {"container":"c","encoder":"e"} gives "c,e". Missing
 * keys become empty strings, and null data leaves info null.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class ResultData extends Data {

    public String info;

    public ResultData(@Nullable String id) {
        super(id);
    }

    @NonNull
    @Override
    public String getOperate() {
        return Data.RESULT;
    }

    @NonNull
    @Override
    public ResultData fromJsonData(JSONObject jsonData) {
        if (jsonData == null) {
            return this;
        }
        info = jsonData.optString("container") + "," + jsonData.optString("encoder");
        if (jsonData.has("host")) {
            info += "," + jsonData.optString("host");
        }
        return this;
    }
}

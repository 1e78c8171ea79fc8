package com.netease.android.cloudgame.plugin.export.data;

import org.json.JSONObject;

/**
 * One message of the push channel, {"op": ..., "data": ...}. Each kind reads its own fields in
 * fromJson and returns itself (a few return null when "data" is missing).
 */
public class Response {

    public String op;

    /** json may be null (a queue_success message without "data"). */
    public Response fromJson(JSONObject json) {
        if (json != null) op = json.optString("op");
        return this;
    }
}

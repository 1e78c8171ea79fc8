package com.netease.android.cloudgame.plugin.export.data;

import org.json.JSONObject;

/** The server's answer to one {@link PushRequest}: the request's id, and a result code and message. */
public class ResponseResult extends Response {

    public String id;
    public int code;
    public String msg;

    @Override
    public ResponseResult fromJson(JSONObject json) {
        super.fromJson(json);
        id = json.optString("id");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            code = data.optInt("code");
            msg = data.optString("msg");
        }
        return this;
    }
}

package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A viewer withdrew a game control request. */
public class ResponseDeleteControlRequest extends Response {

    public String roomId;

    public String userId;

    @Override
    public ResponseDeleteControlRequest fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        userId = data.optString("user_id");
        return this;
    }
}

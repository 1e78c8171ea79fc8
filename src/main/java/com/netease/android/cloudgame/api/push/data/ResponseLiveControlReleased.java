package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The control of a live room's game was handed back. */
public class ResponseLiveControlReleased extends Response {

    public String roomId;

    @Override
    public ResponseLiveControlReleased fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        return this;
    }
}

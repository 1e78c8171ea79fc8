package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** Game control in a live room went back to the host. */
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

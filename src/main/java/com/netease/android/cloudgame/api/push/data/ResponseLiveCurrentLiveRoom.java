package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The live room the user is in now, as the server sees it (empty when none). */
public class ResponseLiveCurrentLiveRoom extends Response {

    public String roomId;

    public String getRoomId() {
        return roomId;
    }

    @Override
    public ResponseLiveCurrentLiveRoom fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        return this;
    }
}

package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The live room the user is in now, as another client of the same account set it. */
public class ResponseLiveCurrentLiveRoom extends Response {

    private String roomId;

    @Override
    public ResponseLiveCurrentLiveRoom fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        return this;
    }

    public String getRoomId() {
        return roomId;
    }
}

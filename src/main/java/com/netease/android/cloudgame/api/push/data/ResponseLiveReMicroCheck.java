package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The server asks the room's speakers to check their microphone again. */
public class ResponseLiveReMicroCheck extends Response {

    public String roomId;

    @Override
    public ResponseLiveReMicroCheck fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        return this;
    }
}

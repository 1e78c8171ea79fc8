package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The host has no game time left to lend under control protection. */
public class ResponseLiveControlProtectNoGameTime extends Response {

    public String roomId;

    public String tip;

    @Override
    public ResponseLiveControlProtectNoGameTime fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        tip = data.optString("tip");
        return this;
    }
}

package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The device (and platform, -1 when not sent) now in the user's live room. */
public class ResponseLiveCurrentLiveDevice extends Response {

    private String roomId;
    private String deviceId;
    private int platform = -1;

    @Override
    public ResponseLiveCurrentLiveDevice fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        deviceId = data.optString("device_id");
        platform = data.optInt("platform", -1);
        return this;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getPlatform() {
        return platform;
    }
}

/*
 * Reads the room id, device id and platform from "data" and hands them out through getters.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The device and platform the user's live room session runs on; platform is -1 when not given. */
public class ResponseLiveCurrentLiveDevice extends Response {

    public String roomId;

    public String deviceId;

    /**
     * Starts at -1 so that a message without "data" also leaves the not-given marker.
     */
    public int platform = -1;

    public String getRoomId() {
        return roomId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getPlatform() {
        return platform;
    }

    @Override
    public ResponseLiveCurrentLiveDevice fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        deviceId = data.optString("device_id");
        // The fallback of -1 keeps a missing platform distinct from a real 0.
        platform = data.optInt("platform", -1);
        return this;
    }
}

/*
 * Keeps the room id of the unmute push, read from "data.room_id".
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The host unmuted this user in a live room. */
public class ResponseLiveRoomUnMute extends Response {

    public String roomId;

    @Override
    public ResponseLiveRoomUnMute fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        // A missing "data" leaves roomId null; a missing key gives an empty string.
        if (data == null) return this;
        roomId = data.optString("room_id");
        return this;
    }
}

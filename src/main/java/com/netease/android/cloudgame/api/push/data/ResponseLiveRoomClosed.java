/*
 * Keeps the id of the closed room, read from "data.room_id".
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A live room was closed. */
public class ResponseLiveRoomClosed extends Response {

    public String roomId;

    @Override
    public ResponseLiveRoomClosed fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        // Without "data" roomId stays null; with "data" but no room_id key it is empty.
        if (data == null) return this;
        roomId = data.optString("room_id");
        return this;
    }
}

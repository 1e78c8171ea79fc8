/*
 * Keeps the id of the room the user was kicked from, read from "data.room_id".
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** This user was kicked out of a live room. */
public class ResponseLiveRoomKick extends Response {

    public String roomId;

    @Override
    public ResponseLiveRoomKick fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        // A missing "data" leaves roomId null; a missing key gives an empty string.
        if (data == null) return this;
        roomId = data.optString("room_id");
        return this;
    }
}

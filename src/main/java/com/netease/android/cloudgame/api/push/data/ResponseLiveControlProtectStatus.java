/*
 * Reads the room, the requesting user and the request status from the push's "data" object.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The state (approved, rejected, ...) of a guest's account-protection request. */
public class ResponseLiveControlProtectStatus extends Response {

    public String roomId;

    public String status;

    public String userId;

    @Override
    public ResponseLiveControlProtectStatus fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        // status is kept as the raw string sent and is not checked against known states; an absent
        // key gives an empty string.
        status = data.optString("status");
        userId = data.optString("user_id");
        return this;
    }
}

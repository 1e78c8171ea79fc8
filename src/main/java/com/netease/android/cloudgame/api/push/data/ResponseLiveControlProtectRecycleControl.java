/*
 * Reads the room, the user, the expiry time and the tip text of the recycle-control push from
 * "data".
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** Control in a live room is taken back after a protection period. */
public class ResponseLiveControlProtectRecycleControl extends Response {

    public String roomId;

    public String userId;

    public long expiredTime;

    public String tip;

    @Override
    public ResponseLiveControlProtectRecycleControl fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        userId = data.optString("user_id");
        // A missing expired_time gives 0; the value is kept exactly as sent, with no unit
        // conversion.
        expiredTime = data.optLong("expired_time");
        tip = data.optString("tip");
        return this;
    }
}

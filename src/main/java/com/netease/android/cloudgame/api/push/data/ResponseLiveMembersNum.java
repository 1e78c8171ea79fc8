/*
 * Reads the room id and its new member count from "data".
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The member count of a live room changed. */
public class ResponseLiveMembersNum extends Response {

    public String roomId;

    public int total;

    @Override
    public ResponseLiveMembersNum fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        // The count comes from members_num; a missing value reads as 0, the same as an empty room.
        total = data.optInt("members_num");
        return this;
    }
}

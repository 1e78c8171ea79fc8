/*
 * Reads which room the control request is for, plus the requesting user's id and name, from
 * "data".
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A viewer asks the host for game control. */
public class ResponseLiveControlRequest extends Response {

    public String roomId;

    public String requestUserId;

    public String requestUserName;

    @Override
    public ResponseLiveControlRequest fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        // Without "data" all three fields stay null; absent keys inside it give empty strings.
        if (data == null) return this;
        roomId = data.optString("room_id");
        requestUserId = data.optString("request_user_id");
        requestUserName = data.optString("request_user_name");
        return this;
    }
}

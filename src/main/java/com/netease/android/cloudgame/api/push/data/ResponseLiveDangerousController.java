/*
 * Reads the room and the risky controller's id and nickname from the push's "data" object.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A controller in a live room did something risky with the host's account. */
public class ResponseLiveDangerousController extends Response {

    public String roomId;

    public String userId;

    public String nickname;

    @Override
    public ResponseLiveDangerousController fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        userId = data.optString("user_id");
        // The key is nickname; when it is absent the field reads as an empty string, while a
        // missing "data" leaves it null.
        nickname = data.optString("nickname");
        return this;
    }
}

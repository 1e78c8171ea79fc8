/*
 * Reads the room and the releasing controller's id and nickname from the push's "data" object.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A controller gave game control back. */
public class ResponseLiveReleaseControl extends Response {

    public String roomId;

    public String userId;

    public String nickName;

    @Override
    public ResponseLiveReleaseControl fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        userId = data.optString("user_id");
        // nickName is filled from the JSON key nickname; when that key is absent it reads as an
        // empty string.
        nickName = data.optString("nickname");
        return this;
    }
}

/*
 * Reads the kick code and message of the ended-game push from its "data" object.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The user's QQ mini game was ended by another sign-in. */
public class ResponseKickQQGame extends Response {

    public int kickCode;
    public String kickMsg;

    @Override
    public ResponseKickQQGame fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        // A missing kick_code reads as 0 and a missing kick_msg as an empty string.
        kickCode = data.optInt("kick_code");
        kickMsg = data.optString("kick_msg");
        return this;
    }
}

/*
 * Reads the private-chat switch push, taking is_on from the message's "data" object after the base
 * parse.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The user turned private chat on or off. */
public class ResponsePrivateChatSwitch extends Response {

    public boolean isOn;

    @Override
    public ResponsePrivateChatSwitch fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        // A missing data object or a missing is_on key both leave isOn false, the same as an
        // explicit off.
        isOn = data.optBoolean("is_on");
        return this;
    }
}

/*
 * Reads the room id and the chat switch state from the push's "data" object.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The host switched the room's chat on or off. */
public class ResponseLiveChatRoomSwitch extends Response {

    public String roomId;

    public boolean open;

    @Override
    public ResponseLiveChatRoomSwitch fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        // The JSON key is is_on; an absent or non-boolean value reads as false, the same as chat
        // off.
        open = data.optBoolean("is_on");
        return this;
    }
}

package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The server turned the user's chat in a group on or off ("user_group_chat_switch"). */
public class ResponseGroupChatSwitch extends Response {

    public String tid;

    public Boolean isOn;

    @Override
    public ResponseGroupChatSwitch fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        tid = data.optString("tid");
        isOn = data.has("is_on") ? data.optBoolean("is_on") : null;
        return this;
    }
}

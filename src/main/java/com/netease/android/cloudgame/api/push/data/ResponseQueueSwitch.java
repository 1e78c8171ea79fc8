package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** Another queue region can be switched to; buttonText labels the offer. */
public class ResponseQueueSwitch extends Response {

    public String buttonText;

    @Override
    public ResponseQueueSwitch fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        buttonText = data.optString("button_text");
        return this;
    }
}

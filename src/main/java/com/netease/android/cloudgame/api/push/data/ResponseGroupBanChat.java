/*
 * Reads the group mute push: the group's tid and the mute flag, both from "data".
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A group's chat was muted or unmuted for the user. */
public class ResponseGroupBanChat extends Response {

    public String tid;
    public boolean isMute;

    @Override
    public ResponseGroupBanChat fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        tid = data.optString("tid");
        // A missing or non-boolean is_mute reads as false, the same as an explicit unmute.
        isMute = data.optBoolean("is_mute");
        return this;
    }
}

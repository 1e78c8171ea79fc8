package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The server ended the cloud game session cid; kickCode tells why. */
public class ResponseExitPlay extends Response {

    public String cid;
    public int kickCode;

    @Override
    public ResponseExitPlay fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        cid = data.optString("cid");
        kickCode = data.optInt("kick_code");
        return this;
    }
}

package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The user's settings changed on the server; the room refreshes its state. */
public class ResponseUserConfigUpdate extends Response {

    @Override
    public ResponseUserConfigUpdate fromJson(JSONObject json) {
        super.fromJson(json);
        return this;
    }
}

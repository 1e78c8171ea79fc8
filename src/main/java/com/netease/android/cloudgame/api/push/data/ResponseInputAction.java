package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The server asks for an input action in the game. */
public class ResponseInputAction extends Response {

    @Override
    public ResponseInputAction fromJson(JSONObject json) {
        super.fromJson(json);
        return this;
    }
}

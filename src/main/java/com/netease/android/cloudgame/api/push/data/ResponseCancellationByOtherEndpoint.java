package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The account was signed in on another device, which ends this session. */
public class ResponseCancellationByOtherEndpoint extends Response {

    @Override
    public ResponseCancellationByOtherEndpoint fromJson(JSONObject json) {
        super.fromJson(json);
        return this;
    }
}

package com.netease.android.cloudgame.api.push.data;

import org.json.JSONObject;

/** The host's game stopped going live in a room; the same fields as when it started. */
public class ResponseLiveStopped extends ResponseLiveStarted {

    @Override
    public ResponseLiveStopped fromJson(JSONObject json) {
        super.fromJson(json);
        return this;
    }
}

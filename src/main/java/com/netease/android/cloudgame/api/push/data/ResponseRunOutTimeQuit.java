package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The play time ran out and the game is to quit. */
public class ResponseRunOutTimeQuit extends Response {

    @Override
    public ResponseRunOutTimeQuit fromJson(JSONObject json) {
        super.fromJson(json);
        return this;
    }
}

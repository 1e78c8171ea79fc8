package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.ResponseResult;

import org.json.JSONObject;

/** An error the push channel reports, with its code and message (1006: signed out). */
public class ResponseError extends ResponseResult {

    @Override
    public ResponseError fromJson(JSONObject json) {
        super.fromJson(json);
        return this;
    }
}

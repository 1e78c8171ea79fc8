package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The mobile VIP hang-up time is used up. */
public class ResponseMobileHangupTimeRunOut extends Response {

    @Override
    public ResponseMobileHangupTimeRunOut fromJson(JSONObject json) {
        super.fromJson(json);
        return this;
    }
}

package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** Last week's free cloud PC time expired. */
public class ResponsePcWeekExpired extends Response {

    @Override
    public ResponsePcWeekExpired fromJson(JSONObject json) {
        super.fromJson(json);
        return this;
    }
}

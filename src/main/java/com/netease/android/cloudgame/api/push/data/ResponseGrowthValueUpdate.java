/*
 * Declares no payload fields; fromJson runs the base parsing and returns this object so the call
 * can be chained.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The user's growth value changed. */
public class ResponseGrowthValueUpdate extends Response {

    @Override
    public ResponseGrowthValueUpdate fromJson(JSONObject json) {
        super.fromJson(json);
        return this;
    }
}

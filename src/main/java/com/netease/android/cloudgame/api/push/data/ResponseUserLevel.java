/*
 * Marks a level-change push; fromJson runs only the base Response parse and reads nothing from
 * data.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The user's level changed. */
public class ResponseUserLevel extends Response {

    @Override
    public ResponseUserLevel fromJson(JSONObject json) {
        super.fromJson(json);
        return this;
    }
}

/*
 * Declares no fields of its own; fromJson only runs the base parsing and returns this object so
 * the call can be chained.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A game became free to play. */
public class ResponseGameFree extends Response {

    @Override
    public ResponseGameFree fromJson(JSONObject json) {
        super.fromJson(json);
        return this;
    }
}

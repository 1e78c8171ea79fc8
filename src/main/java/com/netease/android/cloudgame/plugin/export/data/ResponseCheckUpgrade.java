package com.netease.android.cloudgame.plugin.export.data;

import org.json.JSONObject;

/** The server asks the app to check for an upgrade. */
public class ResponseCheckUpgrade extends Response {

    @Override
    public ResponseCheckUpgrade fromJson(JSONObject json) {
        super.fromJson(json);
        return this;
    }
}

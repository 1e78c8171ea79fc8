/*
 * Reads the queue-soon push, keeping the tip string from data in a private field that callers read
 * through getTip.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The user's turn in the queue comes soon; tip tells so. */
public class ResponseQueueSuccessSoon extends Response {

    private String tip;

    @Override
    public ResponseQueueSuccessSoon fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        // Without data the tip stays null; with data but no tip key it becomes an empty string, so
        // a missing tip reads as either.
        if (data == null) return this;
        tip = data.optString("tip");
        return this;
    }

    public String getTip() {
        return tip;
    }
}

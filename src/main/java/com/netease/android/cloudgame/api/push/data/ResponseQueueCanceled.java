/*
 * Parses a queue-cancel response, keeping data.code (0 when absent or when data is missing) so
 * isRestartPc can test it for 31.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

public class ResponseQueueCanceled extends Response {

    public int code;

    @Override
    public Response fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            code = data.optInt("code", 0);
        }

        return this;
    }

    public boolean isRestartPc() {
        return code == 31;
    }
}

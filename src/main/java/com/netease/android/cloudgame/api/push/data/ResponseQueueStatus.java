/*
 * Parses a queue-status response into a fresh DataQueueStatus; fromJson returns null instead of
 * this when the message has no data object, so callers must check.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

public class ResponseQueueStatus extends Response {

    public DataQueueStatus dataQueueStatus;

    @Override
    public ResponseQueueStatus fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null)
            return null;

        dataQueueStatus = new DataQueueStatus().parse(data);
        return this;
    }
}

/*
 * Reads a log-upload request push: after the base parse, the user id, time window, network value
 * and token are copied from data into private fields that callers read through getters.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The server asks for the user's logs between two times (seconds). */
public class ResponseUploadLog extends Response {

    private String userId;
    private long startTime;
    private long endTime;
    private int network;
    private String token;

    @Override
    public ResponseUploadLog fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        userId = data.optString("user_id");
        // The start and end times are kept in seconds as sent, not scaled to milliseconds; missing
        // keys give 0.
        startTime = data.optLong("start_time");
        endTime = data.optLong("end_time");
        // network is stored as the raw integer without interpretation; a missing key gives 0.
        network = data.optInt("network");
        token = data.optString("token");
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getNetwork() {
        return network;
    }

    public String getToken() {
        return token;
    }
}

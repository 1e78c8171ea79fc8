/*
 * Reads the queue-reward popup push from "data" with org.json; the Gson names on the fields are
 * the same keys that fromJson reads.
 */
package com.netease.android.cloudgame.api.push.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup about the user's queue reward: msg has "$1", "$2", ... placeholders for msgParams, and
 * progress runs to 100.
 */
public class ResponseQueuePopup extends Response {

    @SerializedName("title")
    public String title;
    @SerializedName("msg")
    public String msg;
    @SerializedName("msg_params")
    public List<String> msgParams = new ArrayList<>();
    @SerializedName("progress")
    public int progress;

    @Override
    public ResponseQueuePopup fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        title = data.optString("title");
        msg = data.optString("msg");
        // Clearing first stops a reused instance from keeping parameters from an earlier message;
        // when data is missing, the early return leaves the list untouched.
        msgParams.clear();
        JSONArray params = data.optJSONArray("msg_params");
        // The null check in the loop condition leaves the list empty when msg_params is absent;
        // each element is added as a string in array order, so "$1" maps to index 0.
        for (int i = 0; params != null && i < params.length(); i++) {
            msgParams.add(params.optString(i));
        }
        // A missing progress key gives 0.
        progress = data.optInt("progress");
        return this;
    }
}

package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** Someone followed the user: their id, the relation now and the user's fan count. */
public class ResponseUserFollow extends Response {

    public String userId;
    public int relation;
    public int totalFans;

    @Override
    public ResponseUserFollow fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        userId = data.optString("user_id");
        relation = data.optInt("relation");
        totalFans = data.optInt("total_fans");
        return this;
    }
}

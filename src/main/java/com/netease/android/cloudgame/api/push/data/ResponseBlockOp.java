package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** Someone blocked or unblocked the user. */
public class ResponseBlockOp extends Response {

    public String blockerId;
    public boolean isBlock;

    @Override
    public ResponseBlockOp fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        blockerId = data.optString("blocker_id");
        isBlock = data.optBoolean("is_block");
        return this;
    }
}

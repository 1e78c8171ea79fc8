package com.netease.android.cloudgame.api.push.data;

import android.text.TextUtils;

import com.netease.android.cloudgame.plugin.export.data.PushRequest;

import org.json.JSONException;
import org.json.JSONObject;

//{"id": "msg_id", "op": "auth", "data": {"user_id": "user_id", "token": "token", "platform": 0, "apk": "apk"}}

public class AuthRequest extends PushRequest {

    private String userId;
    private String token;
    private int platform;
    private String apkName;

    public AuthRequest(String userID, String token, int platform) {
        super("auth");
        this.token = token;
        this.userId = userID;
        this.platform = platform;
    }

    /**
     * userId must match the stored id exactly.
     * The token must match exactly, and an empty userId never matches.
     */
    public boolean isAuthorized(String userId, String token) {
        return !TextUtils.isEmpty(userId)
                && userId.equals(this.userId)
                && this.token.equals(token);
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            jsonObject.put("id", id);
            jsonObject.put("op", op);

            data.put("user_id", userId);
            data.put("token", token);
            data.put("platform", platform);
            data.put("apk", apkName);

            jsonObject.put("data", data);
        } catch (JSONException e) {
        }

        // If a JSONException occurs, the partly built object is still returned.
        return jsonObject.toString();
    }
}

package com.netease.android.cloudgame.api.push.data;

import android.text.TextUtils;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A toast the server asks for, shown in the app ("app") or in a running game ("game"). */
public class ResponseToast extends Response {

    private String msg;
    private String scene;

    @Override
    public ResponseToast fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        msg = data.optString("msg");
        scene = data.optString("scene");
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isToastInApp() {
        return "app".equals(scene);
    }

    public boolean isToastInGame() {
        return "game".equals(scene);
    }

    /** A toast with nothing to show. */
    public boolean isInValid() {
        return TextUtils.isEmpty(msg);
    }
}

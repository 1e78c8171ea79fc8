package com.netease.android.cloudgame.api.push.data;

import android.text.TextUtils;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A web page to pop up over the running game; fromJson gets the message's data object. */
public class ResponsePlayingPopupTime extends Response {

    public String url;

    @Override
    public ResponsePlayingPopupTime fromJson(JSONObject data) {
        super.fromJson(data);
        if (data == null) return this;
        url = data.optString("url");
        return this;
    }

    public boolean isInValidData() {
        return TextUtils.isEmpty(url);
    }
}

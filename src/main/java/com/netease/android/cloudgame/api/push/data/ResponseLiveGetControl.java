package com.netease.android.cloudgame.api.push.data;

import android.text.TextUtils;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** This user was given game control in a live room: where to connect and with which ticket. */
public class ResponseLiveGetControl extends Response {

    public String roomId;
    public String gatewayUrl;
    public String liveTicket;
    public Integer width;
    public Integer height;
    public int multiControlFlag;

    /** A ticket is usable when it and the gateway to use it on are both given. */
    public boolean isValidTicket() {
        return !TextUtils.isEmpty(liveTicket) && !TextUtils.isEmpty(gatewayUrl);
    }

    @Override
    public ResponseLiveGetControl fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        gatewayUrl = data.optString("gateway_url");
        liveTicket = data.optString("live_ticket");
        width = data.has("width") ? data.optInt("width") : null;
        height = data.has("height") ? data.optInt("height") : null;
        multiControlFlag = data.optInt("multi_control_flag");
        return this;
    }
}

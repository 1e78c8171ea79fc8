package com.netease.android.cloudgame.api.push.data;

import android.text.TextUtils;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The user got the control of a live room's game: the gateway and live ticket to join it with. */
public class ResponseLiveGetControl extends Response {

    public String roomId;
    public String gatewayUrl;
    public String liveTicket;
    public Integer width;
    public Integer height;
    public int multiControlFlag;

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

    /** A guest needs both the gateway and the ticket to join the game. */
    public boolean isValidTicket() {
        return !TextUtils.isEmpty(gatewayUrl) && !TextUtils.isEmpty(liveTicket);
    }
}

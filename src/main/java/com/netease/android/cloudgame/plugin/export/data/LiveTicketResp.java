package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/** The pass a member who holds a room's game control plays the host's game with. */
public class LiveTicketResp extends SimpleHttp.Response {
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("gateway_url")
    public String gatewayUrl;
    @SerializedName("live_ticket")
    public String liveTicket;
    @SerializedName("width")
    public Integer width;
    @SerializedName("height")
    public Integer height;
}

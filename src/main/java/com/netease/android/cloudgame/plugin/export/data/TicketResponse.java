package com.netease.android.cloudgame.plugin.export.data;

import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

/** A ticket to start a cloud game: where to connect and with which stream settings. */
public class TicketResponse {

    /** The display resolution of the game. */
    public static class LockDetail {
        @SerializedName("width")
        public int width;
        @SerializedName("height")
        public int height;
    }

    /** Extra data handed to the game server. */
    public static class Extra {
        @SerializedName("primary")
        public String primary;
        @SerializedName("secondary")
        public String secondary;
    }

    @SerializedName("game_code")
    public String gameCode;
    @SerializedName("game_type")
    public String gameType;
    @SerializedName("game_name")
    public String gameName;
    @SerializedName("game_icon")
    public String gameIcon;
    @SerializedName("region")
    public String region;
    @SerializedName("region_name")
    public String regionName;
    @SerializedName("is_1080p_region")
    public boolean is1080pRegion;
    @SerializedName("host")
    public String host;
    @SerializedName("ip")
    public String ip;
    @SerializedName("port")
    public int port;
    @SerializedName("ticket")
    public String ticket;
    @SerializedName("ticket_id")
    public String ticketId;
    @SerializedName("token")
    public String token;
    @SerializedName("session_id")
    public String sessionId;
    @SerializedName("socket_url")
    public String socketUrl;
    /** High (GameNetworkService's default level) when not told, as for a running session resumed from its GameSessionInfo. */
    @SerializedName("quality")
    public String quality = "high";
    @SerializedName("bandwidth")
    public int bandwidthMb;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("last_width")
    public int lastWidth;
    @SerializedName("stream_width")
    public int streamWidth;
    @SerializedName("is_port")
    public boolean isPort;
    @SerializedName("prefer_network_operator")
    public int preferNetworkOperator = -1;
    @SerializedName("non_vip_queue_count")
    public int nonVipQueueCount;
    @SerializedName("non_vip_queue_time")
    public int nonVipQueueTime;
    @SerializedName("is_share_pc")
    public boolean isSharePc;
    @SerializedName("is_game_fullscreen")
    public boolean isGameFullscreen;
    @SerializedName("lock_detail")
    public LockDetail lockDetail;
    @SerializedName("extra")
    public Extra extra;
    /** "qq-game" for a QQ mini game, whose launch data is qqGameInfo. */
    @SerializedName("platform")
    public String platform;
    @SerializedName("qq_game_info")
    public String qqGameInfo;
    @SerializedName("start_param")
    public String startParam;
    /** The stream the start flow asks for (TicketHelper.buildStreamConfig); not sent by the server. */
    public transient JSONObject streamConfig;
    /** Which of the region's scores is its best (MediaServerUtils.findMaxScoreIndex); not sent by the server. */
    public transient int scoreIndex;
}

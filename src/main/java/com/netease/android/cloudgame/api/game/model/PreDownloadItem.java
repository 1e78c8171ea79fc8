package com.netease.android.cloudgame.api.game.model;

import com.google.gson.annotations.SerializedName;

/** A game the server wants downloaded ahead of time, and how: network, delay and bandwidth in percent. */
public class PreDownloadItem {

    @SerializedName("game_code")
    public String gameCode = "";
    /** 0 downloads on Wi-Fi only. */
    @SerializedName("network_type")
    public int networkType;
    /** Seconds to wait before starting. */
    @SerializedName("delay_time")
    public long delayTime;
    /** Share of the bandwidth to use, in percent, and while a game runs. */
    @SerializedName("bandwidth_limit")
    public int bandwidthLimit;
    @SerializedName("bandwidth_limit_run_page")
    public int bandwidthLimitRunPage;
    /** The home banner's text and button label for this game. */
    @SerializedName("copywriting")
    public String copywriting;
    @SerializedName("button_text")
    public String buttonText;
}

package com.netease.android.cloudgame.api.broadcast.model;

import com.google.gson.annotations.SerializedName;

/** A feed item of a recommended topic card: the feed, and the game that its play button starts. */
public class RecommendBroadcastFeedItem extends BroadcastFeedItem {
    @SerializedName("game_code")
    public String gameCode;

    public String getBroadcastId() {
        return id;
    }
}

package com.netease.android.cloudgame.api.broadcast.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A recommended topic card for a list: the row it goes in, its banner and link, and its feeds. */
public class RecommendTopicBroadcastResp {
    @SerializedName("row")
    public int row;
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("sub_title")
    public String subTitle;
    @SerializedName("jump_topic")
    public String jumpTopic;
    @SerializedName("broadcast_list")
    public List<RecommendBroadcastFeedItem> broadcastList = new ArrayList<>();
}

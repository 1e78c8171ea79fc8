package com.netease.android.cloudgame.api.broadcast.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A broadcast topic: its text (the topic itself), header and counters. */
public class BroadcastTopic implements Serializable {

    @SerializedName("content")
    public String content;
    @SerializedName("title")
    public String title;
    @SerializedName("introduction")
    public String introduction;
    @SerializedName("cover_img")
    public String coverImg;
    @SerializedName("article_count")
    public int articleCount;
    @SerializedName("user_count")
    public int userCount;
}

package com.netease.android.cloudgame.api.broadcast.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A link inside a post's text: the text shows "title[url]" where the link stands. */
public class Link implements Serializable {
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;
}

package com.netease.android.cloudgame.api.broadcast.model;

import android.util.Patterns;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A link inside a post's text: the text shows "title[url]" where the link stands. */
public class Link implements Serializable {
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;

    /** A link the feed text can show: one with a web URL. */
    public boolean isValid() {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }
}

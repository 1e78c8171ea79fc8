package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A small floating picture on a screen that opens a link or a game. */
public class Pendant implements Serializable {

    /** What a tap does; the server sends the name. */
    public enum ActionType { link, game }

    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("image")
    public String image;
    @SerializedName("title")
    public String title;
    /** Seconds a pendant stays before the banner turns to the next. */
    @SerializedName("delay")
    public int delay;
    @SerializedName("action_type")
    public String actionType;
    @SerializedName("action_link")
    public String actionLink;
}

package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

/** A button of a tips dialog: its text, look, and what it does ("close", "pay", ...). */
public class TipsAction {

    @SerializedName("text")
    public String text;
    @SerializedName("style")
    public String style;
    @SerializedName("action")
    public String action;
    /** The game code a "play" button starts. */
    @SerializedName("open_action")
    public String openAction;
}

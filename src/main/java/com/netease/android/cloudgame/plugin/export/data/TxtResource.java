package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

/** One text banner item: a title with optional icon, subtitle and marker, opening a game or a link. */
public class TxtResource {

    @SerializedName("id")
    public String id;

    @SerializedName("icon")
    public String icon;

    @SerializedName("title")
    public String title;

    @SerializedName("sub_title")
    public String subTitle;

    @SerializedName("sub_title_font_color")
    public String subTitleFontColor;

    @SerializedName("marker")
    public String marker;

    /** "game" starts gameCode, "link" opens jumpUrl. */
    @SerializedName("action_type")
    public String actionType;

    @SerializedName("game_code")
    public String gameCode;

    @SerializedName("open_type")
    public String openType;

    @SerializedName("open_content")
    public String openContent;

    @SerializedName("jump_url")
    public String jumpUrl;
}

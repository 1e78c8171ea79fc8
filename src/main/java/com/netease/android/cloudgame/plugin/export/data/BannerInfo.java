package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A banner or activity entry: its picture and what a tap does (see {@link ActionType}). */
public class BannerInfo implements Serializable {

    /** What a tap on the banner does; the server sends the name. */
    public enum ActionType { popup, link, game, ads, native_banner_ad }

    /** An activity banner's state; the server sends the name. */
    public enum Status { prerun, running, ended }

    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("image")
    public String image;
    @SerializedName("guide_icon")
    public String guideIcon;
    @SerializedName("type")
    public String type;
    @SerializedName("status")
    public String status;
    @SerializedName("action_type")
    public String actionType;
    @SerializedName("action_link")
    public String actionLink;
    @SerializedName("action_popup_content")
    public String actionPopupContent;
    @SerializedName("game_code")
    public String gameCode;
    /** How long the banner stays before the pager moves on, in seconds. */
    @SerializedName("stay_seconds")
    public int staySeconds;
    @SerializedName("scene_value")
    public String sceneValue;
    @SerializedName("support_channels")
    public List<String> supportChannels = new ArrayList<>();
    @SerializedName("not_support_channels")
    public List<String> notSupportChannels = new ArrayList<>();
}

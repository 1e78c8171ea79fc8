package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

/**
 * A check-in ("打卡") activity for a game: whether it is on, which period it counts in ("daily",
 * "weekly", ...), the tip key the in-game menu shows and the activity page.
 */
public class DakaActivityInfo {

    @SerializedName("enabled")
    public boolean enabled;
    @SerializedName("available")
    public boolean available;
    @SerializedName("activity_id")
    public String activityId;
    @SerializedName("period_type")
    public String periodType = "";
    @SerializedName("tip_key")
    public String tipKey = "";
    @SerializedName("url")
    public String url;
    @SerializedName("coin_only")
    public boolean coinOnly;
    /** How the in-game menu lists it among the hot activities. */
    @SerializedName("icon")
    public String icon;
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
    @SerializedName("btn_text")
    public String btnTxt;
    @SerializedName("link")
    public String jumpLink;

    public boolean isEnabled() {
        return enabled;
    }

    /** On, and the user may still take part now. */
    public boolean isAvailable() {
        return enabled && available;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getPeriodType() {
        return periodType;
    }

    public String getTipKey() {
        return tipKey;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCoinOnly() {
        return coinOnly;
    }
}

package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

/** The high-spec ("ultimate") mobile membership of a user: its badge and its span, in server seconds. */
public class GameLimitMobileVip {

    @SerializedName("icon")
    public String icon;
    @SerializedName("name")
    public String name;
    @SerializedName("display_name")
    public String displayName;
    @SerializedName("user_game_ultimate_vip_begin_time")
    public long userGameUltimateVipBeginTime;
    @SerializedName("user_game_ultimate_vip_end_time")
    public long userGameUltimateVipEndTime;

    public String getDisplayName() {
        return displayName;
    }

    public long getUserGameUltimateVipEndTime() {
        return userGameUltimateVipEndTime;
    }
}

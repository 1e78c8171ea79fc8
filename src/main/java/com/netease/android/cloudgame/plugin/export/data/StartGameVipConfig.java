package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

/** Whether the user gets the membership guide before starting a game, and the daily high-spec minutes. */
public class StartGameVipConfig {

    @SerializedName("user_in_gray")
    public boolean userInGray;
    @SerializedName("vip_ultimate_daily_minutes")
    public Integer vipUltimateDailyMinutes;
    @SerializedName("ultimate_user_daily_time_seconds")
    public Long ultimateUserDailyTimeSeconds;
}

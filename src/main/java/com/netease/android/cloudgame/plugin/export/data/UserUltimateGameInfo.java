package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

/** The user's high-spec ("ultimate") membership and the server time it was read at, in seconds. */
public class UserUltimateGameInfo {

    @SerializedName("game_limit_mobile_vip")
    public GameLimitMobileVip gameLimitMobileVip;
    @SerializedName("current_time")
    public long currentTime;
    @SerializedName("ultimate_user_daily_time_seconds")
    public int ultimateUserDailyTimeSeconds;

    public GameLimitMobileVip getGameLimitMobileVip() {
        return gameLimitMobileVip;
    }

    public long getCurrentTime() {
        return currentTime;
    }
}

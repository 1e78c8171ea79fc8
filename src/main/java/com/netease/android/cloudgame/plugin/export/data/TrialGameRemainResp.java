/*
 * Gson fills these fields from the remaining-time reply, and the getters turn them into plain
 * values for callers. Nullable Integer fields go through orZero, so a getter returns 0 where the
 * field is null. isLimitTime and isUltimateLimitTime test for null themselves, which tells a play
 * that has no limit from one whose time is used up.
 */
package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

/**
 * The time the user has left for one game: trial (limited) play, daily free play, PC daily free
 * play and the high-spec ("ultimate") allowances. Times are in seconds; a missing value is null.
 */
public class TrialGameRemainResp {

    /** A button offered when trial time runs low or out: "play", "download", ... */
    public static class RemainButton {
        @SerializedName("text")
        public String text;
        @SerializedName("style")
        public String style;
        @SerializedName("action")
        public String action;
        @SerializedName("game_code")
        public String gameCode;
        @SerializedName("param")
        public String param;
    }

    /** Trial time left; null when the game is not a limited trial. */
    @SerializedName("limit_time")
    public Integer limitTime;
    /** "daily", "weekly" or "monthly". */
    @SerializedName("limit_type")
    public String limitType;
    @SerializedName("limit_time_exhausted_tips")
    public String limitTimeExhaustedTips;
    @SerializedName("limit_time_exhausted_buttons")
    public RemainButton[] limitTimeExhaustedButtons;
    @SerializedName("remain_limit_time_tips")
    public String remainLimitTimeTips;
    @SerializedName("remain_limit_time_buttons")
    public RemainButton[] remainLimitTimeButtons;

    @SerializedName("daily_free")
    public boolean dailyFree;
    @SerializedName("today_free_time")
    public Integer todayFreeTime;

    /**
     * PC times are primitives, so a missing key reads as 0 and cannot be told from a real 0.
     */
    @SerializedName("pc_daily_free_time_limit")
    public int pcDailyFreeTimeLimit;
    @SerializedName("pc_daily_free_time_available_time")
    public int pcDailyFreeTimeAvailableTime;
    @SerializedName("user_daily_pc_play_time")
    public int userDailyPcPlayTime;

    @SerializedName("ultimate_vip")
    public boolean ultimateVip;
    @SerializedName("game_limit_mobile_vip")
    public GameLimitMobileVip gameLimitMobileVip;
    @SerializedName("ultimate_limit_free_time")
    public Integer ultimateLimitFreeTime;
    @SerializedName("user_ultimate_free_limit_time_second")
    public Integer userUltimateFreeLimitTimeSecond;
    @SerializedName("user_ultimate_daily_time1")
    public Integer userUltimateDailyTime1;
    @SerializedName("user_ultimate_daily_time2")
    public Integer userUltimateDailyTime2;
    @SerializedName("user_ultimate_daily_free_left_time")
    public Integer userUltimateDailyFreeLeftTime;
    /**
     * Boxed Long, so null when missing stays distinct from 0; no getter here reads it.
     */
    @SerializedName("user_ultimate_daily_free_end_time")
    public Long userUltimateDailyFreeEndTime;

    /**
     * Unboxes a possibly null time: null reads as 0, so the getters below never throw on a missing
     * field.
     */
    private static int orZero(Integer value) {
        return value == null ? 0 : value;
    }

    /**
     * Null means the game has no trial limit; a present 0 still counts as limited, only with
     * nothing left.
     */
    public boolean isLimitTime() {
        return limitTime != null;
    }

    public int getLimitTime() {
        return orZero(limitTime);
    }

    /**
     * Positive time only: limitTime 0 gives isLimitTime true but false here, and null gives false
     * for both.
     */
    public boolean hasRemainLimitTime() {
        return orZero(limitTime) > 0;
    }

    /**
     * Returns the parsed array itself, not a copy; null when the reply carries no such key.
     */
    public RemainButton[] getLimitTimeExhaustedButtons() {
        return limitTimeExhaustedButtons;
    }

    public RemainButton[] getRemainLimitTimeButtons() {
        return remainLimitTimeButtons;
    }

    public boolean isDailyFree() {
        return dailyFree;
    }

    public int getTodayFreeTime() {
        return orZero(todayFreeTime);
    }

    /**
     * Goes through getTodayFreeTime, so a missing today_free_time counts as no free time.
     */
    public boolean hasDailyFreeTime() {
        return getTodayFreeTime() > 0;
    }

    public int getPcDailyFreeTimeLimit() {
        return pcDailyFreeTimeLimit;
    }

    public int getPcDailyFreeTimeAvailableTime() {
        return pcDailyFreeTimeAvailableTime;
    }

    public GameLimitMobileVip getGameLimitMobileVip() {
        return gameLimitMobileVip;
    }

    public boolean isUltimateVip() {
        return ultimateVip;
    }

    /**
     * Null means no high-spec limit; a present 0 means a limit with no free time left, as with
     * isLimitTime.
     */
    public boolean isUltimateLimitTime() {
        return ultimateLimitFreeTime != null;
    }

    public int getUltimateLimitFreeTime() {
        return orZero(ultimateLimitFreeTime);
    }

    public int getUserUltimateFreeLimitTimeSecond() {
        return orZero(userUltimateFreeLimitTimeSecond);
    }

    public int getUserUltimateDailyTime1() {
        return orZero(userUltimateDailyTime1);
    }

    public int getUserUltimateDailyTime2() {
        return orZero(userUltimateDailyTime2);
    }

    public int getUserUltimateDailyFreeLeftTime() {
        return orZero(userUltimateDailyFreeLeftTime);
    }

    /**
     * The three Safe getters widen the unboxed value to long; a null field still gives 0, e.g.
     * userUltimateDailyTime1 null returns 0L.
     */
    public long getUserUltimateDailyTime1Safe() {
        return getUserUltimateDailyTime1();
    }

    public long getUserUltimateDailyTime2Safe() {
        return getUserUltimateDailyTime2();
    }

    public long getUserUltimateDailyFreeLeftTimeSafe() {
        return getUserUltimateDailyFreeLeftTime();
    }
}

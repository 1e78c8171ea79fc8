/*
 * Holds hang-up time figures decoded from an HTTP response: conditionType, the daily and per-game
 * hang-up times, hangUpIngTime and leftTime. Gson fills each private field through its serialized
 * name, and the plain getters and setters read and write it without any conversion. A field absent
 * from the response keeps Java's default of 0.
 */
package com.netease.android.cloudgame.gaming.net;

import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

public final class HangUpTimeResp extends SimpleHttp.Response {
    @SerializedName("condition_type")
    private int conditionType;
    @SerializedName("daily_hang_up_time")
    private int dailyHangUpTime;
    @SerializedName("game_hang_up_time")
    private int gameHangUpTime;
    @SerializedName("hang_up_ing_time")
    private int hangUpIngTime;
    @SerializedName("left_time")
    private int leftTime;

    public final int getConditionType() {
        return this.conditionType;
    }

    public final void setConditionType(int conditionType) {
        this.conditionType = conditionType;
    }

    public final int getDailyHangUpTime() {
        return this.dailyHangUpTime;
    }

    public final void setDailyHangUpTime(int dailyHangUpTime) {
        this.dailyHangUpTime = dailyHangUpTime;
    }

    public final int getGameHangUpTime() {
        return this.gameHangUpTime;
    }

    public final void setGameHangUpTime(int gameHangUpTime) {
        this.gameHangUpTime = gameHangUpTime;
    }

    public final int getHangUpIngTime() {
        return this.hangUpIngTime;
    }

    public final void setHangUpIngTime(int hangUpIngTime) {
        this.hangUpIngTime = hangUpIngTime;
    }

    public final int getLeftTime() {
        return this.leftTime;
    }

    public final void setLeftTime(int leftTime) {
        this.leftTime = leftTime;
    }
}

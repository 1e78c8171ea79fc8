/*
 * Gson-mapped response naming a game with a daily free allowance and a count of valid days; absent
 * numeric keys leave 0 and an absent game_name leaves null.
 */
package com.netease.android.cloudgame.plugin.sign.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SignPcGameFreeResp implements Serializable {
    /**
     * The JSON key daily_free_time feeds freeMinutes and days feeds validDays, so search by key
     * when tracing server fields.
     */
    @SerializedName("daily_free_time")
    private int freeMinutes;
    @SerializedName("game_name")
    private String gameName;
    @SerializedName("days")
    private int validDays;

    public final int getFreeMinutes() {
        return this.freeMinutes;
    }

    public final String getGameName() {
        return this.gameName;
    }

    public final int getValidDays() {
        return this.validDays;
    }

    public final void setFreeMinutes(int freeMinutes) {
        this.freeMinutes = freeMinutes;
    }

    public final void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public final void setValidDays(int validDays) {
        this.validDays = validDays;
    }
}

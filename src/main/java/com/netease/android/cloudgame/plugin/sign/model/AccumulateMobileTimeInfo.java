/*
 * Holds a Gson-mapped snapshot of accumulated mobile time: a current amount, its limit, a reward
 * amount, a period-end flag and a title. Being Serializable, it can travel in Intent extras or
 * Bundles.
 */
package com.netease.android.cloudgame.plugin.sign.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class AccumulateMobileTimeInfo implements Serializable {
    @SerializedName("current_accumulate_mobile_time")
    private int currentAccumulateMobileTime;
    @SerializedName("limit_accumulate_mobile_time")
    private int limitAccumulateMobileTime;
    @SerializedName("period_end")
    private boolean periodEnd;
    @SerializedName("reward_accumulate_mobile_time")
    private int rewardAccumulateMobileTime;
    /**
     * Starts as an empty string, so when the JSON has no title key the getter returns an empty
     * string rather than null; the setter still accepts null.
     */
    @SerializedName("title")
    private String title = "";

    public final int getCurrentAccumulateMobileTime() {
        return this.currentAccumulateMobileTime;
    }

    public final int getLimitAccumulateMobileTime() {
        return this.limitAccumulateMobileTime;
    }

    public final boolean getPeriodEnd() {
        return this.periodEnd;
    }

    public final int getRewardAccumulateMobileTime() {
        return this.rewardAccumulateMobileTime;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setCurrentAccumulateMobileTime(int currentAccumulateMobileTime) {
        this.currentAccumulateMobileTime = currentAccumulateMobileTime;
    }

    public final void setLimitAccumulateMobileTime(int limitAccumulateMobileTime) {
        this.limitAccumulateMobileTime = limitAccumulateMobileTime;
    }

    public final void setPeriodEnd(boolean periodEnd) {
        this.periodEnd = periodEnd;
    }

    public final void setRewardAccumulateMobileTime(int rewardAccumulateMobileTime) {
        this.rewardAccumulateMobileTime = rewardAccumulateMobileTime;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}

package com.netease.android.cloudgame.plugin.profit.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's place in the star programme: whether the user has joined and the season has started;
 * for a member the season, its countdown in seconds and the star coins; for others the awards, the
 * join tips and the rule image.
 */
public final class SuperstarInfo extends ApplyAwardList {
    @SerializedName("is_superstar")
    public boolean isSuperstar;
    @SerializedName("season_started")
    public boolean seasonStarted;
    @SerializedName("season")
    public String season;
    @SerializedName("is_first_season")
    public boolean isFirstSeason;
    @SerializedName("count_down")
    public int countDown;
    @SerializedName("available_star_coins")
    public int availableStarCoins;
    @SerializedName("current_star_coins")
    public int currentStarCoins;
    @SerializedName("exchange_tip")
    public String exchangeTip;
    @SerializedName("transfer_status")
    public TransferStatus transferStatus;
    @SerializedName("disabled_apply")
    public boolean disabledApply;
    @SerializedName("join_tip")
    public List<String> joinTip;
    @SerializedName("activity_rule_url")
    public String activityRuleUrl;
}

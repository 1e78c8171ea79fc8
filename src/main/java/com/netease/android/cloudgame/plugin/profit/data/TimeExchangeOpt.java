package com.netease.android.cloudgame.plugin.profit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One free-time pack the coins can buy: its label, the minutes it gives and its cost in star coins. */
public final class TimeExchangeOpt implements Serializable {
    @SerializedName("desc")
    public String desc;
    @SerializedName("free_time")
    public int freeTime;
    @SerializedName("costs")
    public int costs;
}

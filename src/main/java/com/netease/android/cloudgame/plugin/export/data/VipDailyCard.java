package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

/** A VIP daily card: the day (yyyy-MM-dd) it is set for. */
public class VipDailyCard {
    @SerializedName("date")
    public String date;
}

package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The user's daily membership cards: their state, the days that may be picked and how many. */
public class VipDailyStatus {

    /** The bought cards. */
    public static class Recharge {
        @SerializedName("valid_day_count")
        public int validDayCount;
    }

    /** One of {@link DailyCardStatus}'s status values. */
    @SerializedName("status")
    public int status;
    @SerializedName("tip")
    public String tip;
    /** The daily card waiting for its days to be picked. */
    public static class Reward {
        @SerializedName("id")
        public String id;
    }

    @SerializedName("reward")
    public Reward reward;
    /** Days that may be picked, "yyyy-MM-dd", ascending. */
    @SerializedName("valid_date_list")
    public List<String> validDateList = new ArrayList<>();
    @SerializedName("recharge")
    public Recharge recharge;
}

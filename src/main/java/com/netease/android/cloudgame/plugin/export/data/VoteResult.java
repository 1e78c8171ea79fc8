package com.netease.android.cloudgame.plugin.export.data;

import android.os.SystemClock;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.ArrayList;
import java.util.List;

/** A room vote as one member sees it: its options with counts and voters, and the member's own choice. */
public class VoteResult extends SimpleHttp.Response {
    @SerializedName("vote_id")
    public String voteId;
    @SerializedName("subject")
    public String subject;
    /** Index of the member's own option; -1 when the member has not voted. */
    @SerializedName("my_option_index")
    public int myOptionIndex = -1;
    /** Seconds left when the server answered. */
    @SerializedName("remaining_time")
    public long remainingTime;
    @SerializedName("options")
    public List<Option> options;

    private transient long expireTime;

    /** Fixes the end on this device's monotonic clock and works out each option's share. */
    public void initLocalData() {
        expireTime = SystemClock.elapsedRealtime() + remainingTime * 1000L;
        if (options != null) publish(options);
    }

    /** Milliseconds left on this device, never below 0. */
    public long getLocalRemainTime() {
        return Math.max(0L, expireTime - SystemClock.elapsedRealtime());
    }

    /** Sets each option's weight to its share of all votes, in percent. */
    public static void publish(List<Option> options) {
        int total = 0;
        for (Option option : options) total += option.count;
        for (Option option : options) option.weight = total == 0 ? 0 : option.count * 100.0 / total;
    }

    public static class Option {
        @SerializedName("title")
        public String title;
        @SerializedName("count")
        public int count;
        @SerializedName("weight")
        public double weight;
        @SerializedName("voters")
        public ArrayList<Voter> voters;
        public transient boolean isExpanded;
    }

    public static class Voter {
        @SerializedName("user_id")
        public String userId;
        @SerializedName("avatar")
        public String avatar;
    }
}

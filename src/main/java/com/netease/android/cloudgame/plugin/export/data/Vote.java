package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A vote running in a live room; endTime is in epoch seconds. */
public class Vote implements Serializable {
    @SerializedName("vote_id")
    public String voteId;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("subject")
    public String subject;
    @SerializedName("end_time")
    public long endTime;

    public String getVoteId() {
        return voteId;
    }

    /** Milliseconds left on this device's clock, never below 0. */
    public long getLocalRemainTime() {
        return Math.max(0L, endTime * 1000L - System.currentTimeMillis());
    }
}

package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The red packet of a live room: it can be opened at availableTime (epoch seconds). */
public class LiveRoomRedPacketInfo implements Serializable {
    @SerializedName("red_packet_id")
    public String redPacketId;
    @SerializedName("available_time")
    public long availableTime;
    @SerializedName("available_seconds")
    public long availableSeconds;

    public String getRedPacketId() {
        return redPacketId;
    }

    /** Seconds until the packet opens. */
    public long getAvailableSeconds() {
        return availableSeconds;
    }

    public long availableTime() {
        return availableTime;
    }
}

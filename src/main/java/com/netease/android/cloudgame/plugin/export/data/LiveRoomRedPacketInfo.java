package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The red packet of a live room: it can be opened at availableTime (epoch seconds). */
public class LiveRoomRedPacketInfo implements Serializable {
    @SerializedName("red_packet_id")
    public String redPacketId;
    @SerializedName("available_time")
    public long availableTime;

    public String getRedPacketId() {
        return redPacketId;
    }

    /** When the packet opens, in epoch seconds (availableTime, as the room screen reads it). */
    public long getAvailableSeconds() {
        return availableTime;
    }

    public long availableTime() {
        return availableTime;
    }
}

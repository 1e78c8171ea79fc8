package com.netease.android.cloudgame.api.livegame.model;

import com.google.gson.annotations.SerializedName;

/** A friend who is in a live room now; timestamp pages the list. */
public class InsideLiveFriend extends OutsideLiveFriend {
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("timestamp")
    public long timestamp;
}

package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

/** The last time a hung-up game was ended for lack of time, and whether the user has seen it. */
public class HangUpQuitResp {

    /** Seconds the game stayed hung up. */
    @SerializedName("last_hang_up_time")
    public long lastHangUpTime;
    @SerializedName("is_last_read")
    public boolean isLastRead;
}

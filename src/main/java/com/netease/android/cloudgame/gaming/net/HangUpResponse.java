/*
 * Reports the backend halt state as a status string plus begin and end times, with helpers that
 * test the status against three fixed values.
 */
package com.netease.android.cloudgame.gaming.net;

import android.text.TextUtils;

import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

public class HangUpResponse extends SimpleHttp.Response {
    @SerializedName("closed_code")
    public int code;

    @SerializedName("halt_begin_time")
    public long begin;
    @SerializedName("halt_end_time")
    public long end;

    @SerializedName("status")
    public String status;

    public boolean isPlaying() {
        return "playing".equals(status);
    }

    public boolean isHalting() {
        return "halting".equals(status);
    }

    public boolean isClosed() {
        return "closed".equals(status);
    }

    /**
     * Treats an empty or absent status, or a begin or end time of zero or below, as unusable data.
     */
    public boolean isInValidData() {
        return TextUtils.isEmpty(status) || begin <= 0 || end <= 0;
    }
}

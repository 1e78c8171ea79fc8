package com.netease.android.cloudgame.plugin.sign.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One award of a sign-in day: what it is (type), how much (number) and how it shows. A free PC
 * game award lets the user pick the game once signed; the picked game is kept in pcFreeGameInfo.
 */
public final class SignAward implements Serializable {
    public static final String TYPE_CLOUD_MOBILE = "cloud_mobile";
    public static final String TYPE_PC_GAME_FREE = "pc_game_free";
    public static final String TYPE_HIGH_PC_GAME_FREE = "high_pc_game_free";

    @SerializedName("type")
    private String type;
    @SerializedName("name")
    private String name;
    @SerializedName("title")
    private String title;
    @SerializedName("number")
    private String number;
    @SerializedName("icon")
    private String icon;
    @SerializedName("sign_msg")
    private String signMsg;
    @SerializedName("accumulate_mobile_time_info")
    private AccumulateMobileTimeInfo accumulateMobileTimeInfo;
    @SerializedName("pc_free_game_info")
    private PcFreeGameInfo pcFreeGameInfo;

    /** The game picked for a free PC game award. */
    public static final class PcFreeGameInfo implements Serializable {
        @SerializedName("icon")
        public String icon;
        @SerializedName("game_code")
        public String gameCode;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public String getIcon() {
        return icon;
    }

    public String getSignMsg() {
        return signMsg;
    }

    public AccumulateMobileTimeInfo getAccumulateMobileTimeInfo() {
        return accumulateMobileTimeInfo;
    }

    public PcFreeGameInfo getPcFreeGameInfo() {
        return pcFreeGameInfo;
    }

    public void setPcFreeGameInfo(PcFreeGameInfo pcFreeGameInfo) {
        this.pcFreeGameInfo = pcFreeGameInfo;
    }

    /** Cloud phone (mobile) time. */
    public boolean isCloudMobile() {
        return TYPE_CLOUD_MOBILE.equals(type);
    }

    public boolean isPcGameFree() {
        return TYPE_PC_GAME_FREE.equals(type);
    }

    public boolean isHighPcGameFree() {
        return TYPE_HIGH_PC_GAME_FREE.equals(type);
    }
}

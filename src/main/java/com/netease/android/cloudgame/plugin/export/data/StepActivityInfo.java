package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

/**
 * A step activity of a game ("consume": play time used, "charge": recharge) with the icon the
 * in-game menu shows for it.
 */
public class StepActivityInfo extends DakaActivityInfo {

    @SerializedName("icon_url")
    public String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }
}

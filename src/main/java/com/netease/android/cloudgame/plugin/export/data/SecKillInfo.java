package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

/** The flash-sale ("秒杀") entry on a game's run page: whether it shows, its icon and page. */
public class SecKillInfo {

    @SerializedName("available")
    public boolean available;
    @SerializedName("icon_url")
    public String iconUrl;
    @SerializedName("url")
    public String url;

    public boolean isAvailable() {
        return available;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }
}

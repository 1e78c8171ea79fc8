package com.netease.android.cloudgame.gaming.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of the game download config request: no config means no download offer.
 */
public class GameDownloadConfigResp implements Serializable {
    @SerializedName("config_info")
    private GameDownloadConfig configInfo;

    public GameDownloadConfig getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(GameDownloadConfig configInfo) {
        this.configInfo = configInfo;
    }
}

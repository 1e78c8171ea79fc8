package com.netease.android.cloudgame.api.game.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The games the server wants downloaded ahead of time; only the first is used. */
public class PreDownloadList {

    @SerializedName("download_list")
    public List<PreDownloadItem> downloadList;
}

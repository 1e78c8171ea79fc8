package com.netease.android.cloudgame.plugin.broadcast.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/** The answer to a like: the like as the likes list shows it. */
public class LikeResponse extends SimpleHttp.Response {
    @SerializedName("item")
    public BroadcastLikeList.LikeItem item;
}

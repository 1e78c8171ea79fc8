package com.netease.android.cloudgame.plugin.broadcast.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.ArrayList;
import java.util.List;

/** One page of the recommend feed; hasMore is false when this recommend type has no more. */
public class BroadcastRecommendListResponse extends SimpleHttp.Response {
    @SerializedName("feeds")
    public List<BroadcastFeedItem> dataList = new ArrayList<>();
    @SerializedName("has_more")
    public boolean hasMore;
}

/*
 * The Gson model of one page of the users who liked a feed. Each LikeItem names the liking user,
 * with their profile info and the like's time.
 */
package com.netease.android.cloudgame.plugin.broadcast.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.io.Serializable;
import java.util.List;

/** One page of the users who liked a feed; total counts them all. */
public class BroadcastLikeList extends SimpleHttp.Response {
    @SerializedName("total")
    public int total;
    /**
     * A page's entries; total can be larger than this list.
     */
    @SerializedName("data")
    public List<LikeItem> data;

    /**
     * One like. LikeResponse returns this same type, and LikeEvent items of this kind are inserted
     * into the likes list.
     */
    public static class LikeItem implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("user_info")
        public BroadcastFeedItem.AuthorInfo userInfo;
        /**
         * The time of the like, as sent by the server.
         */
        @SerializedName("update_time")
        public long updateTime;
    }
}

/*
 * The Gson model of one page of comments on a feed. Each CommentItem carries its author, text,
 * image, time, like state and the replies filed under it. FeedCommentItemView binds one
 * CommentItem per row.
 */
package com.netease.android.cloudgame.plugin.broadcast.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One page of a feed's comments; total counts them all. */
public class BroadcastCommentList extends SimpleHttp.Response {
    /**
     * The total number of comments on the feed, which can exceed the length of data on one page.
     */
    @SerializedName("total")
    public int total;
    /**
     * When the response has no "data" key, Gson leaves this field null.
     */
    @SerializedName("data")
    public CommentItem[] data;

    /** A comment on a feed with the replies it has. */
    public static class CommentItem implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("user_info")
        public BroadcastFeedItem.AuthorInfo userInfo;
        @SerializedName("content")
        public String content;
        @SerializedName("img_url")
        public String imgUrl;
        /**
         * Stored in seconds; FeedCommentItemView multiplies it by 1000 before formatting.
         */
        @SerializedName("update_time")
        public long updateTime;
        /**
         * FeedCommentItemView changes this and userLike in place after a like or unlike succeeds.
         */
        @SerializedName("like_count")
        public int likeCount;
        @SerializedName("user_like")
        public boolean userLike;
        /**
         * Starts as an empty list, so a response without "replies" yields no replies rather than
         * null.
         */
        @SerializedName("replies")
        public List<BroadcastReplyList.ReplyItem> replies = new ArrayList<>();
    }
}

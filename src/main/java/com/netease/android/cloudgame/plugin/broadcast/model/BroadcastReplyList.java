package com.netease.android.cloudgame.plugin.broadcast.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;

import java.io.Serializable;

/** Replies under a comment. */
public class BroadcastReplyList {

    /** A reply to a comment or to another reply; objUserId is the user it answers. */
    public static class ReplyItem implements Serializable {
        @SerializedName("id")
        public String id;
        /** The comment it is filed under. */
        @SerializedName("obj_id")
        public String objId;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("user_info")
        public BroadcastFeedItem.AuthorInfo userInfo;
        @SerializedName("obj_user_id")
        public String objUserId;
        @SerializedName("comment_user_info")
        public BroadcastFeedItem.AuthorInfo commentUserInfo;
        @SerializedName("content")
        public String content;
        @SerializedName("img_url")
        public String imgUrl;
        @SerializedName("update_time")
        public long updateTime;
        @SerializedName("like_count")
        public int likeCount;
        @SerializedName("user_like")
        public boolean userLike;
    }
}

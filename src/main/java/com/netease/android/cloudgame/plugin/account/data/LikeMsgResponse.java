/*
 * Gson model of a like-message reply, built like the comment reply: LikeMessageItem entries under
 * "messages" and the unread total under "no_read_num". Each item records who liked, when, and the
 * obj_* fields of the liked object, with obj_type as a raw integer. Accessors copy and check
 * nothing, so absent keys read as null or 0.
 */
package com.netease.android.cloudgame.plugin.account.data;

import com.netease.android.cloudgame.api.account.data.SimpleUserInfo;
import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

public final class LikeMsgResponse extends SimpleHttp.Response {

    /**
     * Null when "messages" is absent; the getter hands out this same array.
     */
    @SerializedName("messages")
    private LikeMessageItem[] messages;

    @SerializedName("no_read_num")
    private int unreadCount;

    public LikeMessageItem[] getMessages() {
        return messages;
    }

    public void setMessages(LikeMessageItem[] messages) {
        this.messages = messages;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Ids such as like_id, obj_id and source_id stay strings exactly as sent; nothing here parses
     * them.
     */
    public static final class LikeMessageItem extends SimpleHttp.Response {

        @SerializedName("id")
        private String id;

        @SerializedName("like_id")
        private String likeId;

        /**
         * Raw "like_time" value with no unit conversion; 0 when missing.
         */
        @SerializedName("like_time")
        private long likeTime;

        /**
         * Null when "like_user" is absent, so callers must check before reading the user's fields.
         */
        @SerializedName("like_user")
        private SimpleUserInfo likeUser;

        @SerializedName("obj_content")
        private String objContent;

        @SerializedName("obj_id")
        private String objId;

        @SerializedName("obj_img_url")
        private String objImgUrl;

        /**
         * Kind of liked object as an integer code; a missing key reads as 0, which cannot be told
         * apart from a real 0.
         */
        @SerializedName("obj_type")
        private int objType;

        @SerializedName("source_id")
        private String sourceId;

        public String getId() {
            return id;
        }

        public String getLikeId() {
            return likeId;
        }

        public long getLikeTime() {
            return likeTime;
        }

        public SimpleUserInfo getLikeUser() {
            return likeUser;
        }

        public String getObjContent() {
            return objContent;
        }

        public String getObjId() {
            return objId;
        }

        public String getObjImgUrl() {
            return objImgUrl;
        }

        public int getObjType() {
            return objType;
        }

        public String getSourceId() {
            return sourceId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLikeId(String likeId) {
            this.likeId = likeId;
        }

        public void setLikeTime(long likeTime) {
            this.likeTime = likeTime;
        }

        public void setLikeUser(SimpleUserInfo likeUser) {
            this.likeUser = likeUser;
        }

        public void setObjContent(String objContent) {
            this.objContent = objContent;
        }

        public void setObjId(String objId) {
            this.objId = objId;
        }

        public void setObjImgUrl(String objImgUrl) {
            this.objImgUrl = objImgUrl;
        }

        public void setObjType(int objType) {
            this.objType = objType;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }
    }
}

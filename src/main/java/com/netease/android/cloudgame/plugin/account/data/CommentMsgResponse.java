/*
 * Gson model of a comment-message reply. It holds a list of CommentMessageItem entries under
 * "messages" and the unread total under "no_read_num", each field mapped from its JSON key by
 * @SerializedName. Getters and setters neither copy nor check, so a key missing from the JSON
 * leaves an object field null and a number 0. Both the reply and each item extend
 * SimpleHttp.Response.
 */
package com.netease.android.cloudgame.plugin.account.data;

import com.netease.android.cloudgame.api.account.data.SimpleUserInfo;
import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

public final class CommentMsgResponse extends SimpleHttp.Response {

    /**
     * Null when the reply has no "messages" key; the getter returns this same array, so changes
     * through it show up here.
     */
    @SerializedName("messages")
    private CommentMessageItem[] messages;

    /**
     * Unread total as reported by the server, kept apart from the length of messages; 0 when the
     * key is absent.
     */
    @SerializedName("no_read_num")
    private int unreadCount;

    public CommentMessageItem[] getMessages() {
        return messages;
    }

    public void setMessages(CommentMessageItem[] messages) {
        this.messages = messages;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * One comment notification. It records who commented, the comment's text, image, time and
     * type, and the obj_* fields for the item that was commented on. All ids are kept as the
     * strings sent.
     */
    public static final class CommentMessageItem extends SimpleHttp.Response {

        @SerializedName("comment_content")
        private String commentContent;

        @SerializedName("comment_id")
        private String commentId;

        @SerializedName("comment_img_url")
        private String commentImgUrl;

        /**
         * Time as sent in "comment_time"; no unit conversion happens here, and 0 means the key was
         * missing.
         */
        @SerializedName("comment_time")
        private long commentTime;

        /**
         * Kind of comment as a raw integer code that this class does not interpret; a missing key
         * also reads as 0.
         */
        @SerializedName("comment_type")
        private int commentType;

        /**
         * Null when the reply carries no "comment_user" object, so callers must check before
         * reading the user's fields.
         */
        @SerializedName("comment_user")
        private SimpleUserInfo commentUser;

        @SerializedName("id")
        private String id;

        @SerializedName("obj_content")
        private String objContent;

        @SerializedName("obj_id")
        private String objId;

        @SerializedName("obj_img_url")
        private String objImgUrl;

        @SerializedName("source_id")
        private String sourceId;

        public String getCommentContent() {
            return commentContent;
        }

        public String getCommentId() {
            return commentId;
        }

        public String getCommentImgUrl() {
            return commentImgUrl;
        }

        public long getCommentTime() {
            return commentTime;
        }

        public int getCommentType() {
            return commentType;
        }

        public SimpleUserInfo getCommentUser() {
            return commentUser;
        }

        public String getId() {
            return id;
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

        public String getSourceId() {
            return sourceId;
        }

        public void setCommentContent(String commentContent) {
            this.commentContent = commentContent;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }

        public void setCommentImgUrl(String commentImgUrl) {
            this.commentImgUrl = commentImgUrl;
        }

        public void setCommentTime(long commentTime) {
            this.commentTime = commentTime;
        }

        public void setCommentType(int commentType) {
            this.commentType = commentType;
        }

        public void setCommentUser(SimpleUserInfo commentUser) {
            this.commentUser = commentUser;
        }

        public void setId(String id) {
            this.id = id;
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

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }
    }
}

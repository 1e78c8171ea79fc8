package com.netease.android.cloudgame.plugin.account.data;

import com.netease.android.cloudgame.api.account.data.SimpleUserInfo;
import com.netease.android.cloudgame.network.SimpleHttp;

import g4.c_2;

/**
 * Same shape as CommentMsgResponse: an item array plus the no_read_num count.
 */
public final class LikeMsgResponse extends SimpleHttp.Response {

    /**
     * Null until set. An empty array is never put in its place here.
     */
    @c_2("messages")
    private LikeMessageItem[] messages;

    @c_2("no_read_num")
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
     * One like message. obj_type is kept as a raw int, with no mapping of its values here.
     */
    public static final class LikeMessageItem extends SimpleHttp.Response {

        @c_2("id")
        private String id;

        @c_2("like_id")
        private String likeId;

        @c_2("like_time")
        private long likeTime;

        /**
         * Null until set, so callers check it before reading the user.
         */
        @c_2("like_user")
        private SimpleUserInfo likeUser;

        @c_2("obj_content")
        private String objContent;

        @c_2("obj_id")
        private String objId;

        @c_2("obj_img_url")
        private String objImgUrl;

        @c_2("obj_type")
        private int objType;

        @c_2("source_id")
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

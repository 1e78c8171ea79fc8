/*
 * Gson model of a system-message reply, with SysMessageItem entries under "messages" and the
 * unread total under "no_read_num", shaped like the comment and like replies. Each item carries a
 * title and content, create and update times, a status code, a jump link and several id and phone
 * fields, all exactly as received. Nothing is validated or converted, so callers must allow for
 * null arrays and strings. A status or time of 0 may mean the key was absent.
 */
package com.netease.android.cloudgame.plugin.account.data;

import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

public final class SysMsgResponse extends SimpleHttp.Response {

    /**
     * Null when "messages" is absent; the getter returns this same array.
     */
    @SerializedName("messages")
    private SysMessageItem[] messages;

    /**
     * Unread total from the server, independent of how many entries messages holds.
     */
    @SerializedName("no_read_num")
    private int unreadCount;

    public SysMessageItem[] getMessages() {
        return messages;
    }

    public void setMessages(SysMessageItem[] messages) {
        this.messages = messages;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * One system notice; ids such as push_msg_id and user_id are held as text with no numeric
     * parsing.
     */
    public final static class SysMessageItem extends SimpleHttp.Response {

        @SerializedName("content")
        private String content;

        /**
         * Raw "create_time" value; like update_time, it is not converted, and 0 means the key was
         * missing.
         */
        @SerializedName("create_time")
        private long createTime;

        @SerializedName("ctcode")
        private String ctcode;

        @SerializedName("id")
        private String id;

        /**
         * Link text as received; this class neither checks nor opens it.
         */
        @SerializedName("jump_link")
        private String jumpLink;

        /**
         * "phone" and "real_phone" arrive as two separate keys and are stored separately, neither
         * one parsed or formatted.
         */
        @SerializedName("phone")
        private String phone;

        @SerializedName("push_msg_id")
        private String pushMsgId;

        @SerializedName("real_phone")
        private String realPhone;

        /**
         * Integer status code passed through unchanged; 0 when the key is missing.
         */
        @SerializedName("status")
        private int status;

        @SerializedName("title")
        private String title;

        @SerializedName("update_time")
        private long updateTime;

        @SerializedName("user_id")
        private String userId;

        public String getContent() {
            return content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getCtcode() {
            return ctcode;
        }

        public String getId() {
            return id;
        }

        public String getJumpLink() {
            return jumpLink;
        }

        public String getPhone() {
            return phone;
        }

        public String getPushMsgId() {
            return pushMsgId;
        }

        public String getRealPhone() {
            return realPhone;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public String getUserId() {
            return userId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setCtcode(String ctcode) {
            this.ctcode = ctcode;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setJumpLink(String jumpLink) {
            this.jumpLink = jumpLink;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPushMsgId(String pushMsgId) {
            this.pushMsgId = pushMsgId;
        }

        public void setRealPhone(String realPhone) {
            this.realPhone = realPhone;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}

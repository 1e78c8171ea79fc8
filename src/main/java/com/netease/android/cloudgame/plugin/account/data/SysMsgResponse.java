package com.netease.android.cloudgame.plugin.account.data;

import com.netease.android.cloudgame.network.SimpleHttp;

import g4.c_2;

/**
 * A page of system messages, with the same messages and no_read_num shape as the comment and like
 * responses.
 */
public final class SysMsgResponse extends SimpleHttp.Response {

    @c_2("messages")
    private SysMessageItem[] messages;

    @c_2("no_read_num")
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
     * Both createTime and updateTime are longs and hold 0 until set.
     */
    public final static class SysMessageItem extends SimpleHttp.Response {

        @c_2("content")
        private String content;

        @c_2("create_time")
        private long createTime;

        @c_2("ctcode")
        private String ctcode;

        @c_2("id")
        private String id;

        /**
         * May be null; no default is applied here.
         */
        @c_2("jump_link")
        private String jumpLink;

        @c_2("phone")
        private String phone;

        @c_2("push_msg_id")
        private String pushMsgId;

        /**
         * phone and real_phone are kept as separate strings; nothing here links them.
         */
        @c_2("real_phone")
        private String realPhone;

        /**
         * A raw int from the status key; no value mapping is done here.
         */
        @c_2("status")
        private int status;

        @c_2("title")
        private String title;

        @c_2("update_time")
        private long updateTime;

        @c_2("user_id")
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

package com.netease.android.cloudgame.api.account.data;

import com.netease.android.cloudgame.network.SimpleHttp;

import g4.c_2;

/**
 * A lighter user model than MutualFollower. It has no follow or relation data, but it carries a
 * nickname colour.
 */
public final class SimpleUserInfo extends SimpleHttp.Response {

    @c_2("user_id")
    private String userId;

    @c_2("nickname")
    private String nickname;

    @c_2("avatar")
    private String avatar;

    @c_2("avatar_frame_url")
    private String avatarFrameUrl;

    @c_2("level")
    private int level;

    @c_2("is_vip")
    private boolean isVip;

    /**
     * Starts non-null, so an instance that is never set returns "" rather than null. The setter
     * still accepts null.
     */
    @c_2("nickname_color")
    private String nicknameColor = "";

    public final String getAvatar() {
        return this.avatar;
    }

    public final String getAvatarFrameUrl() {
        return this.avatarFrameUrl;
    }

    public final int getLevel() {
        return this.level;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final String getNicknameColor() {
        return this.nicknameColor;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final boolean isVip() {
        return this.isVip;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final void setAvatarFrameUrl(String avatarFrameUrl) {
        this.avatarFrameUrl = avatarFrameUrl;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final void setNicknameColor(String nicknameColor) {
        this.nicknameColor = nicknameColor;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setVip(boolean isVip) {
        this.isVip = isVip;
    }
}

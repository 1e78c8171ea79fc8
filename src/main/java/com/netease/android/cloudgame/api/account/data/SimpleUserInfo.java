/*
 * Gson-mapped user profile, smaller than the follower record: id, nickname, avatar, avatar frame,
 * level, VIP flag and a nickname colour string. Each field is bound by its @SerializedName key and
 * exposed through plain getters and setters. Because it extends SimpleHttp.Response, it can be the
 * result type of a SimpleHttp request.
 */
package com.netease.android.cloudgame.api.account.data;

import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

public final class SimpleUserInfo extends SimpleHttp.Response {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("avatar_frame_url")
    private String avatarFrameUrl;

    @SerializedName("level")
    private int level;

    @SerializedName("is_vip")
    private boolean isVip;

    /**
     * This is the only field given an initial value. The other String fields start null, so
     * callers that read them before they are set must handle null.
     */
    @SerializedName("nickname_color")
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

/*
 * Gson-mapped record for one user in a follow relationship. It holds profile fields (id, nickname,
 * avatar, avatar frame, level, VIP and certified flags) and relation fields (followed flag,
 * user_rel code, follow time, follower count). Gson fills the private fields straight from the
 * JSON keys named in each @SerializedName. The getters and setters only read and write those
 * fields, with no checks. Extending SimpleHttp.Response lets the class serve as a response type
 * for SimpleHttp requests.
 */
package com.netease.android.cloudgame.api.account.data;

import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

public final class MutualFollower extends SimpleHttp.Response {
    /**
     * The JSON key, not the Java field name, is what binds a value. Renaming a field is harmless,
     * but changing a key string breaks parsing silently: the field just stays at its default.
     */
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

    /**
     * Unlike the other keys, this one is camelCase, and it must match the server's key exactly; a
     * missing key leaves the flag false.
     */
    @SerializedName("isFollowed")
    private boolean isFollowed;

    @SerializedName("user_rel")
    private int userRel;

    /**
     * Kept as the long that was received; nothing here converts or checks its unit.
     */
    @SerializedName("follow_time")
    private long followTime;

    @SerializedName("certified")
    private boolean certified;

    @SerializedName("yunxin_accid")
    private String yunxinAccid;

    @SerializedName("is_vip")
    private boolean isVip;

    @SerializedName("follower_count")
    private int followerCount;

    public final String getAvatar() {
        return avatar;
    }

    public final String getAvatarFrameUrl() {
        return avatarFrameUrl;
    }

    public final boolean getCertified() {
        return certified;
    }

    public final long getFollowTime() {
        return followTime;
    }

    public final int getFollowerCount() {
        return followerCount;
    }

    public final int getLevel() {
        return level;
    }

    public final String getNickname() {
        return nickname;
    }

    public final String getUserId() {
        return userId;
    }

    public final int getUserRel() {
        return userRel;
    }

    public final String getYunxinAccid() {
        return yunxinAccid;
    }

    public final boolean isFollowed() {
        return isFollowed;
    }

    public final boolean isVip() {
        return isVip;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final void setAvatarFrameUrl(String avatarFrameUrl) {
        this.avatarFrameUrl = avatarFrameUrl;
    }

    public final void setCertified(boolean certified) {
        this.certified = certified;
    }

    public final void setFollowTime(long followTime) {
        this.followTime = followTime;
    }

    /**
     * The setter is named setFollowed while the getter is isFollowed(), which is the usual bean
     * pairing for a boolean field.
     */
    public final void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public final void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setUserRel(int userRel) {
        this.userRel = userRel;
    }

    public final void setVip(boolean isVip) {
        this.isVip = isVip;
    }

    public final void setYunxinAccid(String yunxinAccid) {
        this.yunxinAccid = yunxinAccid;
    }
}

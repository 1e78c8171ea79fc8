/*
 * Gson fills the upgrade reply, and Serializable lets the whole object go through Java
 * serialization. The only logic is isNotValid, which looks at the two mini-game account fields and
 * ignores the version fields.
 */
package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

/**
 * The newest app version for this channel, and for the mini-game upgrade also the QQ mini-game
 * account. Times are in seconds.
 */
public class UpgradeResponse implements java.io.Serializable {

    @SerializedName("has_upgrade")
    public boolean hasUpgrade;
    @SerializedName("force_update")
    public boolean forceUpdate;
    /**
     * version and versionCode come from separate keys; a reply without them leaves 0.
     */
    @SerializedName("version")
    public int version;
    @SerializedName("version_code")
    public int versionCode;
    @SerializedName("version_name")
    public String versionName;
    @SerializedName("revision")
    public String revision;
    @SerializedName("channel")
    public String channel;
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("tips")
    public String tips;
    @SerializedName("download_url")
    public String downloadUrl;
    @SerializedName("size")
    public long size;
    @SerializedName("md5")
    public String md5;
    @SerializedName("valid_start_time")
    public long validStartTime;
    @SerializedName("valid_end_time")
    public long validEndTime;

    @SerializedName("qq_mini_game_user_id")
    public String qqMiniGameUserId;
    @SerializedName("qq_mini_game_user_token")
    public String qqMiniGameUserToken;
    @SerializedName("qq_mini_game_nickname")
    public String qqMiniGameNickname;
    @SerializedName("qq_mini_game_avatar")
    public String qqMiniGameAvatar;

    /** The mini-game account is missing. */
    public boolean isNotValid() {
        // Null and empty count alike, and either field alone is enough: a set user id with an
        // empty token gives true, while nickname and avatar are never checked.
        return qqMiniGameUserId == null || qqMiniGameUserId.isEmpty()
                || qqMiniGameUserToken == null || qqMiniGameUserToken.isEmpty();
    }
}

package com.netease.android.cloudgame.plugin.livechat.data

import com.google.gson.annotations.SerializedName

/**
 * The state of a group and the user's relation to it: groupStatus 1 banned, 2 dissolved, 3 missing;
 * userGroupRelation 1 not a member.
 */
class UserGroupStatus {
    @SerializedName("group_status")
    var groupStatus: Int = 0

    @SerializedName("user_group_relation")
    var userGroupRelation: Int = 0

    @SerializedName("is_mute")
    var isMute: Boolean = false
}

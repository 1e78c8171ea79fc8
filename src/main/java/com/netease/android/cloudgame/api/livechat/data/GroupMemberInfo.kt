package com.netease.android.cloudgame.api.livechat.data

import com.google.gson.annotations.SerializedName

/** One member of a group as the app server lists it. */
class GroupMemberInfo {
    /** A member's place in the group; [relation] holds its ordinal. */
    enum class Relation {
        NOT_MEMBER,
        GROUP_MEMBER,
        MANAGER,
        OWNER
    }

    @SerializedName("user_id")
    var userId: String? = null

    @SerializedName("nickname")
    var nickname: String? = null

    @SerializedName("avatar")
    var avatar: String? = null

    @SerializedName("relation")
    var relation: Int = Relation.GROUP_MEMBER.ordinal

    @SerializedName("is_mute")
    var isMute: Boolean = false

    @SerializedName("is_in_blacklist")
    var isInBlackList: Boolean = false
}

/** A page of a group's members. */
class GroupMemberList {
    @SerializedName("data")
    var data: List<GroupMemberInfo> = emptyList()
}

/** The members a group has put on its blacklist. */
class GroupBlackListResp {
    @SerializedName("blacklist")
    var blacklist: List<GroupMemberInfo> = emptyList()
}

/** The members that may not chat in a group. */
class GroupMuteMembersResp {
    @SerializedName("mute_member_list")
    var muteMemberList: List<GroupMemberInfo> = emptyList()
}

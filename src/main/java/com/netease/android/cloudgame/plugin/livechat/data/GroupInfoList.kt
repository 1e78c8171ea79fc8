package com.netease.android.cloudgame.plugin.livechat.data

/** One page of the user's groups, with the total count of them. */
class GroupInfoList {
    var data: List<GroupInfo>? = null
    var total: Int = 0
}

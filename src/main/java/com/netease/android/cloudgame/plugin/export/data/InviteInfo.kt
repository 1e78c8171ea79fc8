package com.netease.android.cloudgame.plugin.export.data

/** A friend in the invite list, and whether the friend was invited to the current room or is in it. */
class InviteInfo(val followedUser: FollowedUser) {
    var invited = false
    var joined = false
}

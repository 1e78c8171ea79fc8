package com.netease.android.cloudgame.api.livechat.data

/** The current user's standing in a group; identity 0 means the join request still waits for approval. */
class GroupMemberIdentity {
    var identity: Int = 0
}

package com.netease.android.cloudgame.plugin.livegame

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.InviteInfoResp
import com.netease.android.cloudgame.plugin.export.data.InviteResult

/** The invite calls of LiveInviteService. */
class UserFriendsRequest(url: String) : SimpleHttp.GetRequest<InviteInfoResp>(url)

class InviteInfoRequest(url: String) : SimpleHttp.PostRequest<InviteInfoRequest.InviteStatus>(url) {
    /** Which of the asked users were invited to the room, and which are in it. */
    class InviteStatus : SimpleHttp.Response() {
        @SerializedName("invited_ids")
        var invitedIds: List<String>? = null

        @SerializedName("joined_ids")
        var joinedIds: List<String>? = null
    }
}

class LiveRoomInviteRequest(url: String) : SimpleHttp.PostRequest<InviteResult>(url)

class TeamInviteRequest(url: String) : SimpleHttp.PostRequest<InviteResult>(url)

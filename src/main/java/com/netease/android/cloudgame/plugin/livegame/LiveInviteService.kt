/*
 * Drives the invite flow for a live room over HTTP, then announces successful invites through
 * chat. Listing friends is a two-step chain: the friend list request passes its users to a second
 * request that asks which of them are already invited or joined. The merged list then goes to the
 * caller. Invites to a single user or to a team first take the room id of the current presenter
 * room and fail at once through the error callback when it is empty. Otherwise they post the
 * invite request and, after telling the caller, send an INVITE_JOIN_ROOM custom message to that
 * user or team. Every failure path logs the server code and message and forwards them unchanged.
 */
package com.netease.android.cloudgame.plugin.livegame

import app.contract.AccountApi
import app.contract.PresenterProvider
import app.res2.ServiceLocator
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.CustomChatMsg
import com.netease.android.cloudgame.plugin.export.data.InviteInfo
import com.netease.android.cloudgame.plugin.export.data.InviteInfoResp
import com.netease.android.cloudgame.plugin.export.data.InviteResult
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat.ChatMsgType
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import logging.Logger

/**
 * 邀请好友服务
 * 包含邀请全部接口
 */
class LiveInviteService : AccountApi {

    /**
     * The paging arguments go straight into the query string, and a null last_id is sent as an
     * empty string. The caller's callback fires only after the second, invite-status request has
     * finished.
     */
    fun queryUserFriends(last_query_flag: Int, last_id: String?, count: Int,
                         callback: SimpleHttp.ResponseCallback<List<InviteInfo>>?,
                         errCallback: SimpleHttp.ErrorCallback?) {
        val url = ApiUrls.buildUrl(
                "/api/v2/user_friends?last_query_flag=%s&last_id=%s&count=%s",
                last_query_flag, last_id ?: "", count)
        UserFriendsRequest(url)
                .setSuccessCallback { infoResp ->
                    queryInviteInfo(infoResp, callback, errCallback)
                }
                .setErrorCallback { code, msg ->
                    reportInviteFailure(errCallback, code, msg)
                }.send()
    }

    /**
     * The room id comes from the presenter's current room, not from the caller. When it is null or
     * empty, the error callback gets code -1 and no request is made.
     */
    fun sendP2pInvite(
        userId: String?, callback: SimpleHttp.ResponseCallback<InviteResult>?,
        errCallback: SimpleHttp.ErrorCallback?
    ) {
        val roomId = ServiceLocator.get(PresenterProvider::class.java).presenterConfig.roomInfo?.roomId
        if (roomId.isNullOrEmpty()) {
            errCallback?.onError(-1, "数据有误，请重试")
            return
        }
        fetchAccountInfo(userId, roomId, callback, errCallback)
    }

    /**
     * Joins the friend list with invite status. A null or empty user list short-circuits with an
     * empty result and skips the second request.
     */
    private fun queryInviteInfo(infoResp: InviteInfoResp,
                                callback: SimpleHttp.ResponseCallback<List<InviteInfo>>?,
                                errCallback: SimpleHttp.ErrorCallback?) {
        val users = infoResp.getUsers()
        if (users.isNullOrEmpty()) {
            callback?.onSuccess(ArrayList())
            return
        }

        val url = ApiUrls.buildUrl("/api/v2/query_user_invite_info")
        val userIds = users.mapTo(ArrayList(users.size)) { it.getUserId() }
        InviteInfoRequest(url)
            .putParam("id_arr", userIds)
            .putParam("room_id", ServiceLocator.get(PresenterProvider::class.java).presenterConfig.roomInfo?.roomId)
            .setSuccessCallback { statusResp ->
                val result = ArrayList<InviteInfo>(users.size)
                for (u in users) {
                    val resp = InviteInfo(u)
                    // A null id list counts as containing nobody. For example, users a and b with
                    // invitedIds [b] and joinedIds null give a (invited false, joined false) and b
                    // (invited true, joined false), in the friend-list order.
                    resp.invited = statusResp.invitedIds?.contains(u.getUserId()) == true
                    resp.joined = statusResp.joinedIds?.contains(u.getUserId()) == true
                    result.add(resp)
                }
                callback?.onSuccess(result)
            }.setErrorCallback { code, msg ->
                reportRoomQueryFailure(errCallback, code, msg)
            }.send()
    }

    /**
     * Posts the invite for one target user to the given room. On success the caller is told first,
     * and then a custom chat message built from the returned room fields is sent to userId.
     */
    override fun fetchAccountInfo(userId: String?, liveRoomId: String?,
                                  callback: SimpleHttp.ResponseCallback<InviteResult>?,
                                  errCallback: SimpleHttp.ErrorCallback?) {
        val url = ApiUrls.buildUrl("/api/v2/live_room_invite")
        LiveRoomInviteRequest(url).putParam("target_user_id", userId)
            .putParam("live_room_id", liveRoomId)
            .setSuccessCallback { result ->
                callback?.onSuccess(result)

                val roomInfo = result
                val msg = CustomChatMsg(ChatMsgType.INVITE_JOIN_ROOM.msgType)
                msg.roomId = roomInfo.roomId
                msg.roomName = roomInfo.roomName
                msg.gameCode = roomInfo.gameCode
                msg.userId = roomInfo.userId
                msg.nickname = roomInfo.nickname
                msg.avatar = roomInfo.avatar
                msg.nicknameColor = roomInfo.nicknameColor
                msg.roomGameName = roomInfo.roomGameName
                // The peer-to-peer notice goes through the IPluginLiveChat plugin, while the team
                // invite below uses the livechat service directly with a Team session.
                ServiceLocator.get(IPluginLiveChat::class.java).postSendP2PCustomChatMsg(userId, msg)
            }.setErrorCallback { code, msg ->
                reportInviteFailure(errCallback, code, msg)
            }.send()
    }

    /**
     * Follows the same flow as the single-user invite, but the target is a team id sent as tid,
     * and the chat notice goes to that team.
     */
    fun sendTeamInvite(
        tid: String?, callback: SimpleHttp.ResponseCallback<InviteResult>?,
        errCallback: SimpleHttp.ErrorCallback?
    ) {
        val roomId = ServiceLocator.get(PresenterProvider::class.java).presenterConfig.roomInfo?.roomId
        if (roomId.isNullOrEmpty()) {
            errCallback?.onError(-1, "数据有误，请重试")
            return
        }
        val url = ApiUrls.buildUrl("/api/v2/live_room_invite")
        TeamInviteRequest(url)
            .putParam("tid", tid)
            .putParam("live_room_id", roomId)
            .setSuccessCallback { result ->
                callback?.onSuccess(result)

                val msg = CustomChatMsg(ChatMsgType.INVITE_JOIN_ROOM.msgType)
                msg.roomId = result.roomId
                msg.roomName = result.roomName
                msg.gameCode = result.gameCode
                msg.userId = result.userId
                msg.nickname = result.nickname
                msg.avatar = result.avatar
                msg.nicknameColor = result.nicknameColor
                msg.roomGameName = result.roomGameName
                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                    .sendCustomMessage(tid, SessionTypeEnum.Team, msg)
            }.setErrorCallback { code, msg ->
                reportTeamInviteFailure(errCallback, code, msg)
            }.send()
    }

    /**
     * All three reporters behave the same way: they log the code and message under one tag, then
     * pass both to the error callback if one was given.
     */
    companion object {
        private fun reportInviteFailure(errCallback: SimpleHttp.ErrorCallback?,
                                        errCode: Int, errMsg: String?) {
            Logger.w("InviteService", "errCode $errCode, errMsg $errMsg")
            errCallback?.onError(errCode, errMsg)
        }

        private fun reportRoomQueryFailure(errCallback: SimpleHttp.ErrorCallback?,
                                           errCode: Int, errMsg: String?) {
            Logger.w("InviteService", "errCode $errCode, errMsg $errMsg")
            errCallback?.onError(errCode, errMsg)
        }

        private fun reportTeamInviteFailure(errCallback: SimpleHttp.ErrorCallback?,
                                            errCode: Int, errMsg: String?) {
            Logger.w("InviteService", "errCode $errCode, errMsg $errMsg")
            errCallback?.onError(errCode, errMsg)
        }
    }
}

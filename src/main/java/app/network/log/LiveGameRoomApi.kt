package app.network.log

import android.view.View
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.plugin.export.data.GetRoomMembersResp
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp
import com.netease.android.cloudgame.plugin.export.data.LiveRoomResp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp
import com.netease.android.cloudgame.plugin.livegame.data.JoinLiveChannelResp
import com.netease.android.cloudgame.plugin.livegame.data.JoinLiveRoomResp
import com.netease.android.cloudgame.plugin.livegame.data.LastCreateRoomResp
import com.netease.android.cloudgame.plugin.livegame.data.MultiPlayLiveGame

private typealias Done<T> = SimpleHttp.ResponseCallback<T>
private typealias Fail = SimpleHttp.ErrorCallback

/**
 * The live room server calls: rooms, members, microphones, game control, live stream. Each call
 * answers through its callback, or its fail callback with the server's code and message.
 */
interface LiveGameRoomApi {

    // Rooms

    fun createLiveRoom(
        name: String, roomType: Int, gameCode: String, greeting: String, password: String,
        groupTid: String = "", privilegeSwitch: Boolean = false,
        callback: Done<CreateRoomResp>? = null, failCallback: Fail? = null
    )

    fun createRoom(
        name: String, roomType: Int, gameCode: String, greeting: String, password: String,
        isPublic: Boolean, groupTid: String, optionExitEnabled: Boolean,
        callback: Done<CreateRoomResp>?, failCallback: Fail?
    )

    fun getLastCreateRoom(callback: Done<LastCreateRoomResp>?)

    fun updateRoom(
        roomId: String, name: String?, password: String?, greetingTop: Boolean?, greeting: String?,
        notification: String?, coverImage: String?, callback: Done<SimpleHttp.Response>?, failCallback: Fail?
    )

    fun getRoomInfo(roomId: String, callback: Done<GetRoomResp>?, failCallback: Fail? = null)

    fun fetchRoomInfo(roomId: String, callback: Done<GetRoomResp>?, failCallback: Fail? = null)

    fun getCurrentRoom(callback: Done<LiveRoomResp>?, failCallback: Fail? = null)

    fun requestLiveRoom(callback: Done<LiveRoomResp>?)

    fun enterRoom(url: String, callback: Done<LiveGameRoom>?, failCallback: Fail?)

    fun joinRoom(roomId: String, password: String?, callback: Done<JoinLiveRoomResp>?, failCallback: Fail?)

    fun leaveRoom(callback: Done<SimpleHttp.Response>?)

    fun closeRoom(callback: Done<SimpleHttp.Response>?, failCallback: Fail?)

    fun getRoomBanners(gameCode: String?, roomId: String?, callback: Done<List<BannerInfo>>?)

    fun requestBanners(gameCode: String?, roomId: String?, callback: Done<List<BannerInfo>>?)

    fun getUserInfo(callback: Done<UserInfoResponse>?)

    fun fetchGameList(pageSize: Int, lastRank: Int, callback: Done<List<MultiPlayLiveGame>>?, failCallback: Fail?)

    // Members

    fun getRoomMembers(page: Int, keyword: String?, callback: Done<GetRoomMembersResp>?, failCallback: Fail?)

    fun getRoomMembers(count: Int, callback: Done<GetRoomMembersResp>?)

    fun getRoomMember(userId: String, callback: Done<GetRoomMembersResp>?)

    fun shutUp(userId: String, callback: Done<SimpleHttp.Response>?)

    fun cancelShutUp(userId: String, callback: Done<SimpleHttp.Response>?)

    fun kickOut(userId: String, callback: Done<SimpleHttp.Response>?)

    // Microphones

    fun inviteMic(userId: String, callback: Done<SimpleHttp.Response>?, failCallback: Fail?)

    fun takeMic(userId: String, callback: Done<SimpleHttp.Response>?)

    fun lockMic(index: Int, callback: Done<SimpleHttp.Response>? = null)

    fun unlockMic(index: Int, callback: Done<SimpleHttp.Response>? = null)

    fun updateMicrophoneState(open: Boolean, callback: Done<SimpleHttp.Response>?)

    // Game control

    fun takeControl(userId: String, callback: Done<SimpleHttp.Response>?)

    fun switchControl(roomId: String, userId: String, free: Boolean, callback: Done<SimpleHttp.Response>?)

    fun acceptControlRequest(accountName: String?, accountId: String?, free: Boolean, callback: Done<SimpleHttp.Response>?)

    fun rejectControlRequest(accountId: String?, callback: Done<SimpleHttp.Response>?)

    fun checkGameLimit(gameCode: String, callback: Done<Boolean>?, failCallback: Fail?)

    fun checkOpenGameLimit(gameCode: String, callback: Done<Boolean>?, failCallback: Fail?)

    fun checkRequestControlLimit(gameCode: String, hostUserId: String, callback: Done<Boolean>?, failCallback: Fail?)

    fun setHostProtect(userId: String, callback: Done<SimpleHttp.Response>?)

    fun confirmProtect(callback: Done<SimpleHttp.Response>?)

    fun declineProtection(userId: String, callback: Done<SimpleHttp.Response>?)

    fun answerProtectNotice(accept: Boolean, callback: Done<SimpleHttp.Response>?)

    // Live stream

    fun joinLiveChannel(type: Int, callback: Done<JoinLiveChannelResp>?, failCallback: Fail?)

    fun fetchLiveChannel(callback: Done<JoinLiveChannelResp>?, failCallback: Fail?)

    fun openLiveStream(callback: Done<SimpleHttp.Response>?, failCallback: Fail?, view: View?)

    fun closeLiveStream(callback: Done<SimpleHttp.Response>?, failCallback: Fail?, view: View?)
}

/*
 * Declares the client's live room requests as one interface, grouped into rooms, members,
 * microphones, game control and live stream. Every callback parameter is nullable, so a caller may
 * pass null to ignore an answer. Several requests take only a success callback, and some have
 * Kotlin defaults so callers can leave trailing arguments out. Error listeners added with
 * addListener sit beside the fail callbacks passed to each call.
 */
package app.network.log

import android.view.View
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.plugin.export.data.GetRoomMembersResp
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp
import com.netease.android.cloudgame.plugin.export.data.LiveRoomResp
import com.netease.android.cloudgame.plugin.export.data.LiveTicketResp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp
import com.netease.android.cloudgame.plugin.livegame.data.JoinLiveChannelResp
import com.netease.android.cloudgame.plugin.livegame.data.JoinLiveRoomResp
import com.netease.android.cloudgame.plugin.livegame.data.LastCreateRoomResp
import com.netease.android.cloudgame.plugin.livegame.data.MultiPlayLiveGame

/**
 * The live room server calls: rooms, members, microphones, game control, live stream. Each call
 * answers through its callback, or its fail callback with the server's code and message; the
 * listeners added hear every failure too.
 */
interface LiveGameRoomApi {

    fun addListener(listener: SimpleHttp.ErrorCallback)

    /**
     * Takes the instance that was passed to addListener. The interface offers no way to clear all
     * listeners at once.
     */
    fun removeListener(listener: SimpleHttp.ErrorCallback)

    // Rooms

    fun createLiveRoom(
        name: String, roomType: Int, gameCode: String, greeting: String, password: String,
        groupTid: String = "", privilegeSwitch: Boolean = false,
        callback: SimpleHttp.ResponseCallback<CreateRoomResp>? = null, failCallback: SimpleHttp.ErrorCallback? = null
    )

    /**
     * Unlike createLiveRoom, this form has no defaults and takes isPublic and optionExitEnabled
     * instead of privilegeSwitch, so every argument must be passed.
     */
    fun createRoom(
        name: String, roomType: Int, gameCode: String, greeting: String, password: String,
        isPublic: Boolean, groupTid: String, optionExitEnabled: Boolean,
        callback: SimpleHttp.ResponseCallback<CreateRoomResp>?, failCallback: SimpleHttp.ErrorCallback?
    )

    /**
     * Takes only a success callback, so no fail callback can be given.
     */
    fun getLastCreateRoom(callback: SimpleHttp.ResponseCallback<LastCreateRoomResp>?)

    /**
     * Only roomId is non-null. Each other field and both callbacks may be null.
     */
    fun updateRoom(
        roomId: String, name: String?, password: String?, greetingTop: Boolean?, greeting: String?,
        notification: String?, coverImage: String?, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, failCallback: SimpleHttp.ErrorCallback?
    )

    /**
     * getRoomInfo and fetchRoomInfo share one signature and answer type, and failCallback defaults
     * to null in both.
     */
    fun getRoomInfo(roomId: String, callback: SimpleHttp.ResponseCallback<GetRoomResp>?, failCallback: SimpleHttp.ErrorCallback? = null)

    fun fetchRoomInfo(roomId: String, callback: SimpleHttp.ResponseCallback<GetRoomResp>?, failCallback: SimpleHttp.ErrorCallback? = null)

    fun getCurrentRoom(callback: SimpleHttp.ResponseCallback<LiveRoomResp>?, failCallback: SimpleHttp.ErrorCallback? = null)

    /**
     * Answers the same LiveRoomResp type as getCurrentRoom but takes no fail callback.
     */
    fun requestLiveRoom(callback: SimpleHttp.ResponseCallback<LiveRoomResp>?)

    /**
     * Takes a url instead of a room id and answers a LiveGameRoom model rather than a response
     * wrapper.
     */
    fun enterRoom(url: String, callback: SimpleHttp.ResponseCallback<LiveGameRoom>?, failCallback: SimpleHttp.ErrorCallback?)

    fun joinRoom(roomId: String, password: String?, callback: SimpleHttp.ResponseCallback<JoinLiveRoomResp>?, failCallback: SimpleHttp.ErrorCallback?)

    fun leaveRoom(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    fun closeRoom(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, failCallback: SimpleHttp.ErrorCallback?)

    /**
     * getRoomBanners and requestBanners take the same arguments, both nullable, and answer a list
     * of BannerInfo.
     */
    fun getRoomBanners(gameCode: String?, roomId: String?, callback: SimpleHttp.ResponseCallback<List<BannerInfo>>?)

    fun requestBanners(gameCode: String?, roomId: String?, callback: SimpleHttp.ResponseCallback<List<BannerInfo>>?)

    fun getUserInfo(callback: SimpleHttp.ResponseCallback<UserInfoResponse>?)

    fun fetchGameList(pageSize: Int, lastRank: Int, callback: SimpleHttp.ResponseCallback<List<MultiPlayLiveGame>>?, failCallback: SimpleHttp.ErrorCallback?)

    // Members

    fun getRoomMembers(page: Int, keyword: String?, callback: SimpleHttp.ResponseCallback<GetRoomMembersResp>?, failCallback: SimpleHttp.ErrorCallback?)

    /**
     * Overloads getRoomMembers by parameter list: it takes a count instead of a page number and
     * keyword, and has no fail callback.
     */
    fun getRoomMembers(count: Int, callback: SimpleHttp.ResponseCallback<GetRoomMembersResp>?)

    fun getRoomMember(userId: String, callback: SimpleHttp.ResponseCallback<GetRoomMembersResp>?)

    /**
     * shutUp, cancelShutUp and kickOut each take the target's userId and accept only a success
     * callback.
     */
    fun shutUp(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    fun cancelShutUp(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    fun kickOut(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    // Microphones

    fun inviteMic(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, failCallback: SimpleHttp.ErrorCallback?)

    fun takeMic(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    /** Answers the host's invitation to a microphone seat: accepting takes a free seat. */
    fun requestAgreeMic(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, failCallback: SimpleHttp.ErrorCallback?)

    /**
     * Like requestAgreeMic, it takes no user id or seat index; it declines the invitation instead
     * of accepting it.
     */
    fun requestRejectMic(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, failCallback: SimpleHttp.ErrorCallback?)

    /**
     * The callback defaults to null, so lockMic(index) alone is a valid call. unlockMic has the
     * same default.
     */
    fun lockMic(index: Int, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>? = null)

    fun unlockMic(index: Int, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>? = null)

    fun updateMicrophoneState(open: Boolean, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    // Game control

    fun takeControl(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    /**
     * Unlike takeControl, this names the room and carries a free flag along with the user id.
     */
    fun switchControl(roomId: String, userId: String, free: Boolean, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    fun requestControl(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    /**
     * Both account arguments are nullable, while rejectControlRequest takes only accountId.
     */
    fun acceptControlRequest(accountName: String?, accountId: String?, free: Boolean, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    fun rejectControlRequest(accountId: String?, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    /**
     * The three limit checks answer a Boolean through the callback rather than a response object.
     */
    fun checkGameLimit(gameCode: String, callback: SimpleHttp.ResponseCallback<Boolean>?, failCallback: SimpleHttp.ErrorCallback?)

    fun checkOpenGameLimit(gameCode: String, callback: SimpleHttp.ResponseCallback<Boolean>?, failCallback: SimpleHttp.ErrorCallback?)

    fun checkRequestControlLimit(gameCode: String, hostUserId: String, callback: SimpleHttp.ResponseCallback<Boolean>?, failCallback: SimpleHttp.ErrorCallback?)

    fun setHostProtect(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    fun confirmProtect(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    fun declineProtection(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    fun answerProtectNotice(accept: Boolean, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    /** The host stops the countdown that takes the game control back from a protected member. */
    fun cancelRecycleAction(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    // Live stream

    fun joinLiveChannel(type: Int, callback: SimpleHttp.ResponseCallback<JoinLiveChannelResp>?, failCallback: SimpleHttp.ErrorCallback?)

    /**
     * Has the same answer type as joinLiveChannel but takes no type argument.
     */
    fun fetchLiveChannel(callback: SimpleHttp.ResponseCallback<JoinLiveChannelResp>?, failCallback: SimpleHttp.ErrorCallback?)

    /** The pass to play the room's game for a member who holds its control. */
    fun getLiveTicket(callback: SimpleHttp.ResponseCallback<LiveTicketResp>?)

    fun exitLiveChannel(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?)

    /**
     * The view comes after both callbacks and may be null. closeLiveStream takes the same three
     * arguments.
     */
    fun openLiveStream(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, failCallback: SimpleHttp.ErrorCallback?, view: View?)

    fun closeLiveStream(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, failCallback: SimpleHttp.ErrorCallback?, view: View?)
}

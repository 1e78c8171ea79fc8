/*
 * Keeps the client-side state of one live room and drives the audio channel from it. Room info
 * fetched through LiveGameRoomApi is stored in roomInfo. The seat arrays and this account's role
 * (HOST, SPEAKER or AUDIENCE) are derived from it, and refreshRoomStatus() then applies channel
 * and microphone effects and notifies RoomStatusListeners. Push messages arrive in @Subscribe
 * handlers, which either patch roomInfo in place and refresh, or reload everything through
 * startTimer(). enterRoom(roomId) comes first: it registers on the event buses that
 * exitRoomAndReset() later leaves. The onResume/onPause activity count gates most refreshes and
 * retries.
 */
package com.netease.android.cloudgame.plugin.livegame

import app.login.LoginStore as LiveRoomApiHolder
import android.Manifest
import android.app.Activity
import android.text.TextUtils
import android.widget.Toast
import com.netease.android.cloudgame.api.push.data.ResponseDeleteControlRequest
import com.netease.android.cloudgame.api.push.data.ResponseInviteMicrophone
import com.netease.android.cloudgame.api.push.data.ResponseInviteMicrophoneUsers
import com.netease.android.cloudgame.api.push.data.ResponseLiveAllowDangerousControl
import com.netease.android.cloudgame.api.push.data.ResponseLiveChatRoomSwitch
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlChanged
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlProtectHostCancel
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlProtectNoGameTime
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlProtectRecycleControl
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlProtectStatus
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlReleased
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlRequest
import com.netease.android.cloudgame.api.push.data.ResponseLiveDangerousController
import com.netease.android.cloudgame.api.push.data.ResponseLiveGetControl
import com.netease.android.cloudgame.api.push.data.ResponseLiveMembersNum
import com.netease.android.cloudgame.api.push.data.ResponseLiveMicroSwitch
import com.netease.android.cloudgame.api.push.data.ResponseLiveMicrophoneStatus
import com.netease.android.cloudgame.api.push.data.ResponseLiveReMicroCheck
import com.netease.android.cloudgame.api.push.data.ResponseLiveReleaseControl
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomClosed
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomControlKick
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomKick
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomMicrophoneKick
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomMute
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomSettingChange
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomUnMute
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomVoteInitiated
import com.netease.android.cloudgame.api.push.data.ResponseLiveStarted
import com.netease.android.cloudgame.api.push.data.ResponseLiveStopped
import com.netease.android.cloudgame.api.push.data.ResponseRoomInfoUpdated
import com.netease.android.cloudgame.api.push.data.ResponseUserConfigUpdate
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.lifecycle.LifecycleEvent
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GetRoomMembersResp
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp
import com.netease.android.cloudgame.plugin.export.data.LiveRoomResp
import com.netease.android.cloudgame.plugin.export.data.LiveUser
import com.netease.android.cloudgame.plugin.export.data.Speaker
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import com.netease.android.cloudgame.plugin.livechat.LiveChatService
import com.netease.android.cloudgame.plugin.livegame.data.JoinLiveChannelResp
import com.netease.android.cloudgame.plugin.livegame.data.JoinLiveRoomResp
import com.netease.android.cloudgame.plugin.livegame.db.ControlRequestTable
import com.netease.android.cloudgame.utils.VersionUtils
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.nullToEmpty
import app.device.CustomizeSettingsConfig
import app.account.model.ControlRequest
import app.network.log.LiveGameRoomApi
import liveevent.AudioSwitchHolder
import model.BooleanHolder
import model.GetRoomRespHolder
import model.IntHolder
import model.LiveRoomLeavedEvent as LeftCurrentRoom
import model.StringIntMapHolder
import app.res2.ServiceLocator
import logging.Logger
import app.activityresult.ApplicationHolder
import app.contract.GameRegistry
import app.contract.PresenterProvider
import app.contract.RoomApi
import app.contract.RoomStatusListener
import app.contract.Timer
import app.contract.UserInfoService
import app.contract.VideoCallController
import app.toast.ToastUtils
import kotlin.math.absoluteValue
import android.view.View
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.utils.ConfirmResult
import app.contract.EventListener
import roomapi.P2PHeartBeat
import app.contract.RoomController
import app.contract.RoomHandlerProvider

class LiveRoom : RoomApi, SimpleHttp.ErrorCallback {

    /**
     * TAG and tag hold the same text; JoinChannelHandler logs through room.TAG, while the rest of
     * the class uses tag.
     */
    private val TAG = "LiveRoom"
    private val tag = "LiveRoom"

    /**
     * Hash codes of activities between onResume and onPause. While it is empty, RetryCallback
     * retries nothing, applyRoomInfoAndRefresh skips the role recompute, and this object is not
     * registered as a LiveGameRoomApi listener.
     */
    private val activityRefs = HashSet<Int>()
    /**
     * Receivers of onRoomStatusChanged(current, last); being a set, adding the same listener twice
     * keeps one entry. resetState clears it, exitRoomAndReset does not.
     */
    private val listeners = HashSet<RoomStatusListener>()

    /**
     * lastRoomStatus holds the value that curRoomStatus had before the latest setCurRoomStatus
     * call. refreshRoomStatus compares the two to choose between joining a channel and only
     * re-applying microphone state. mCurRoomStatus is written only by setCurRoomStatus, next to
     * curRoomStatus.
     */
    private lateinit var curRoomStatus: LiveRoomStatus
    private lateinit var lastRoomStatus: LiveRoomStatus
    private lateinit var mCurRoomStatus: LiveRoomStatus

    /**
     * Latest room snapshot from the server, patched in place by push handlers; null outside a
     * room, which makes the roomInfo-based checks below return false or null.
     */
    private var roomInfo: GetRoomResp? = null
    /**
     * Started by JoinChannelHandler after a successful channel join and stopped in exitRoom.
     */
    private val mHeartBeat = P2PHeartBeat()

    /**
     * Last microphone state sent to the server by setMicEnabled; since null differs from any
     * Boolean, the first call reports whenever the user is logged in.
     */
    private var realAudioSwitch: Boolean? = null // null 表示未设置

    /**
     * One busy flag per numbered seat, stored at seat number minus one: 7 seats in live rooms and
     * 5 otherwise. liveUsers keeps an extra leading slot for the host, hence 8 and 6 there.
     */
    private lateinit var microphoneStatus: Array<Boolean>
    private lateinit var liveUsers: Array<LiveUser?>
    /**
     * Room the server says this account is in; getRoomId() and fetchRoomInfo() read it, and it can
     * be set before roomInfo is loaded.
     */
    private var joinedRoomId: String? = null

    private var memberCount = 0
    /**
     * Seat asked for by the last enterRoom(activity, ...) call, -1 until then; setRoomId and
     * recheckMicrophone reuse it to rejoin the same seat.
     */
    private var micIndex = -1
    private var retryCount = 0
    /**
     * Moved forward when this account is invited to a seat, either by the invite_microphone push
     * or when applyRoomInfo finds the account newly invited.
     */
    private var lastInviteTime: Long = System.currentTimeMillis()

    init {
        // resetState fills curRoomStatus, lastRoomStatus and both seat arrays before any method
        // can read them.
        resetState()
    }

    /**
     * The game-change toast and GetRoomRespHolder post happen only when an earlier snapshot had a
     * game code and the new one differs; the first snapshot after entering has no earlier code, so
     * nothing is shown. The new snapshot is applied in every case.
     */
    private fun handleRoomInfo(resp: GetRoomResp) {
        if (!TextUtils.isEmpty(roomInfo?.gameCode)
            && !equalsNonEmpty(resp.gameCode, roomInfo?.gameCode)) {
            ToastUtils.showPlainToastDuration(
                CGApp.getResources().getString(LiveGameStrings.gameChanged, resp.gameName),
                Toast.LENGTH_LONG)
            EventBuses.globalBus.post(GetRoomRespHolder(resp))
        }
        applyRoomInfoAndRefresh(resp)
    }

    /**
     * Rebuilds seat occupancy from scratch: a seat is busy when a speaker sits on it, open or
     * muted, or when it is locked. Indexes are 1-based, so a speaker at seat 3 and locked seat 5
     * set flags at positions 2 and 4. Speakers without an index are skipped.
     */
    private fun updateMicrophoneStatus(openOrMutedMicrophones: ArrayList<Speaker>?, lockedMicrophones: ArrayList<Int>?) {
        microphoneStatus = Array(if (isLive()) 7 else 5) { false }
        openOrMutedMicrophones?.forEach {
            it.index?.toInt() ?: return@forEach
            microphoneStatus[it.index!!.toInt() - 1] = true
        }
        lockedMicrophones?.forEach {
            microphoneStatus[it - 1] = true
        }
    }

    /**
     * When the server reports an existing membership, joinedRoomId takes that room even if it is
     * not roomId; a different room only shows a toast and stops there. For the same room, stored
     * control requests for it are dropped before syncing. Without any membership the account joins
     * roomId.
     */
    private fun onEnterRoomResponse(roomId: String?, resp: LiveRoomResp) {
        if (resp.joinedLiveRoom != null) {
            // 已加入房间
            Logger.i(tag, "joined room ${resp.joinedLiveRoom?.roomId}")
            joinedRoomId = resp.joinedLiveRoom?.roomId
            if (resp.joinedLiveRoom?.roomId != roomId) {
                Logger.warn(tag, "joined room ${resp.joinedLiveRoom?.roomId} != $roomId")
                ToastUtils.showToastText("当前已经在其他房间，无法进入此房间！")
                return
            }
            (ServiceLocator.getService(
                "livegame",
                ControlRequestTable::class.java
            ).getRepository())
                ?.removeRoomRequests(roomId!!)

            syncRoomStatus(roomId)
        } else {
            // 加入指定房间
            joinLiveRoom(roomId!!)
        }
    }

    /**
     * After the server confirms leaving the channel, startTimer() resyncs so roles and seats
     * reflect the departure.
     */
    private fun onExitResponse(response: SimpleHttp.Response) {
        startTimer()
    }

    /**
     * The host check comes before the speaker list, so a host also listed as a speaker is HOST; an
     * account found in neither place is AUDIENCE.
     */
    private fun matchesStatusOf(resp: GetRoomResp): LiveRoomStatus {
        val account =
            ServiceLocator.getService(UserInfoService::class.java).getAccountName()
        if (resp.hostUserId == account) {
            return LiveRoomStatus.HOST
        }
        resp.speakers?.forEach {
            if (it.userId == account) {
                return LiveRoomStatus.SPEAKER
            }
        }
        return LiveRoomStatus.AUDIENCE
    }

    private fun isMicrophoneSwitchOn(): Boolean {
        return ServiceLocator.getService(UserInfoService::class.java)
            .saveAccountFlag(AccountKey.LIVE_ROOM_MICROPHONE_SWITCH, true)
    }

    /**
     * Join failures go through RetryCallback with this object's onError as fallback, so codes it
     * maps (kicked, closed, forbidden) still become statuses once retrying stops or does not
     * apply.
     */
    private fun joinLiveRoom(roomId: String) {
        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
            .joinRoom(roomId, null, { resp ->
                onJoinLiveRoomResponse(roomId, resp)
            }, RetryCallback({
                // A retry goes ahead only while the status is INIT or one of the four statuses
                // matchesStatus accepts; in HOST, SPEAKER or AUDIENCE it is dropped.
                if (curRoomStatus != LiveRoomStatus.INIT && !matchesStatus(curRoomStatus)) {
                    return@RetryCallback
                }
                joinLiveRoom(roomId)
            }, this))
    }

    /**
     * Same steps as the joined branch of onEnterRoomResponse: record the room, drop its stored
     * control requests, then sync.
     */
    private fun onJoinLiveRoomResponse(roomId: String, resp: JoinLiveRoomResp) {
        Logger.i(tag, "join live room $roomId success")
        joinedRoomId = roomId
        (ServiceLocator.getService(
            "livegame",
            ControlRequestTable::class.java
        ).getRepository())
            ?.removeRoomRequests(roomId)

        syncRoomStatus(roomId)
    }

    private fun refreshStatusDelayed() {
        refreshRoomStatus()
    }

    /**
     * The snapshot is stored in every case, but video, role and microphone effects run only while
     * a room activity is resumed. setCurRoomStatus moves the old role into lastRoomStatus first,
     * so refreshRoomStatus can tell a change such as AUDIENCE to SPEAKER from a repeat.
     */
    private fun applyRoomInfoAndRefresh(resp: GetRoomResp) {
        applyRoomInfo(resp)
        if (activityRefs.isNotEmpty()) {
            ServiceLocator.getService(VideoCallController::class.java)
                .setVideoEnabled(isLive())

            setCurRoomStatus(matchesStatusOf(resp))
            refreshRoomStatus()
        }
    }

    /**
     * Applies the current role to the seat arrays, the audio channel and the microphone, then
     * notifies every listener with the current and previous status.
     */
    private fun refreshRoomStatus() {
        Logger.i(tag, "onRoomStatusChange $curRoomStatus, $lastRoomStatus, $roomInfo")
        // For KICKED, CLOSED, LEAVE or FORBIDDEN listeners are only told;
        // setCurRoomStatus(curRoomStatus) then copies the status into lastRoomStatus, so the pair
        // reads as unchanged afterwards.
        if (matchesStatus(curRoomStatus)) {
            listeners.forEach {
                it.onRoomStatusChanged(curRoomStatus, lastRoomStatus)
            }
            setCurRoomStatus(curRoomStatus)
            return
        }

        // Seat arrays are rebuilt here as well as in applyRoomInfo because push handlers patch
        // roomInfo in place and then call this method.
        updateMicrophoneStatus(roomInfo?.speakers, roomInfo?.lockedMicrophones)
        rebuildLiveUsers()

        // A role change with a known channel name joins the audio channel: the host at seat 0, a
        // speaker at its own seat, an audience member as a listener and only in audio or control
        // V2 rooms. With no channel name nothing is joined.
        if (curRoomStatus != lastRoomStatus) {
            if (roomInfo?.channelName.isNullOrEmpty().not()) {
                if (curRoomStatus == LiveRoomStatus.HOST) {
                    showRoomDialog(ActivityTracker.getTopActivity(),
                        0, nullToEmpty(roomInfo?.channelName)
                    )
                } else if (curRoomStatus == LiveRoomStatus.SPEAKER) {

                    // This account's seat from the speakers list, -1 when it is not listed or has
                    // no index; seats start at 1, so -1 or 0 joins nothing.
                    val lastMicIndex = roomInfo?.speakers?.find {
                        equalsNonEmpty(it.userId, ServiceLocator.getService(
                            UserInfoService::class.java).getAccountName())
                    }?.index?.toInt() ?: -1
                    Logger.i(tag, "my last microphone index $lastMicIndex")
                    if (lastMicIndex > 0) {
                        showRoomDialog(ActivityTracker.getTopActivity(),
                            lastMicIndex, nullToEmpty(roomInfo?.channelName)
                        )
                    }
                } else if (curRoomStatus == LiveRoomStatus.AUDIENCE) {

                    // The audience joins only to listen: onJoinLiveChannelResponse passes false as
                    // the first argument of joinChannel, where JoinChannelHandler passes true.
                    if (isAudioOrControlRoomV2()) {
                        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                            .fetchLiveChannel({ resp ->
                                onJoinLiveChannelResponse(resp)
                            }, null)
                    }
                }
            }
        } else {
            // Same role as before, so only microphone state is re-applied, since a foreground or
            // background switch or a mute push may have changed it.
            when (curRoomStatus) {
                LiveRoomStatus.HOST, LiveRoomStatus.SPEAKER -> {
                    // The device microphone is enabled and outgoing audio follows the user's
                    // switch only in the foreground and when the room is live or a room activity
                    // is resumed.
                    if (ActivityTracker.isForeground() &&
                        (isLive() || activityRefs.isNotEmpty())) {

                        ServiceLocator.getService(VideoCallController::class.java)
                            .setMicEnabled(true)
                        setMicEnabled(isMicrophoneSwitchOn())
                    }
                }
                LiveRoomStatus.AUDIENCE -> {

                    // Reads as (not live and (not control V2 or no resumed activity)) or in
                    // background: then the device microphone is disabled, otherwise enabled.
                    // Either way an audience member's own audio is switched off.
                    if (!isLive() && (!isControlRoomV2Local() || activityRefs.isEmpty())
                        || !ActivityTracker.isForeground()) {
                        ServiceLocator.getService(VideoCallController::class.java)
                            .setMicEnabled(false)
                    } else {
                        ServiceLocator.getService(VideoCallController::class.java)
                            .setMicEnabled(true)
                    }
                    setMicEnabled(false)
                }
                else -> {

                }
            }
        }
        // Iterating over a copy lets a listener remove itself inside onRoomStatusChanged without
        // breaking the loop.
        listeners.toList().forEach {
            it.onRoomStatusChanged(curRoomStatus, lastRoomStatus)
        }
    }

    /**
     * Joins only when the response carries both an account and a token; after a successful join
     * the current foreground state is replayed through on(LifecycleEvent) so the microphones match
     * it.
     */
    private fun onJoinLiveChannelResponse(resp: JoinLiveChannelResp) {
        Logger.i(tag, "audience joinLiveChannel uid:${resp.account}")
        if (resp.account != null && resp.token.isNullOrEmpty().not()) {
            val result = ServiceLocator.getService(VideoCallController::class.java)
                .joinChannel(false,
                    resp.token, roomInfo?.channelName, resp.account)
            if (result) {
                on(LifecycleEvent(
                    if (ActivityTracker.isForeground()) LifecycleEvent.EventType.APP_FOREGROUND
                    else LifecycleEvent.EventType.APP_BACKGROUND
                ))
            }
        }
    }

    /**
     * Rejoins the audio channel after a re-check push, for host and speakers only and only when
     * the room has a channel name. The host uses seat 0. A speaker uses its seat from roomInfo and
     * falls back to micIndex: not listed with micIndex 3 rejoins seat 3, while micIndex 0 or -1
     * rejoins nothing.
     */
    private fun recheckMicrophone() {
        if (curRoomStatus != LiveRoomStatus.HOST
            && curRoomStatus != LiveRoomStatus.SPEAKER) {

            return
        }
        if (roomInfo?.channelName.isNullOrEmpty()) {
            return
        }
        var microphoneIndex = 0
        if (curRoomStatus != LiveRoomStatus.HOST) {
            val userId = ServiceLocator.getService(UserInfoService::class.java).getAccountName()
            microphoneIndex = roomInfo?.speakers?.find {
                equalsNonEmpty(it.userId, userId)
            }?.index?.toInt() ?: -1
            microphoneIndex = if (microphoneIndex > 0) microphoneIndex else micIndex
            if (microphoneIndex == 0) {
                microphoneIndex = -1 // 0 视为无效序号
            }
        }
        Logger.i(tag, "re micro check, index:$microphoneIndex")
        if (microphoneIndex > -1) {
            showRoomDialog(ActivityTracker.getTopActivity(), microphoneIndex,
                nullToEmpty(roomInfo?.channelName))
        }
    }

    /**
     * The host is always at seat 0 and on the microphone. Each speaker goes in the slot equal to
     * its index, on the microphone too.
     */
    private fun rebuildLiveUsers() {
        // 8 slots (host plus 7 seats) for live rooms, 6 otherwise; slots without a speaker stay
        // null.
        liveUsers = arrayOfNulls(if (isLive()) 8 else 6)
        val hostUser = LiveUser()
        hostUser.member = GetRoomMembersResp.Member().also {
            it.userId = roomInfo?.hostUserId
            it.avatar = roomInfo?.hostAvatarUrl
            it.name = roomInfo?.hostUserName
            it.userRel = roomInfo?.hostUserRel?: 4
            it.uid = roomInfo?.hostUid ?: 0L
        }
        hostUser.isOnMicrophone = true
        liveUsers[0] = hostUser
        roomInfo?.speakers?.forEach {
            // A speaker's index is its slot, so seat 1 lands in liveUsers[1] and slot 0 stays with
            // the host; speakers without an index are left out.
            val seatIndex = it.index?.toInt() ?: return@forEach
            val user = LiveUser()
            user.member = GetRoomMembersResp.Member().also { m ->
                m.userId = it.userId
                m.name = it.name
                m.avatar = it.avatar
                m.userRel = it.userRel
                m.hasMicrophone = true
                m.uid = it.uid ?: 0L
            }
            user.isOnMicrophone = true
            user.controlFlag = it.controlFlag
            user.requestControl = it.requestControl
            liveUsers[seatIndex] = user
        }
    }

    private fun applyRoomInfo(resp: GetRoomResp) {
        // Invite state is compared before and after replacing roomInfo; only a change posts
        // BooleanHolder, and becoming invited also moves lastInviteTime. Example: absent from
        // invitedMicrophoneUsers before and present after posts true.
        val isMineBeforeApply = isInRoomOfMe()
        roomInfo = resp
        joinedRoomId = roomInfo?.roomId
        val isMineAfterApply = isInRoomOfMe()
        if (isMineBeforeApply != isMineAfterApply) {
            if (isMineAfterApply) {
                lastInviteTime = System.currentTimeMillis()
            }
            EventBuses.globalBus.post(BooleanHolder(isMineAfterApply))
        }

        // Logs into the chat room on every apply that carries a chatRoomId; the room's own
        // notices there (members, seats, control, closing) go to LiveGamePushService.
        resp.chatRoomId?.apply {
            val chat = ServiceLocator.getService("livechat", LiveChatService::class.java)
            chat.enterChatRoom(toString(), null)
            chat.addChatRoomListeners(toString(), ServiceLocator.getService("livegame", LiveGamePushService::class.java), null)
        }
        // The seat list and member count follow the new snapshot; seat occupancy in
        // microphoneStatus is left to refreshRoomStatus.
        rebuildLiveUsers()

        memberCount = roomInfo?.memberCount ?: 0
    }

    /**
     * Used when no joinedRoomId is known: if the server reports a current room with an id, its
     * info is fetched and applied and the callback gets it. With no current room the callback is
     * never called.
     */
    private fun onSyncJoinedRoomResponse(
        resp: LiveRoomResp, callback: SimpleHttp.ResponseCallback<GetRoomResp>?) {
        resp.joinedLiveRoom?.run {
            Logger.i(tag, "sync joined room ${resp.joinedLiveRoom}")
            this.roomId?.apply {
                ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                    .fetchRoomInfo(this, {
                        applyRoomInfo(it)
                        callback?.onSuccess(it)
                    }, null)
            }
        }
    }

    /**
     * Terminal statuses only re-notify listeners and fetch nothing. From INIT, listeners first
     * hear about INIT; then, given a room id, the room is fetched and handed to handleRoomInfo,
     * which can show the game-change toast. An empty id stops after the warning.
     */
    private fun syncRoomStatus(roomId: String?) {
        Logger.i(tag, "sync curStatus: $curRoomStatus")
        if (matchesStatus(curRoomStatus)) {
            refreshRoomStatus()
            return
        }
        if (curRoomStatus == LiveRoomStatus.INIT) {
            refreshRoomStatus()
        }
        if (TextUtils.isEmpty(roomId)) {
            Logger.warn(tag, "sync roomId is null or empty")
            return
        }
        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
            .fetchRoomInfo(roomId!!, {
                handleRoomInfo(it)
            }, null)
    }

    fun getMemberCount(): Int {
        return memberCount
    }

    /**
     * lastRoomStatus receives the outgoing value, so two calls with the same status leave both
     * fields equal to it.
     */
    fun setCurRoomStatus(roomStatus: LiveRoomStatus) {
        lastRoomStatus = curRoomStatus
        curRoomStatus = roomStatus
        mCurRoomStatus = roomStatus
    }

    /**
     * Adds without duplicating; returns false only for an empty id or when no room is loaded, and
     * true even if the id was already listed.
     */
    fun addInvitedMicrophoneUser(userId: String?): Boolean {
        if (userId.isNullOrEmpty()) return false
        roomInfo ?: return false
        if (roomInfo!!.invitedMicrophoneUsers == null) {
            roomInfo!!.invitedMicrophoneUsers = ArrayList()
        }
        val userIds = roomInfo!!.invitedMicrophoneUsers!!
        if (!userIds.contains(userId)) {
            userIds.add(userId)
        }
        return true
    }

    /**
     * Switching to another room first leaves and resets the old one. Bus registration happens on
     * every call, retries included, and is undone only in exitRoomAndReset. The current-room query
     * passes no fallback, so once retries stop nothing else follows.
     */
    fun enterRoom(roomId: String?) {
        if (TextUtils.isEmpty(roomId)) {
            Logger.warn(tag, "enter roomId is null or empty")
            return
        }
        if (TextUtils.isEmpty(roomInfo?.roomId).not()
            && roomId != roomInfo?.roomId) {
            Logger.i(tag, "enter new live room $roomId, exit last ${roomInfo?.roomId}")
            exitRoomAndReset()
        }
        EventBuses.globalBus.register(this)
        EventBuses.lifecycleBus.register(this)
        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java).getCurrentRoom({ resp ->
            onEnterRoomResponse(roomId, resp)
        }, RetryCallback({
            if (curRoomStatus != LiveRoomStatus.INIT && !matchesStatus(curRoomStatus)) {
                return@RetryCallback
            }
            enterRoom(roomId)
        }))
    }

    /**
     * Asks for a seat on the audio channel. A negative seat or an empty channel name reports -1 to
     * the callback straight away. Otherwise the seat is kept in micIndex and the join is handed to
     * GameRegistry with the RECORD_AUDIO permission, a confirm dialog listener and a
     * JoinChannelHandler that reports the outcome.
     */
    fun enterRoom(
        activity: Activity?,
        microphoneIndex: Int,
        channelName: String?,
        callback: RoomApi.RoomEventListener?
    ) {
        Logger.i(tag, "enterLiveChannel: $activity $microphoneIndex, channelName:$channelName")
        if (microphoneIndex < 0 || TextUtils.isEmpty(channelName)) {
            callback?.onRoomEvent(-1, null)
            return
        }
        micIndex = microphoneIndex
        ServiceLocator.getService(GameRegistry::class.java).registerGame(Manifest.permission.RECORD_AUDIO,
            ConfirmDialogListener(activity),
            JoinChannelHandler(microphoneIndex, this, callback),
            activity)
        // The live_mic report is sent only for an account that is not already host or speaker.
        if (curRoomStatus != LiveRoomStatus.SPEAKER
            && curRoomStatus != LiveRoomStatus.HOST) {

            ApplicationHolder.getReportService()
                .report("live_mic", HashMap<String, Any>().apply {
                    roomInfo?.gameCode?.let { put("game_code", it) }
                    roomInfo?.roomId?.let { put("room_id", it) }
                    put("room_type", roomInfo?.roomType ?: 0)
                })
        }
    }

    /**
     * exitRoom() runs first, while roomInfo and the role still hold, because it tells the server
     * only for HOST or SPEAKER. Then the chat room is left, room fields are cleared, the status
     * returns to INIT and the bus subscriptions end; listeners and activity counts stay for the
     * next enterRoom.
     */
    fun exitRoomAndReset() {
        val roomId = roomInfo?.roomId
        val chatRoomId = roomInfo?.chatRoomId
        Logger.i(tag, "exit room $roomId, chatRoom $chatRoomId status:${curRoomStatus}")

        exitRoom()

        if (roomInfo?.chatRoomId != null) {
            ((ServiceLocator.getService(
                "livechat",
                LiveChatService::class.java
            )))
                .exitChatRoom(roomInfo?.chatRoomId.toString())
        }
        roomInfo = null
        joinedRoomId = null
        retryCount = 0
        setCurRoomStatus(LiveRoomStatus.INIT)

        EventBuses.globalBus.unregister(this)
        EventBuses.lifecycleBus.unregister(this)

        ServiceLocator.getService(UserInfoService::class.java).clearSession()
    }

    fun findLiveUserById(userId: String?): LiveUser? {
        return liveUsers.find {
            equalsNonEmpty(it?.member?.userId, userId)
        }
    }

    /**
     * Returns a new list in slot order, nulls included, so callers cannot write into the seat
     * array.
     */
    fun getLiveUsers(): List<LiveUser?> {
        return ArrayList<LiveUser?>().apply {
            addAll(liveUsers)
        }
    }

    /**
     * A multi-control user is a seated user whose controlFlag is above 0; a null flag counts as 0.
     */
    fun findMultiControlUser(userId: String?): LiveUser? {
        return liveUsers.find {
            (it?.controlFlag ?: 0) > 0
                    && equalsNonEmpty(it?.member?.userId, userId)
        }
    }

    override fun getSelfMultiControlUser(): LiveUser? {
        val account = ServiceLocator.getService(
            UserInfoService::class.java).getAccountName()
        return findMultiControlUser(account)
    }

    /**
     * The user's choice is always posted as AudioSwitchHolder, but the channel gets it only when
     * the room microphone is not switched off and the account is not muted. Example: open true,
     * microPhoneOpen null and not muted sends true, because only an explicit false blocks. The
     * server hears only changes, and only while logged in.
     */
    override fun setMicEnabled(open: Boolean) {
        EventBuses.globalBus.post(AudioSwitchHolder(open))
        val realSwitch = open && roomInfo?.microPhoneOpen != false
                && !isMutedUser(ServiceLocator.getService(UserInfoService::class.java).getAccountName())
        ServiceLocator.getService(VideoCallController::class.java).setMicEnabled(realSwitch)
        Logger.i(tag, "userAudioSwitch ${isMicrophoneSwitchOn()}, realAudioSwitch $realAudioSwitch")
        if (realSwitch != realAudioSwitch && LiveRoomApiHolder.getInstance().isLoggedIn()) {
            ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                .updateMicrophoneState(realSwitch, null)
        }
        realAudioSwitch = realSwitch
    }

    /**
     * Returns the first free seat as a 1-based number, or 0 when every seat is busy. Example:
     * flags [true, false, true, ...] give 2.
     */
    fun findFreeMicrophoneIndex(): Int {
        microphoneStatus.forEachIndexed { index, b ->
            if (b.not()) {
                return index + 1
            }
        }
        return 0
    }

    /**
     * The first resumed activity subscribes this object to LiveGameRoomApi; entries are hash
     * codes, so the same activity resuming twice counts once.
     */
    override fun onResume(activity: Activity) {
        if (activityRefs.isEmpty()) {
            (ServiceLocator.getService(
                "livegame",
                LiveGameRoomApi::class.java
            )).addListener(this)
        }
        activityRefs.add(activity.hashCode())
    }

    override fun getRoomId(): String? {
        return joinedRoomId
    }

    fun getLastInviteTime(): Long {
        return lastInviteTime
    }

    /**
     * The timer comes from VideoCallController.getCallState(); exitRoom and resetState stop it.
     */
    override fun getTicker(): Timer {
        return ServiceLocator.getService(VideoCallController::class.java).getCallState()
    }

    /**
     * True when the id is listed among roomInfo speakers, whatever its seat index.
     */
    fun isSpeaker(userId: String?): Boolean {
        if (TextUtils.isEmpty(userId)) {
            return false
        }
        return roomInfo?.speakers?.find {
            equalsNonEmpty(it.userId, userId)
        } != null
    }

    /**
     * With a known joinedRoomId the room is fetched and applied directly; otherwise the server is
     * first asked for the current room. Either way applyRoomInfo runs without the role refresh
     * that handleRoomInfo triggers.
     */
    override fun fetchRoomInfo(callback: SimpleHttp.ResponseCallback<GetRoomResp>?) {
        Logger.i(tag, "syncRoomInfo of $joinedRoomId")
        if (TextUtils.isEmpty(joinedRoomId).not()) {
            ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                .fetchRoomInfo(joinedRoomId!!, { resp ->
                    applyRoomInfo(resp)
                    callback?.onSuccess(resp)
                }, null)
        } else {
            ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                .getCurrentRoom({
                    onSyncJoinedRoomResponse(it, callback)
                })
        }
    }

    override fun isAudioOrControlRoomV2(): Boolean {
        return roomInfo?.isAudioRoomOrControlRoomV2() == true
    }

    /**
     * The metric id is 300000 plus the absolute code, so -12 and 12 both report as 300012. Only
     * fields present in roomInfo are added, and video_start is true only when a playing id is set
     * and the room is streaming.
     */
    override fun reportError(code: Int, scene: String, account: Long?) {
        val map = HashMap<String, Any>()
        map["scene"] = scene
        getRoomInfo()?.apply {
            rtmpPullUrl?.apply {
                map["rtmp_url"] = this
            }
            rtsPullUrl?.apply {
                map["rts_url"] = this
            }
            hostUserId?.apply {
                map["host_user_id"] = this
            }
            gameName?.apply {
                map["game_name"] = this
            }
            liveCid?.apply {
                map["live_cid"] = this.toLong().toString()
            }
            name?.apply {
                map["room_name"] = this
            }
            roomId?.apply {
                map["room_id"] = this
            }
            gamePlayingId?.apply {
                map["playing_id"] = this
            }
            map["is_streaming"] = this.liveStreaming.toString()
            map["video_start"] = ((this.gamePlayingId.isNullOrEmpty()
                    .not()) && this.liveStreaming).toString()
        }
        account?.apply {
            map["account"] = account.toString()
        }

        ApplicationHolder.getReportService().metricReport(
            300000 + code.absoluteValue,
            map
        )
    }

    /**
     * Reads liveUsers, so it reflects the last seat rebuild rather than roomInfo itself.
     */
    override fun isOnMic(): Boolean =
        isUserOnMicrophone(ServiceLocator.getService(UserInfoService::class.java).getAccountName())

    fun isUserOnMicrophone(userId: String?): Boolean {
        return TextUtils.isEmpty(userId).not() && liveUsers.find {
            it?.isOnMicrophone == true
                    && equalsNonEmpty(it.member?.userId, userId)
        } != null
    }

    override fun isLive(): Boolean {
        return roomInfo?.roomType == 1
    }

    /** The host's game is being streamed to the room. */
    override fun isStreaming(): Boolean {
        return roomInfo?.liveStreaming == true
    }

    /** This account is muted in the room. */
    override fun isMuted(): Boolean {
        return isMutedUser(ServiceLocator.getService(UserInfoService::class.java).getAccountName())
    }

    /**
     * Goes through setMicEnabled, so unmuting still sends nothing while the room microphone is off
     * or the account is muted.
     */
    override fun setMuted(muted: Boolean) {
        setMicEnabled(!muted)
    }

    override fun isControlRoomV1(): Boolean {
        return roomInfo?.isControlRoomV1() == true
    }

    override fun removeStatusListener(listener: RoomStatusListener) {
        listeners.remove(listener)
    }

    /**
     * True for the room's single playing user or for any seated user with a control flag.
     */
    override fun isPlayingUser(userId: String?): Boolean {
        val rs = equalsNonEmpty(roomInfo?.playingUserId, userId)
        val cs = findMultiControlUser(userId)
        Logger.i(tag, "isPlayingUser $rs, multiControlFlag $cs")
        return rs || cs != null
    }

    /**
     * Posts IntHolder(roomType) only for a non-empty account, a positive room type and a
     * microphone that setMicEnabled would let open.
     */
    override fun setRoomType(roomType: Int) {
        val account = ServiceLocator.getService(UserInfoService::class.java).getAccountName()
        val showLiveWindow = isMicrophoneSwitchOn()
                && roomInfo?.microPhoneOpen != false
                && !isMutedUser(account)
        if (TextUtils.isEmpty(account).not() && roomType > 0 && showLiveWindow) {
            EventBuses.globalBus.post(IntHolder(roomType))
        }
    }

    /**
     * The host never counts as invited, even when listed in invitedMicrophoneUsers.
     */
    fun isInvitedMicrophoneUser(userId: String?): Boolean {
        return TextUtils.isEmpty(userId).not()
                && equalsNonEmpty(roomInfo?.hostUserId, userId).not()
                && roomInfo?.invitedMicrophoneUsers?.contains(userId) == true
    }

    fun isMutedUser(userId: String?): Boolean {
        return TextUtils.isEmpty(userId).not()
                && roomInfo?.mutedUsers?.find { equalsNonEmpty(it.userId, userId)  } != null
    }

    /**
     * Event 0 is a successful channel join; the room is resynced only when the joined cid equals
     * the room's liveCid, so a join for any other channel changes nothing. Any other event leaves
     * the channel and puts the event code in the toast.
     */
    override fun updateRoomTime(event: Int, cid: Long) {
        if (event == 0) {
            Logger.i(tag, "join channel ($cid) success, " +
                    "current channel (${getRoomInfo()?.liveCid?.toString() ?: "null"})")
            if (getRoomInfo()?.liveCid != null && cid == getRoomInfo()?.liveCid?.toLong()) {
                startTimer()
            }
        } else {
            Logger.i(tag, "join channel ($cid) fail,rollback request")
            exitRoom()
            ToastUtils.showToastText(CGApp.getApplication().getString(LiveGameStrings.joinChannelFail) + "[$event]")
        }
    }

    /**
     * Same as isInvitedMicrophoneUser for this account; applyRoomInfo compares it before and after
     * each snapshot.
     */
    fun isInRoomOfMe(): Boolean {
        val account: String =
            ServiceLocator.getService(UserInfoService::class.java).getAccountName()
        return isInvitedMicrophoneUser(account)
    }

    /**
     * Codes 1705, 1702 and 1716 or 1717 become KICKED, CLOSED and FORBIDDEN and go to listeners
     * without a room reset; any other code only shows its message, when there is one.
     */
    override fun onError(code: Int, error: String?) {
        Logger.i(tag, "live http fail $code, $error")
        if (code == 1705) {
            Logger.i(tag, "user kicked")
            setCurRoomStatus(LiveRoomStatus.KICKED)
            listeners.forEach {
                it.onRoomStatusChanged(curRoomStatus, lastRoomStatus)
            }
        } else if (code == 1702) {
            Logger.i(tag, "room closed")
            setCurRoomStatus(LiveRoomStatus.CLOSED)
            listeners.forEach {
                it.onRoomStatusChanged(curRoomStatus, lastRoomStatus)
            }
        } else if (code == 1716 || code == 1717) {
            Logger.i(tag, "forbidden enter room")
            setCurRoomStatus(LiveRoomStatus.FORBIDDEN)
            listeners.forEach {
                it.onRoomStatusChanged(curRoomStatus, lastRoomStatus)
            }
        } else if (!TextUtils.isEmpty(error)) {
            ToastUtils.showIconToast(error.toString())
        }
    }

    /**
     * retryCount is shared by every retry in this instance and is reset only in exitRoomAndReset(). The
     * post-increment test lets through counts 0, 1 and 2, so there are at most 3 retries in total.
     * If no activity is resumed, nothing is retried and the fallback is not called.
     */
    inner class RetryCallback(
        private val action: () -> Unit,
        private val fallback: SimpleHttp.ErrorCallback? = null
    ) : SimpleHttp.ErrorCallback {

        override fun onError(code: Int, error: String?) {
            if (activityRefs.isEmpty()) {
                return
            }
            // Only codes SimpleHttp treats as special are retried, and only while LifecycleBinder
            // reports a connection.
            if (SimpleHttp.ErrorCodes.isSpecialErrorCode(code)
                && LifecycleBinder.isConnected()
                && retryCount++ < 3) {

                Logger.i(tag, "api fail retry, times:$retryCount")

                // The action is posted to the app handler rather than run inside the error
                // callback, so the next request starts after this callback has returned.
                CGApp.getHandler().post { action() }

                return
            }
            fallback?.onError(code, error)
        }

    }

    override fun isHost(): Boolean {
        return equalsNonEmpty(
            roomInfo?.hostUserId,
            ServiceLocator.getService(UserInfoService::class.java).getAccountName()
        )
    }

    /**
     * Starts the seat join through enterRoom(activity, ...) with no callback, so the outcome is
     * seen only through status changes and toasts.
     */
    override fun showRoomDialog(
        activity: Activity?,
        microphoneIndex: Int,
        microphoneChannelName: String?
    ) {
        enterRoom(activity, microphoneIndex, microphoneChannelName, null)
    }

    /**
     * True only when this account plays or holds a control flag; a plain speaker or audience
     * member gets false.
     */
    override fun isInRoom(): Boolean {
        val account: String =
            ServiceLocator.getService(UserInfoService::class.java).getAccountName()
        return isPlayingUser(account)
    }

    /**
     * The call timer and heartbeat stop and the call ends locally in every case; the server is
     * asked to free the seat only for HOST or SPEAKER while logged in, and its reply triggers a
     * resync.
     */
    override fun exitRoom() {
        Logger.i(tag, "exitLiveChannel")
        getTicker().stop()
        mHeartBeat.stop()
        if ((getRoomStatus() == LiveRoomStatus.SPEAKER
                    || getRoomStatus() == LiveRoomStatus.HOST)
            && LiveRoomApiHolder.getInstance().isLoggedIn()) {

            (ServiceLocator.getService(
                "livegame",
                LiveGameRoomApi::class.java
            )).exitLiveChannel({ response ->
                onExitResponse(response)
            })
        }
        (ServiceLocator.getService(VideoCallController::class.java)).onCallEnd()
    }

    @Subscribe("dangers_controller")
    fun on(event: ResponseLiveDangerousController) {
        Logger.i(tag, "dangerous controller, roomId ${event.roomId}, userId ${event.userId}")
        if (equalsNonEmpty(event.roomId, roomInfo?.roomId)) {
            if (!event.userId.isNullOrEmpty()) {
                roomInfo?.lastDangerousUser = event.userId
                roomInfo?.allowController = false
            }
            refreshRoomStatus()
        }
    }

    /**
     * Translates a uid-keyed map into a userId-keyed one through the seated users, dropping uids
     * not seated. The result is posted only if some matched value is above 0. Example: {11: 0, 12:
     * 3} with both seated posts both entries; {11: 0} posts nothing.
     */
    override fun setSeatMap(map: HashMap<Long, Int>?) {
        val retMap = HashMap<String, Int>()
        // 跳过 uid 为 0 的用户
        var isHimOnly = true
        if (map != null) {
            for (entry in map) {
                val foundU = liveUsers.find {
                    it?.member?.uid != 0L && it?.member?.uid == entry.key
                }
                if (foundU != null
                    && TextUtils.isEmpty(foundU.member?.userId).not()) {
                    val key = foundU.member?.userId
                    retMap[key!!] = entry.value
                    if (entry.value > 0) {
                        isHimOnly = false
                    }
                }
            }
        }
        if (isHimOnly) {
            return
        }
        EventBuses.globalBus.post(StringIntMapHolder(retMap))
    }

    /**
     * A listener added during a stay gets the current pair at once, unless the status is INIT or
     * one of matchesStatus's four; then it waits for the next change.
     */
    override fun addStatusListener(listener: RoomStatusListener) {
        listeners.add(listener)
        if (curRoomStatus != LiveRoomStatus.INIT
            && !matchesStatus(curRoomStatus)) {

            listener.onRoomStatusChanged(curRoomStatus, lastRoomStatus)
        }
    }

    /**
     * Treated as a disconnect of channel roomId: a host or speaker with a remembered seat whose
     * channel name matches rejoins that seat; every other case is ignored.
     */
    override fun setRoomId(roomId: String?) {
        if (micIndex < 0
            || roomInfo?.channelName.isNullOrEmpty()) {
            return
        }
        if (roomId != roomInfo?.channelName) {
            return
        }
        if (curRoomStatus != LiveRoomStatus.HOST
            && curRoomStatus != LiveRoomStatus.SPEAKER) {

            return
        }
        Logger.i(tag, "notifyOnDisconnect...$roomId auto reconnecting")
        showRoomDialog(ActivityTracker.getTopActivity(), micIndex, nullToEmpty(roomInfo?.channelName))
    }

    /**
     * When the last activity pauses, both microphones are turned off for rooms that are not audio
     * rooms, and this object stops listening to LiveGameRoomApi. With no room loaded the
     * microphone is left as it is.
     */
    override fun onPause(activity: Activity) {
        activityRefs.remove(activity.hashCode())
        if (activityRefs.isEmpty()) {
            Logger.i(
                tag, "no referenced activity, status $curRoomStatus, " +
                        "roomType ${roomInfo?.roomType}"
            )
            if (roomInfo?.isAudioRoom() == false) {

                (ServiceLocator.getService(VideoCallController::class.java)).setMicEnabled(false)
                setMicEnabled(false)
            }
            (ServiceLocator.getService(
                "livegame",
                LiveGameRoomApi::class.java
            )).removeListener(this)
        }
    }

    /**
     * Logs the version and resyncs the loaded room; push handlers call it to reload everything
     * after changes they do not patch themselves.
     */
    override fun startTimer() {
        VersionUtils.logVersion(tag)
        syncRoomStatus(roomInfo?.roomId)
    }

    /**
     * Removes every copy of the id and returns true only if something was removed.
     */
    fun removeInvitedMicrophoneUser(userId: String?): Boolean {
        if (userId.isNullOrEmpty()) return false
        return roomInfo?.invitedMicrophoneUsers?.removeAll { it == userId } == true
    }

    override fun isControlRoomV2Local(): Boolean {
        return roomInfo?.isControlRoomV2() == true
    }

    /**
     * Clears everything, listeners and activity counts included, and sizes the seat arrays for a
     * non-live room (5 and 6); the next rebuild resizes them from roomInfo.
     */
    fun resetState() {
        Logger.i(tag, "reset live room")
        activityRefs.clear()
        listeners.clear()
        curRoomStatus = LiveRoomStatus.INIT
        lastRoomStatus = curRoomStatus
        roomInfo = null
        realAudioSwitch = null
        microphoneStatus = Array(5) { false }
        liveUsers = arrayOfNulls(6)
        getTicker().stop()
        memberCount = 0
    }

    override fun getRoomStatus(): LiveRoomStatus {
        return curRoomStatus
    }

    override fun setVolume(vol: Int) {
        Logger.info("fail to exit live channel...$vol")
    }

    /**
     * The four statuses that end a stay in the room; callers use this to skip retries and channel
     * work once one is reached.
     */
    override fun matchesStatus(status: LiveRoomStatus?): Boolean {
        return status == LiveRoomStatus.KICKED
                || status == LiveRoomStatus.CLOSED
                || status == LiveRoomStatus.LEAVE
                || status == LiveRoomStatus.FORBIDDEN
    }

    override fun getRoomInfo(): GetRoomResp? {
        return roomInfo
    }

    @Subscribe("allow_controller")
    fun on(event: ResponseLiveAllowDangerousControl) {
        Logger.i(tag, "allow dangerous control, roomId ${event.roomId}")
        if (equalsNonEmpty(event.roomId, roomInfo?.roomId)) {
            roomInfo?.allowController = true
            refreshRoomStatus()
        }
    }

    /**
     * Stores status and user, toasts for approved (with the configured confirm time, 0 by default)
     * or rejected, and refreshes for any status.
     */
    @Subscribe("guest_protection_status")
    fun on(event: ResponseLiveControlProtectStatus) {
        Logger.i(tag, "control protect status, $event")
        if (equalsNonEmpty(event.roomId, roomInfo?.roomId)) {
            roomInfo?.controlProtectStatus = event.status
            roomInfo?.controlProtectUserId = event.userId
            if (event.status == "approved") {
                ToastUtils.showToastText(
                    formatResString(
                        LiveGameStrings.controlProtectApproved,
                        CustomizeSettingsConfig.getInt(
                            "liveroom",
                            "guest_account_protect_confirm_time",
                            0
                        )
                    )
                )
            } else if (event.status == "rejected") {
                ToastUtils.showToastText(
                    getResString(
                        LiveGameStrings.controlProtectRejected
                    )
                )
            }
            refreshRoomStatus()
        }
    }

    /**
     * Zeroes the recycle countdown and refreshes before the toast; no room id is compared here.
     */
    @Subscribe("host_cancel_operation")
    fun on(event: ResponseLiveControlProtectHostCancel) {
        Logger.i(tag, "control protect host cancel, $event")
        roomInfo?.controlRecycleSeconds = 0
        refreshRoomStatus()

        ToastUtils.showToastRes(LiveGameStrings.controlProtectHostCancel)
    }

    @Subscribe("host_recycle_control")
    fun on(event: ResponseLiveControlProtectRecycleControl) {
        Logger.i(tag, "control protect host recycle control, $event")
        if (equalsNonEmpty(event.roomId, roomInfo?.roomId)) {
            startTimer()
        }
    }

    /**
     * Replaces seat data from the push and keeps stored control requests only for users still
     * seated, with blanks and duplicates dropped from the set. This account is promoted to SPEAKER
     * when it appears among the speakers; leaving the list does not change the role here.
     */
    @Subscribe("microphone_status")
    fun on(status: ResponseLiveMicrophoneStatus) {
        Logger.i(tag, "microphone changed, ${status.roomId}=${roomInfo?.roomId}")
        if (equalsNonEmpty(status.roomId, roomInfo?.roomId)) {
            val info = roomInfo ?: return
            info.openMicroNum = status.openMicroNum
            info.speakers = status.speakers
            info.lockedMicrophones = status.lockedMicrophones

            val alternativeUsers = LinkedHashSet<String>()
            alternativeUsers.addAll(info.speakers?.map {
                it.userId ?: ""
            }?.filter {
                it.isNotEmpty()
            } ?: listOf())

            val dao = (ServiceLocator.getService(
                "livegame",
                ControlRequestTable::class.java
            ).getRepository())
            dao?.removeRequestsExcept(info.roomId!!, alternativeUsers)

            if (alternativeUsers.contains(ServiceLocator.getService(
                    UserInfoService::class.java).getAccountName())) {
                setCurRoomStatus(LiveRoomStatus.SPEAKER)
            }
            refreshRoomStatus()
        }
    }

    /**
     * Resyncs the room and closes this account's microphone.
     */
    @Subscribe("live_room_mute")
    fun on(mute: ResponseLiveRoomMute) {
        Logger.i(tag, "ResponseLiveRoomMute ${mute.roomId}=${roomInfo?.roomId}")
        if (equalsNonEmpty(roomInfo?.roomId, mute.roomId)) {

            startTimer()
            setMicEnabled(false)
        }
    }

    /**
     * Restores the user's own switch rather than forcing the microphone open.
     */
    @Subscribe("live_room_unmute")
    fun on(mute: ResponseLiveRoomUnMute) {
        Logger.i(tag, "ResponseLiveRoomUnMute ${mute.roomId}=${roomInfo?.roomId}")
        if (equalsNonEmpty(roomInfo?.roomId, mute.roomId)) {
            startTimer()
            val uMicSwitch = isMicrophoneSwitchOn()
            setMicEnabled(uMicSwitch)
        }
    }

    @Subscribe("chatroom_switch")
    fun on(rlcrs: ResponseLiveChatRoomSwitch) {
        Logger.i(tag, "live room ${rlcrs.roomId}=${roomInfo?.roomId}, chatRoom switch ${rlcrs.open}")
        if (equalsNonEmpty(roomInfo?.roomId, rlcrs.roomId)) {
            roomInfo?.chatRoomOpen = rlcrs.open
            refreshRoomStatus()
        }
    }

    /**
     * Refreshes one second after any user config push, through refreshStatusDelayed, whatever the
     * room.
     */
    @Subscribe("push_user_single_config")
    fun on(update: ResponseUserConfigUpdate) {
        CGApp.getHandler().postDelayed({
            refreshStatusDelayed()
        }, 1000L)
    }

    /**
     * With the liveroom update_live_start_stop_push setting at 1, the default, the push fields are
     * copied into roomInfo and applied without a fetch, and with no room loaded nothing happens.
     * With any other value the room is refetched, and only while an activity is resumed.
     */
    @Subscribe("live_started")
    fun on(e: ResponseLiveStarted) {
        Logger.i(tag, "live started, event $e")
        if (CustomizeSettingsConfig.getInt("liveroom", "update_live_start_stop_push", 1) == 1) {
            roomInfo?.also {
                it.hostUid = e.hostUid
                it.liveCid = e.liveCid
                it.pushUid = e.pushUid
                it.rtmpPullUrl = e.rtmpPullUrl
                it.rtsPullUrl = e.rtsPullUrl
                it.gamePlayingId = e.gamePlayingId
                it.playingUserId = e.playingUserId
                it.liveStreaming = e.isInLive
                it.stopLiveType = e.stopLiveType
                it.gameWidth = e.gameWidth
                it.gameHeight = e.gameHeight
                it.controlRoomStreamType = e.controlRoomStreamType
                it.hasAddedLiveTask = e.hasAddedLiveTask

                applyRoomInfoAndRefresh(it)
            }
        } else {
            if (activityRefs.isNotEmpty()) {
                startTimer()
            }
        }

    }

    /**
     * Same update as for live_started, followed by clearSession in every case.
     */
    @Subscribe("live_stopped")
    fun on(e: ResponseLiveStopped) {
        Logger.i(tag, "live stopped, event $e")
        if (CustomizeSettingsConfig.getInt("liveroom", "update_live_start_stop_push", 1) == 1) {
            roomInfo?.also {
                it.hostUid = e.hostUid
                it.liveCid = e.liveCid
                it.pushUid = e.pushUid
                it.rtmpPullUrl = e.rtmpPullUrl
                it.rtsPullUrl = e.rtsPullUrl
                it.gamePlayingId = e.gamePlayingId
                it.playingUserId = e.playingUserId
                it.liveStreaming = e.isInLive
                it.stopLiveType = e.stopLiveType
                it.gameWidth = e.gameWidth
                it.gameHeight = e.gameHeight
                it.controlRoomStreamType = e.controlRoomStreamType
                it.hasAddedLiveTask = e.hasAddedLiveTask

                applyRoomInfoAndRefresh(it)
            }
        } else {
            if (activityRefs.isNotEmpty()) {
                startTimer()
            }
        }
        ServiceLocator.getService(UserInfoService::class.java).clearSession()
    }

    /**
     * Listeners see KICKED before exitRoomAndReset() resets the status to INIT.
     */
    @Subscribe("live_room_kick")
    fun on(kick: ResponseLiveRoomKick) {
        Logger.i(tag, "${kick.roomId}=${roomInfo?.roomId} kicked out room")
        if (equalsNonEmpty(kick.roomId, roomInfo?.roomId)) {
            setCurRoomStatus(LiveRoomStatus.KICKED)
            refreshRoomStatus()
            exitRoomAndReset()
        }
    }

    @Subscribe("leaved_current_room")
    fun on(e: LeftCurrentRoom) {
        Logger.i(tag, "leave current room ${roomInfo?.roomId}")
        // LEAVE is set and refreshed first so listeners see it before exitRoomAndReset returns the
        // status to INIT; no room id is compared.
        setCurRoomStatus(LiveRoomStatus.LEAVE)
        refreshRoomStatus()
        exitRoomAndReset()
    }

    /**
     * Losing control only resyncs and clears the session; the seat is kept.
     */
    @Subscribe("live_room_control_kick")
    fun on(kick: ResponseLiveRoomControlKick) {
        Logger.i(tag, "${kick.roomId}=${roomInfo?.roomId} kicked control")
        if (equalsNonEmpty(kick.roomId, roomInfo?.roomId)) {
            startTimer()
            ServiceLocator.getService(UserInfoService::class.java).clearSession()
        }
    }

    /**
     * Leaves the audio channel only; roomInfo and the role stay until a later sync.
     */
    @Subscribe("live_room_microphone_kick")
    fun on(kick: ResponseLiveRoomMicrophoneKick) {
        Logger.i(tag, "${kick.roomId}=${roomInfo?.roomId} kicked microphone")
        if (equalsNonEmpty(kick.roomId, roomInfo?.roomId)) {
            exitRoom()
        }
    }

    @Subscribe("live_room_closed")
    fun on(closed: ResponseLiveRoomClosed) {
        Logger.i(tag, "live room ${closed.roomId}=${roomInfo?.roomId} closed")
        if (equalsNonEmpty(closed.roomId, roomInfo?.roomId)) {
            // Same order as the kick handler: listeners see CLOSED, then the room is reset.
            setCurRoomStatus(LiveRoomStatus.CLOSED)
            refreshRoomStatus()
            exitRoomAndReset()
        }
    }

    /**
     * Re-applies the user's switch so setMicEnabled checks it again against the current snapshot.
     */
    @Subscribe("misc_switch")
    fun on(rlms: ResponseLiveMicroSwitch) {
        Logger.i(tag, "live room ${rlms.roomId}=${roomInfo?.roomId}, micro switch ${rlms.open}")
        if (equalsNonEmpty(rlms.roomId, roomInfo?.roomId)) {
            val uMicSwitch = isMicrophoneSwitchOn()
            setMicEnabled(uMicSwitch)
        }
    }

    @Subscribe("room_info_updated")
    fun on(updated: ResponseRoomInfoUpdated) {
        Logger.i(tag, "room info updated, live room ${updated.room?.roomId}=${roomInfo?.roomId}")
    }

    /**
     * Foreground handling runs only for HOST, SPEAKER or AUDIENCE. Audio and control V2 rooms
     * enable the device microphone for every role, other rooms only for host or speaker with a
     * resumed activity. Outgoing audio then follows the user's switch, except for the audience,
     * whose audio stays off. Background turns both off for any status.
     */
    @Subscribe("activity_lifecycle")
    fun on(event: LifecycleEvent) {
        Logger.i(tag, "event $event, roomType ${roomInfo?.roomType}")
        if (event.type == LifecycleEvent.EventType.APP_FOREGROUND) {
            if (curRoomStatus != LiveRoomStatus.HOST
                && curRoomStatus != LiveRoomStatus.SPEAKER
                && curRoomStatus != LiveRoomStatus.AUDIENCE) {

                return
            }
            if (isAudioOrControlRoomV2()) {
                ServiceLocator.getService(VideoCallController::class.java)
                    .setMicEnabled(true)
            } else if (activityRefs.isNotEmpty()) {
                if (curRoomStatus == LiveRoomStatus.HOST) {
                    ServiceLocator.getService(VideoCallController::class.java)
                        .setMicEnabled(true)
                } else if (curRoomStatus == LiveRoomStatus.SPEAKER) {
                    ServiceLocator.getService(VideoCallController::class.java)
                        .setMicEnabled(true)
                }
            }

            setMicEnabled(curRoomStatus != LiveRoomStatus.AUDIENCE
                    && isMicrophoneSwitchOn())
        } else if (event.type == LifecycleEvent.EventType.APP_BACKGROUND) {
            ServiceLocator.getService(VideoCallController::class.java).setMicEnabled(false)
            setMicEnabled(false)
        }
    }

    /**
     * Gaining control clears the session and resyncs; no room id is compared.
     */
    @Subscribe("get_control")
    fun on(control: ResponseLiveGetControl) {
        ServiceLocator.getService(UserInfoService::class.java).clearSession()
        startTimer()
    }

    @Subscribe("live_release_control")
    fun on(control: ResponseLiveReleaseControl) {
        Logger.i(tag, "${control.userId} release control, live room ${control.roomId}=${roomInfo?.roomId}")
        if (equalsNonEmpty(control.roomId, roomInfo?.roomId)) {
            ToastUtils.showPlainToast(
                CGApp.getResources().getString(LiveGameStrings.releaseControl,
                    control.nickName)
            )
        }
    }

    @Subscribe("delete_control_request")
    fun on(request: ResponseDeleteControlRequest) {
        Logger.i(tag, "${request.userId} delete control, live room ${request.roomId}=${roomInfo?.roomId}")
        // The stored request of that user is dropped only for a push of this room.
        if (equalsNonEmpty(request.roomId, roomInfo?.roomId)) {
            val dao = (ServiceLocator.getService(
                "livegame",
                ControlRequestTable::class.java
            ).getRepository())
            dao?.removeRequest(request.roomId!!, request.userId!!)
        }
    }

    @Subscribe("release_control")
    fun on(released: ResponseLiveControlReleased) {
        Logger.i(tag, "control released, live room ${released.roomId}=${roomInfo?.roomId}")

        if (equalsNonEmpty(released.roomId, roomInfo?.roomId)) {
            ServiceLocator.getService(UserInfoService::class.java).clearSession()
            startTimer()
        }
    }

    /**
     * Room info comes from the presenter config, not the roomInfo field, which this local name
     * hides. Only a host stores the request, keyed by requester and room, with the requester's
     * name as token.
     */
    @Subscribe("live_room_control_request")
    fun on(request: ResponseLiveControlRequest) {
        val roomInfo = ((ServiceLocator.getService(PresenterProvider::class.java))
            .getPresenterConfig()).getRoomInfo()
        if (roomInfo != null) {
            val requestToken = ControlRequest(request.requestUserId!!, roomInfo.roomId!!)
                .also { it.token = request.requestUserName }
            Logger.i(tag, "receive room ${request.roomId}=${roomInfo.roomId} control request $requestToken")
            if (equalsNonEmpty(request.roomId, roomInfo.roomId)) {
                if (getRoomStatus() == LiveRoomStatus.HOST) {
                    (ServiceLocator.getService(
                        "livegame",
                        ControlRequestTable::class.java
                    ).getRepository())
                        ?.saveRequest(requestToken)
                }
            }
        }
    }

    @Subscribe("room_setting_change")
    fun on(change: ResponseLiveRoomSettingChange) {
        if (equalsNonEmpty(roomInfo?.roomId, change.roomId)) {
            startTimer()
        }
    }

    @Subscribe("live_room_vote_initiated")
    fun on(initiated: ResponseLiveRoomVoteInitiated) {
        if (equalsNonEmpty(roomInfo?.roomId, initiated.roomId)) {
            roomInfo?.vote = initiated.toVote()
        }
    }

    /**
     * Makes the new controller the playing user and drops its pending request. A non-empty
     * multiController map resets every speaker's controlFlag, giving 0 to those missing from it,
     * while an empty map leaves flags as they are. Speakers counted as playing lose
     * requestControl, then seats and status are rebuilt.
     */
    @Subscribe("liveroom_control_changed")
    fun on(changed: ResponseLiveControlChanged) {

        roomInfo?.playingUserId = changed.controlUserId
        (ServiceLocator.getService(
            "livegame",
            ControlRequestTable::class.java).getRepository())
            ?.removeRequest(joinedRoomId ?: "", changed.controlUserId ?: "")

        if (changed.multiController.isNotEmpty()) {
            roomInfo?.speakers?.forEach {
                it.controlFlag = changed.multiController[it.userId]?.controlFlag ?: 0
            }
        }
        roomInfo?.speakers
            ?.filter { isPlayingUser(it.userId) }
            ?.forEach {
                it.requestControl = false
            }
        rebuildLiveUsers()
        refreshRoomStatus()
    }

    @Subscribe("liveroom_members_change")
    fun on(num: ResponseLiveMembersNum) {
        Logger.i(tag, "liveroom ${num.roomId}=${getRoomId()} member num change to ${num.total}")
        // Counted only for the joined room, compared through getRoomId().
        if (TextUtils.isEmpty(getRoomId()).not() && num.roomId == getRoomId()) {
            memberCount = num.total
            roomInfo?.memberCount = num.total
        }
    }

    /**
     * Moves the invite time, marks this account invited in roomInfo and posts true.
     */
    @Subscribe("invite_microphone")
    fun on(microphone: ResponseInviteMicrophone) {
        if (equalsNonEmpty(roomInfo?.roomId, microphone.roomId)) {
            lastInviteTime = System.currentTimeMillis()
            addInvitedMicrophoneUser(ServiceLocator.getService(UserInfoService::class.java)
                .getAccountName())
            EventBuses.globalBus.post(BooleanHolder(true))
        }
    }

    @Subscribe("invited_microphone_users")
    fun on(users: ResponseInviteMicrophoneUsers) {
        // Replaces the invite list as a whole and forwards the push as InviteUsersEvent.
        if (equalsNonEmpty(roomInfo?.roomId, users.roomId)) {
            roomInfo?.apply {
                invitedMicrophoneUsers = users.invited
                EventBuses.globalBus.post(ResponseInviteMicrophoneUsers.InviteUsersEvent(users))
            }
        }
    }

    @Subscribe("live_re_micro_check")
    fun on(check: ResponseLiveReMicroCheck) {
        Logger.i(tag, "live room ${check.roomId}=${roomInfo?.roomId}, re micro check")
        if (equalsNonEmpty(check.roomId, roomInfo?.roomId)) {
            recheckMicrophone()
        }
    }

    @Subscribe("host_no_game_time")
    fun on(time: ResponseLiveControlProtectNoGameTime) {
        Logger.i(tag, "live room control protect no game time")
        if (equalsNonEmpty(time.roomId, roomInfo?.roomId)) {
            ToastUtils.showToastText(time.tip)
        }
    }

    /**
     * Carries a seat number (type) and the room into GameRegistry. bindRoomHandler asks the server
     * for channel credentials for that seat; joinChannel then joins as a speaker and reports 0 on
     * success, or -1 on missing credentials or a failed join. Server errors pass their code to the
     * listener.
     */
    class JoinChannelHandler(private val type: Int, private val room: LiveRoom, private val listener: RoomApi.RoomEventListener?) : RoomHandlerProvider {

        private fun joinChannel(joinResp: JoinLiveChannelResp) {
            val uid = joinResp.account
            val token = joinResp.token
            // The token itself is not written to the log
            Logger.info(room.TAG, "joinLiveChannel uid:$uid, hasToken:${!TextUtils.isEmpty(token)}")
            if (joinResp.account == null || TextUtils.isEmpty(joinResp.token)) {
                ToastUtils.showToastRes(LiveGameStrings.joinChannelFailed)
                notifyResult(listener, -1, "")
                return
            }
            val curRoomStatus = room.mCurRoomStatus
            room.setCurRoomStatus(curRoomStatus)
            room.prepareJoinChannel()
            val token1 = joinResp.token
            // Heartbeat and lifecycle setup run only when joinChannel reports success; a null
            // channel name from roomInfo is still passed on.
            if (ServiceLocator.getService(VideoCallController::class.java).joinChannel(true, token1, room.roomInfo?.channelName, joinResp.account)) {
                val eventType = if (ActivityTracker.isForeground()) {
                    LifecycleEvent.EventType.APP_FOREGROUND
                } else {
                    LifecycleEvent.EventType.APP_BACKGROUND
                }
                // Replaying the current foreground state sets both microphones for the new role
                // before the heartbeat starts.
                room.on(LifecycleEvent(eventType))
                room.heartBeat().start()
                room.heartBeat().setInterval(joinResp.account!!)
                room.heartBeat().updateStatus(room.roomInfo?.roomId, room.roomInfo?.liveCid)
                notifyResult(listener, 0, null)
            } else {
                ToastUtils.showToastRes(LiveGameStrings.joinChannelFailed)
                notifyResult(listener, -1, null)
            }
        }

        private fun notifyResult(listener: RoomApi.RoomEventListener?, code: Int, msg: String?) {
            listener?.onRoomEvent(code, null)
        }

        /**
         * A controller that is not ready only adds a tip; the join request is made either way.
         */
        override fun bindRoomHandler(controller: RoomController) {
            if (!controller.isReady) {
                ToastUtils.showIconToastRes(LiveGameStrings.joinChannelTip)
            }

            ServiceLocator.getService("livegame", LiveGameRoomApi::class.java).joinLiveChannel(
                type,
                { joinResp -> joinChannel(joinResp) },
                { code, msg -> notifyResult(listener, code, msg) })
        }
    }

    /**
     * With no activity the request is rejected at once; otherwise a non-cancelable confirm dialog
     * waits for a choice: confirm resolves with true, cancel rejects.
     */
    class ConfirmDialogListener(private val activity: Activity?) : EventListener {

        override fun onEventReceived(result: ConfirmResult) {
            activity?.let {
                DialogHelper.createConfirmDialog(
                    it, LiveGameStrings.confirmTitle, LiveGameStrings.confirmMessage,
                    { onConfirmClick(result, it) },
                    { onCancelClick(result, it) }
                ).cancelable(false).show()
            } ?: result.reject(null)
        }

        private fun onConfirmClick(result: ConfirmResult, view: View) {
            result.resolve(true)
        }

        private fun onCancelClick(result: ConfirmResult, view: View) {
            result.reject(null)
        }
    }

    fun prepareJoinChannel() {
    }

    fun heartBeat(): P2PHeartBeat {
        return mHeartBeat
    }
}

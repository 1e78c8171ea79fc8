package com.netease.android.cloudgame.plugin.livegame

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.lifecycle.LifecycleEvent
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import com.netease.android.cloudgame.plugin.livegame.data.JoinLiveChannelResp
import com.netease.android.cloudgame.utils.ConfirmResult
import app.network.log.LiveGameRoomApi
import logging.Logger
import app.contract.EventListener
import roomapi.P2PHeartBeat
import app.contract.RoomApi
import app.contract.RoomController
import app.contract.RoomHandlerProvider
import app.contract.VideoCallController
import app.res2.ServiceLocator
import app.toast.ToastUtils

/**
 * Holds the current room status, the room info used when joining, and one heartbeat instance that
 * every join reuses.
 */
class LiveRoom {

    private val TAG = "LiveRoom"
    private lateinit var mCurRoomStatus: LiveRoomStatus
    private var roomInfo: GetRoomResp? = null
    private val mHeartBeat = P2PHeartBeat()

    class JoinChannelHandler(private val type: Int, private val room: LiveRoom, private val listener: RoomApi.RoomEventListener?) : RoomHandlerProvider {

        private fun joinChannel(joinResp: JoinLiveChannelResp) {
            val uid = joinResp.account
            val token = joinResp.token
            // The token itself is not written to the log
            Logger.info(room.TAG, "joinLiveChannel uid:$uid, hasToken:${!TextUtils.isEmpty(token)}")
            // A missing account or empty token ends the join here: no channel join, no heartbeat,
            // and the listener receives -1.
            if (joinResp.account == null || TextUtils.isEmpty(joinResp.token)) {
                ToastUtils.showToastRes(LiveGameStrings.joinChannelFailed)
                notifyResult(listener, -1, "")
                return
            }
            // mCurRoomStatus is lateinit, so this throws if no status has been set before the join
            // response arrives.
            val curRoomStatus = room.mCurRoomStatus
            room.setCurRoomStatus(curRoomStatus)
            room.prepareJoinChannel()
            val token1 = joinResp.token
            // Heartbeat and lifecycle setup run only when joinChannel2 reports success; a null
            // channel name from roomInfo is still passed on.
            if (ServiceLocator.getService(VideoCallController::class.java).joinChannel2(true, token1, room.roomInfo?.channelName, joinResp.account)) {
                // Tells the room right after joining whether the app is currently in the
                // foreground or background.
                val eventType = if (ActivityTracker.isForeground()) {
                    LifecycleEvent.EventType.APP_FOREGROUND
                } else {
                    LifecycleEvent.EventType.APP_BACKGROUND
                }
                room.on(LifecycleEvent(eventType))
                room.heartBeat().start()
                // The account is non-null here because the null case returned above.
                room.heartBeat().setInterval(joinResp.account!!)
                room.heartBeat().updateStatus(room.roomInfo?.roomId, room.roomInfo?.liveCid)
                notifyResult(listener, 0, null)
            } else {
                ToastUtils.showToastRes(LiveGameStrings.joinChannelFailed)
                notifyResult(listener, -1, null)
            }
        }

        // Only the code reaches the listener; msg is dropped and the payload is always null.
        private fun notifyResult(listener: RoomApi.RoomEventListener?, code: Int, msg: String?) {
            listener?.onRoomEvent(code, null as Any?)
        }

        override fun bindRoomHandler(controller: RoomController) {
            // When the controller is not ready, a tip is shown but the join request still goes
            // out.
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
     * With no activity the result fails at once. The dialog cannot be cancelled, so one of its two
     * buttons settles the result.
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

    fun setCurRoomStatus(status: LiveRoomStatus) {
        mCurRoomStatus = status
    }

    fun prepareJoinChannel() {
    }

    fun on(event: LifecycleEvent) {
    }

    fun heartBeat(): P2PHeartBeat {
        return mHeartBeat
    }

}

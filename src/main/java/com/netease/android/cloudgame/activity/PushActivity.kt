/*
 * Routes a push action to its UI: onCreate reads the Action_Code extra, compared against
 * ActionCode ordinals, plus the Action_Json_Data extra, then shows a notification-permission
 * dialog, a queue-success or queue-result dialog, or tries to enter a friend's live room. The
 * activity only hosts that flow, so each path arranges to finish it once the dialog is dismissed,
 * the room attempt returns, or the input is missing or fails to parse. It registers with the
 * global event bus in onCreate and unregisters in onDestroy, and its @Subscribe handlers finish it
 * early when a queue or game event concerns the flow named by the stored actionCode.
 */
package com.netease.android.cloudgame.activity

import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService
import com.netease.android.cloudgame.api.push.data.DataQueueStatus
import com.netease.android.cloudgame.api.push.data.ResponseFriendOpenLive
import com.netease.android.cloudgame.api.push.data.ResponseGamesPlayingStatus
import com.netease.android.cloudgame.api.push.data.ResponseQueueCanceled
import com.netease.android.cloudgame.api.push.data.ResponseQueueSuccess
import com.netease.android.cloudgame.api.push.data.ResponseTicketDestroyed
import com.netease.android.cloudgame.commonui.dialog.CommonAlertDialog
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.gaming.core.GameQueueUtil
import com.netease.android.cloudgame.gaming.service.GamingStatusService
import com.netease.android.cloudgame.gaming.view.dialog.GameQueueResultDialog
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.PushActivity.ActionCode
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudpc.R
import logging.Logger
import org.json.JSONObject
import app.push.NotifyHandler
import app.report.ReportServiceHolder
import app.res2.ServiceLocator

@Route(path = "/app/PushActivity")
class PushActivity : BaseActivity() {
    companion object {
        private const val TAG = "PushActivity"
    }

    /**
     * Kept as a field because the event handlers check it to decide whether an event concerns the
     * flow this instance shows; it holds UNKNOWN's ordinal until onCreate reads the extra.
     */
    private var actionCode = ActionCode.UNKNOWN.ordinal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra yields UNKNOWN's ordinal, which falls to the else branch and finishes.
        actionCode = intent.getIntExtra("Action_Code", ActionCode.UNKNOWN.ordinal)
        val jsonData = intent.getStringExtra("Action_Json_Data")
        Logger.info(TAG, "onCreate, actionCode ${actionCode}, jsonData ${jsonData}")
        // Registered before dispatch, whatever the action code, so bus events can close a dialog
        // while it is up.
        EventBuses.globalBus.register(this)

        // 根据事件码触发事件
        when (actionCode) {
            ActionCode.SETTING_NOTIFY_PERMISSION.ordinal -> showNotifyPermissionDialog(jsonData)
            ActionCode.SETTING_NOTIFY_PERMISSION_V2.ordinal -> showNotifyPermissionDialogV2(jsonData)
            ActionCode.SHOW_QUEUE_SUCCESS.ordinal -> showQueueSuccess(jsonData)
            ActionCode.FRIEND_OPEN_LIVE.ordinal -> handleFriendOpenLive(jsonData)
            ActionCode.SHOW_QUEUE_RESULT.ordinal -> showGameQueueResult()
            else -> {
                Logger.warn(TAG, "unknown action code ${actionCode}")
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.info(TAG, "onDestroy")
        EventBuses.globalBus.unregister(this)
    }

    private fun handleFriendOpenLive(jsonData: String?) {
        try {
            // The click is reported before parsing, so it is counted even when the data proves
            // invalid.
            ReportServiceHolder.getService().report("push_friendRoom_click", null)
            var roomId: String? = null
            if (!jsonData.isNullOrEmpty()) {
                // JSONObject throws on malformed text; the catch below logs it and finishes.
                val rsp = ResponseFriendOpenLive().fromJson(JSONObject(jsonData))
                roomId = rsp.roomId
            }
            Logger.info(TAG, "friend open live, roomId:${roomId}")
            // A null or empty room id, from missing data or the parsed field, ends the flow
            // without trying to enter.
            if (roomId.isNullOrEmpty()) {
                this.finish()
                return
            }
            // The callback finishes the activity in every outcome, but only errorCode 0 reports
            // the room entry.
            ServiceLocator.getService("livegame", ILiveGameService::class.java).tryEnterOtherLiveRoom(this, roomId, null, false) { errorCode ->
                if (errorCode == 0) {
                    ReportServiceHolder.getService().report("push_friendRoom_enter", null)
                }
                this.finish()
            }
        } catch (e: Exception) {
            Logger.error(TAG, e)
            this.finish()
        }
    }

    private fun showNotifyPermissionDialog(jsonData: String?) {
        // A non-empty jsonData is used directly as the message text, not parsed as JSON; otherwise
        // the default permission prompt is shown.
        val dialogMsg = if (jsonData.isNullOrEmpty()) getResString(R.string.enhance_request_notification_permission) else jsonData
        CommonAlertDialog(this)
            .setMessage(dialogMsg)
            .setTitleRes(R.string.enhance_request_notification_permission_title)
            .setPositiveButton(R.string.common_i_know) {
                NotifyHandler.openNotificationSettings(this)

                // Both buttons write snp=true to the enhance_notify preferences, so either choice
                // is recorded; only this one also opens the settings.
                this.getSharedPreferences("enhance_notify", Context.MODE_PRIVATE).edit()
                    .putBoolean("snp", true).apply()
            }
            .setNegativeButton(R.string.common_never_ask_again) {

                this.getSharedPreferences("enhance_notify", Context.MODE_PRIVATE).edit()
                    .putBoolean("snp", true).apply()
            }
            .also { dialog ->
                dialog.setOnDismissListener { this.finish() }
            }
            .show()
    }

    private fun showNotifyPermissionDialogV2(jsonData: String?) {
        val dialogMsg = if (jsonData.isNullOrEmpty()) getResString(R.string.enhance_request_notification_permission) else jsonData
        // Unlike the first version, this dialog has no title and neither button writes the
        // preference.
        CommonAlertDialog(this)
            .setMessage(dialogMsg)
            .setPositiveButton(R.string.common_permission_go_to_open) {
                NotifyHandler.openNotificationSettings(this)
            }
            .setNegativeButton(R.string.common_permission_no_open) { }
            .also { dialog ->
                dialog.setOnDismissListener { this.finish() }
            }
            .show()
    }

    private fun showGameQueueResult() {
        ReportServiceHolder.getService().userV2("line_remain_click")
        // Reads the current value held by the gaming service's push messages; when it is null no
        // dialog is shown and the activity finishes.
        val data = ServiceLocator.getService("gaming", GamingStatusService::class.java)
            .getPushMessages().value as DataQueueStatus?
        if (data != null) {
            GameQueueResultDialog(this, data)
                .also { dialog ->
                    dialog.setOnDismissListener { this.finish() }
                }
                .show()
        } else {
            finish()
        }
    }

    private fun showQueueSuccess(jsonData: String?) {
        // Queue-success data is required, so a null or empty payload ends the flow before any
        // parsing.
        if (jsonData.isNullOrEmpty()) {
            Logger.error(TAG, "invalid queue success data, quit!")
            finish()
            return
        }

        try {
            ReportServiceHolder.getService().userV2("line_success_click")
            // A parse failure here lands in the catch, which logs and finishes.
            val rsp = ResponseQueueSuccess().fromJson(JSONObject(jsonData))
            // If showQueueSuccessDialog returns null the elvis branch finishes; otherwise the
            // dialog is shown and its dismissal finishes.
            GameQueueUtil
                .showQueueSuccessDialog(this, rsp.dataTicket)
                ?.also { dialog ->
                    dialog.setOnDismissListener { this.finish() }
                    dialog.show()
                }
                ?: finish()
        } catch (e: Exception) {
            Logger.error(TAG, e)
            finish()
        }
    }

    @Subscribe("games_playing_status")
    fun on(rsp: ResponseGamesPlayingStatus) {
        // Closes only the queue-success flow, and only when the event lists at least one game
        // being played.
        if (actionCode == ActionCode.SHOW_QUEUE_SUCCESS.ordinal && rsp.gamesPlaying.isNotEmpty()) {
            Logger.info(TAG, "already playing game")
            finish()
        }
    }

    @Subscribe("queue_canceled")
    fun on(rsp: ResponseQueueCanceled) {
        // A cancelled queue closes only the queue-result flow.
        if (actionCode == ActionCode.SHOW_QUEUE_RESULT.ordinal) {
            Logger.info(TAG, "queue canceled")
            finish()
        }
    }

    @Subscribe("queue_success")
    fun on(rsp: ResponseQueueSuccess) {
        // A queue success event also closes only the queue-result flow.
        if (actionCode == ActionCode.SHOW_QUEUE_RESULT.ordinal) {
            Logger.info(TAG, "queue success")
            finish()
        }
    }

    @Subscribe("ticket_destroyed")
    fun on(rsp: ResponseTicketDestroyed) {
        // A destroyed ticket closes either queue flow; the permission and live-room flows ignore
        // it.
        if (actionCode == ActionCode.SHOW_QUEUE_SUCCESS.ordinal
            || actionCode == ActionCode.SHOW_QUEUE_RESULT.ordinal) {
            Logger.info(TAG, "cancel queue in other client")
            finish()
        }
    }
}

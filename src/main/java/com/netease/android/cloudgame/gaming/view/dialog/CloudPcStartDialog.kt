/*
 * Shows a modal progress dialog while a cloud PC starts, and hands off to the game launch when a
 * matching queue-success push arrives. onCreate sets up the tips and the cancel button, starts the
 * refreshProgress loop and registers the dialog as a push DataListener. onDismiss unregisters the
 * listener and stops the loop, so both end together. Elapsed time is measured from an
 * account-stored start timestamp, with the current time passed as its default. onDataUpdate copies
 * the ticket into a ChatRoomBaseMsgItem, launches unless the ticket has expired, and then
 * dismisses.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.contract.DataListener
import app.contract.GameLauncher
import app.contract.UserInfoService
import app.res2.ServiceLocator
import app.resources.LayoutRes
import resources.StringIds
import app.resources.ViewIds
import com.netease.android.cloudgame.api.push.data.PushMessage
import com.netease.android.cloudgame.api.push.data.ResponseQueueSuccess
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.gaming.service.GamingService
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.data.ChatRoomBaseMsgItem
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger

class CloudPcStartDialog(activity: Activity, private val gameId: String, private val sharePc: Boolean): BaseDialog2(activity), DataListener {
    private val tag = "CloudPcStartDialog"
    /**
     * Read once at construction; a stored value later than now yields 0 elapsed seconds because
     * refreshProgress clamps at 0.
     */
    private val startTime = ServiceLocator.get(UserInfoService::class.java).loadAccountTimestamp(AccountKey.CLOUD_PC_LAST_START_TIME,
        System.currentTimeMillis())

    init {
        setContentLayout(LayoutRes.cloud_pc_start_dialog)
        setCancelEnabled(false)
    }

    /**
     * A single Runnable instance is kept so that onDismiss can remove the pending message that
     * carries it; a new lambda on each tick could not be matched and removed.
     */
    private val progressRunnable = Runnable { refreshProgress() }

    private fun refreshProgress() {
        // Elapsed seconds drive the tips; the shown progress stops at 98
        val elapsedSeconds = ((System.currentTimeMillis() - startTime) / 1000).toInt().coerceAtLeast(0)
        val progress = elapsedSeconds.coerceAtMost(98)
        // Fast mode is re-read on every tick, so the tip follows changes made while the dialog is
        // open.
        val isFastMode = ServiceLocator.get("gaming", GamingService::class.java).getGamingViewModel().isFastMode(gameId)
        Logger.i(tag, "isSharePc $sharePc, fastMode $isFastMode, cloud pc start progress $progress")

        if (!sharePc) {
            var awaitTip = if (isFastMode) StringIds.cloud_pc_fast_mode_start_tip else StringIds.cloud_pc_start_tip
            // The 300 s check comes first so the long-wait tip wins. At 150 s, normal mode shows
            // the capped-progress tip while fast mode keeps the fast-mode start tip; at 320 s
            // either mode shows its long-wait tip.
            if (elapsedSeconds >= 300) {
                awaitTip = if (isFastMode) StringIds.cloud_pc_fast_mode_long_wait_tip else StringIds.cloud_pc_long_wait_tip
            } else if(elapsedSeconds >= 98 && !isFastMode) {
                awaitTip = StringIds.cloud_pc_progress_capped_tip
            }
            findViewById<TextView>(ViewIds.start_tip).text = getResString(awaitTip)
        }
        findViewById<TextView>(ViewIds.start_progress_text).text = if (sharePc) formatResString(StringIds.cloud_pc_share_start_progress, progress) else formatResString(StringIds.cloud_pc_start_progress, progress)
        findViewById<ProgressBar>(ViewIds.start_progress_bar).progress = progress
        // Math.random is in [0, 1), so the next tick comes 1000 to 1999 ms later; the loop keeps
        // rescheduling itself until onDismiss removes progressRunnable.
        val delay = (1000 + Math.random() * 1000).toLong()
        CGApp.getHandler().sendMessageDelayed(Message.obtain(CGApp.getHandler(), progressRunnable), delay)
    }

    /**
     * Registers a one-off PushMessage whose callback closes the dialog, used after the user
     * confirms cancelling.
     */
    private fun listenPush() {
        val service: IUIPushService = ServiceLocator.get("push", IUIPushService::class.java)
        val request = PushMessage()
        request.callback = { it ->
            dismiss()
        }
        service.onPushInfo(request)
    }

    override fun onDataUpdate(first: Any?, second: String) {
        if (first == null || first !is ResponseQueueSuccess) {
            return
        }
        // Only cloud PC ticket types, or scenes containing "sharepc", are handled; any other queue
        // success leaves the dialog open.
        if (ConstantsGame.CloudPcChecker.isCloudPcType(first.dataTicket.ticketType) || first.dataTicket.scene.contains("sharepc")) {
            val info = ChatRoomBaseMsgItem()
            info.ticketType = first.dataTicket.ticketType
            info.gameId = first.dataTicket.gameId
            info.roomId = first.dataTicket.roomId
            info.userId = first.dataTicket.userId
            info.cloudPcId = first.dataTicket.cloudPcId
            info.token = first.dataTicket.token
            info.ticketId = first.dataTicket.ticketId
            info.expireTime = first.dataTicket.expireTime
            info.isSharePc = first.dataTicket.scene.contains("sharepc")
            info.isQueued = first.dataTicket.isQueued
            // An expired ticket skips the launch, but the dialog is still dismissed below.
            if (!first.dataTicket.isExpired()) {
                ServiceLocator.get(GameLauncher::class.java).launchGameWithInfo(activity, info, "cloudpc_start_dialog")
            }
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isFastMode = ServiceLocator.get("gaming", GamingService::class.java).getGamingViewModel().isFastMode(gameId)
        var cancelTip = StringIds.cloud_pc_start_confirm_tip
        // In share mode start_tip becomes INVISIBLE, so its space stays reserved, and
        // refreshProgress never writes to it.
        if (sharePc) {
            cancelTip = StringIds.cloud_pc_share_start_confirm_tip
            findViewById<TextView>(ViewIds.start_tip).visibility = View.INVISIBLE
            findViewById<View>(ViewIds.fast_mode_tag).visibility = View.GONE
        } else {
            findViewById<View>(ViewIds.fast_mode_tag).visibility = if (isFastMode) View.VISIBLE else View.GONE
        }

        findViewById<View>(ViewIds.start_cancel_button).setDebouncedClickListener {
            DialogHelper.createConfirmDialog(
                activity,
                StringIds.cloud_pc_start_confirm_title,
                cancelTip,
                StringIds.confirm_button_text,
                StringIds.cancel_button_text,
                View.OnClickListener {
                    // On confirm, a push can close the dialog early through listenPush; otherwise
                    // the delayed dismiss closes it after 2000 ms.
                    this.listenPush()
                    CGApp.getHandler().postDelayed({
                        this.dismiss()
                    }, 2000)
                },
                null
            ).show()
        }
        // The first refresh runs immediately; later ticks are scheduled by refreshProgress itself.
        refreshProgress()

        // Paired with removeListener in onDismiss, so pushes stop reaching a closed dialog.
        ServiceLocator.get("push", IUIPushService::class.java).addListener(this)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        ServiceLocator.get("push", IUIPushService::class.java).removeListener(this)
        // Without this removal, the pending tick would keep updating the views of the dismissed
        // dialog and rescheduling itself.
        CGApp.getHandler().removeCallbacks(progressRunnable)
    }
}

/*
 * Drives the dialogs around a cloud-game queue: leaving the queue, and the prompt shown once a
 * queue ticket is ready. checkExitQueuePopup first asks GamingStatusService for a server popup and
 * falls back to a local confirm dialog if none comes back. That dialog's wording depends on VIP
 * status and queue ranking. showQueueSuccessDialog runs a countdown and then enters the game,
 * first joining a room queue when a muted live room is active; its cancel path destroys the
 * ticket. Services are looked up through ServiceLocator on every call, and the object keeps no
 * state besides TAG. Exit clicks send a push message and then refresh the game status.
 */
package com.netease.android.cloudgame.gaming.core

import android.app.Activity
import android.app.Dialog
import android.text.Html
import android.text.SpannableStringBuilder
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.netease.android.cloudgame.api.push.data.DataQueueStatus
import com.netease.android.cloudgame.api.push.data.DestroyTicketRequest
import com.netease.android.cloudgame.api.push.data.DestroyTicketTipsRequest
import com.netease.android.cloudgame.api.push.data.PushMessage
import com.netease.android.cloudgame.api.push.data.ResponseQueuePopup
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.CommonAlertDialog
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.CountDownHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.service.GamingStatusService
import com.netease.android.cloudgame.gaming.view.dialog.GamingQueuePresentDialog
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.data.AuthTicket
import com.netease.android.cloudgame.plugin.export.data.TicketResponse
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.jsonObjectToMap
import app.contract.GameLauncher
import app.contract.PresenterProvider
import app.gameevent.EnterGameFromQueueEvent
import logging.Logger
import app.push.NotifyHandler
import app.report.ReportServiceHolder
import app.resources.ResourceIdsPrimary
import app.res2.ServiceLocator
import app.device.CustomizeSettings
import app.toast.ToastUtils

internal object GameQueueUtil {
    private val TAG = "GameQueueUtil"

    /**
     * Second confirmation before giving up a ready ticket. Only its confirm button has a handler,
     * and that handler destroys the ticket and closes the success dialog passed in; the cancel
     * button just closes this confirm dialog.
     */
    private fun showQueueCancelConfirm(activity: AppCompatActivity, dialog: CommonAlertDialog, view: View?) {
        DialogHelper.createResConfirmDialog(
            activity,
            ResourceIdsPrimary.game_queue_success_cancel_tips_title,
            ResourceIdsPrimary.game_queue_success_cancel_tips_msg,
            { v -> GameQueueUtil.onQueueSuccessCancelClick(dialog, v) },
            null
        ).show()
    }

    /**
     * The success dialog has dismiss-on-negative turned off, so this dismiss() is what closes it
     * after the ticket is destroyed and the queue notification is cleared; timing is finished with
     * a final stage first.
     */
    private fun onQueueSuccessCancelClick(dialog: CommonAlertDialog, view: View?) {
        TimeKeeping.markStage("queue_success_cancel")
        TimeKeeping.finish()

        ServiceLocator.getService("push", IUIPushService::class.java)
            .startPush(DestroyTicketRequest().toString())

        NotifyHandler.cancelQueueNotification()
        dialog.dismiss()
    }

    /**
     * The fetch is called with the argument 1. A successful response goes to showExitQueuePopup,
     * and a failure falls back to the same local quit dialog that a null response gets.
     */
    internal fun checkExitQueuePopup(activity: Activity) {
        ServiceLocator.getService("gaming", GamingStatusService::class.java).fetchQueuePopup(
            1,
            { data: ResponseQueuePopup? ->
                GameQueueUtil.showExitQueuePopup(
                    activity,
                    data
                )
            },
            { code, msg ->
                onExitQueuePopupFailed(
                    activity,
                    code,
                    msg
                )
            }
        )
    }

    private fun onExitQueuePopupFailed(activity: Activity, code: Int, msg: String?) {
        showQuitQueueDialog(activity)
    }

    /**
     * A null popup body is handled like a failed fetch, so the user still gets a way to leave the
     * queue.
     */
    private fun showExitQueuePopup(activity: Activity, data: ResponseQueuePopup?) {
        if (null == data) {
            showQuitQueueDialog(activity)
            return
        }

        GamingQueuePresentDialog(activity, data, GamingQueuePresentDialog.Scene.exit_queue).show()
    }

    /**
     * The latest push value must be a DataQueueStatus or null: null returns without showing
     * anything, and any other type makes the cast throw. Missing user info counts as non-VIP. For
     * a "pc" game VIP status comes from isPcVip, otherwise from isVip. The three outcomes are the
     * VIP dialog, the near-front "free10" dialog and the general free dialog, each reported with
     * its scene.
     */
    private fun showQuitQueueDialog(activity: Activity) {
        val data: DataQueueStatus = ServiceLocator.getService("gaming", GamingStatusService::class.java).getPushMessages().getValue() as DataQueueStatus?
            ?: return

        val userInfo: UserInfoResponse? =
            ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().userInfoLiveData.getValue()

        val isVip = (data.gameType == "pc" && (userInfo?.isPcVip() ?: false))
                || (data.gameType != "pc" && (userInfo?.isVip() ?: false))
        Logger.info(TAG, "showQuitQueueDialog, isVip $isVip, rank ${data.ranking}, notice ${data.noticeRanking}")
        if (isVip) {
            // The text comes from the remote "line"/"exit_line_vip" setting, with a resource
            // string as the fallback when the setting is absent.
            val msg = CustomizeSettings.getStringOrDefault("line", "exit_line_vip", getResString(ResourceIdsPrimary.network_error_tip))
            DialogHelper.createConfirmDialog(
                activity,
                getResString(ResourceIdsPrimary.dialog_ok_queue_exit_msg),
                msg,
                getResString(ResourceIdsPrimary.dialog_ok2_queue_exit_action),
                getResString(ResourceIdsPrimary.dialog_cancel2_queue_exit_action),
                { v -> GameQueueUtil.onVipExitClick(v) },
                null
            ).show()
            ReportServiceHolder.getService().userV2("line_exit_show", hashMapOf<String, Any>("scene" to "vip"))
            return
        }

        // Users at or inside the notice rank get the short exit dialog. For example, ranking 8
        // with noticeRanking 10 takes this branch, while ranking 25 falls through to the charge
        // dialog below.
        if (data.ranking <= data.noticeRanking) {
            val msg = CustomizeSettings.getStringOrDefault("line", "exit_line_free10", getResString(ResourceIdsPrimary.network_error_tip))
            DialogHelper.createConfirmDialog(
                activity,
                getResString(ResourceIdsPrimary.dialog_ok_queue_exit_msg),
                msg,
                getResString(ResourceIdsPrimary.dialog_ok2_queue_exit_action),
                getResString(ResourceIdsPrimary.dialog_cancel2_queue_exit_action),
                { v -> GameQueueUtil.onFreeTenExitClick(v) },
                null
            ).show()
            ReportServiceHolder.getService().userV2("line_exit_show", hashMapOf<String, Any>("scene" to "free10"))
            return
        }

        // Worked example: vipQueueLen 4, rankingTime 30, vipQueueTime 5 formats the values 5 and
        // 25 into the message, and the same two numbers are passed as strings to highlight.
        val msg = ScreenUtils.highlight(
            formatResString(
                ResourceIdsPrimary.dialog_ok2_game_exit_msg,
                data.vipQueueLen + 1,
                data.rankingTime - data.vipQueueTime
            ),
            (data.vipQueueLen + 1).toString(),
            (data.rankingTime - data.vipQueueTime).toString()
        )

        // Here the positive button opens the payment page and leaves the queue untouched. Only the
        // negative button actually exits, through onFreeExitClick.
        DialogHelper.createConfirmDialog(
            activity,
            getResString(ResourceIdsPrimary.dialog_ok_queue_exit_msg),
            msg,
            getResString(ResourceIdsPrimary.dialog_ok1_queue_exit_action),
            getResString(ResourceIdsPrimary.dialog_ok_queue_exit_msg),
            { v -> GameQueueUtil.onExitChargeClick(activity, data, v) },
            { v -> GameQueueUtil.onFreeExitClick(v) }
        ).show()
        ReportServiceHolder.getService().userV2("line_exit_show", hashMapOf<String, Any>("scene" to "free"))
    }

    /**
     * Sends a bare PushMessage through the push service. It then posts the status refresh through
     * CGApp's handler, so the refresh runs after this click callback returns instead of inside it.
     */
    private fun onFreeExitClick(view: View?) {
        ServiceLocator.getService("push", IUIPushService::class.java)
            .startPush(PushMessage().toString())
        CGApp.getHandler().post { GameQueueUtil.quitGameFromFree() }
        ReportServiceHolder.getService().userV2("line_exit_click", hashMapOf<String, Any>("scene" to "free"))
    }

    /**
     * The free, VIP and free-ten quit paths all just ask GamingStatusService to refetch the game
     * status.
     */
    private fun quitGameFromFree() {
        val service = ServiceLocator.getService("gaming", GamingStatusService::class.java)
        service.fetchGameStatus()
    }

    private fun onVipExitClick(view: View?) {
        ServiceLocator.getService("push", IUIPushService::class.java).startPush(PushMessage().toString())
        CGApp.getHandler().post { GameQueueUtil.quitGameFromVip() }

        ReportServiceHolder.getService().userV2("line_exit_click", hashMapOf<String, Any>("scene" to "vip"))
    }

    private fun quitGameFromVip() {
        val service = ServiceLocator.getService("gaming", GamingStatusService::class.java)
        service.fetchGameStatus()
    }

    /**
     * Any gameType other than "pc" maps to the "mobile" pay type in the formatted "#/pay" URL. The
     * queue stays as it is.
     */
    private fun onExitChargeClick(activity: Activity, data: DataQueueStatus, view: View?) {
        val queryPayType = if (data.gameType != "pc") "mobile" else "pc"
        WebViewLauncher.openFormattedUrl(activity, "#/pay?paytype=%s", queryPayType)
        ReportServiceHolder.getService().userV2("line_exit_charge")
    }

    /**
     * Same exit sequence as the free and VIP paths; it differs only in the "free10" scene it
     * reports.
     */
    private fun onFreeTenExitClick(view: View?) {
        ServiceLocator.getService("push", IUIPushService::class.java).startPush(PushMessage().toString())
        CGApp.getHandler().post({ GameQueueUtil.quitGameFromFreeTen() })

        ReportServiceHolder.getService().userV2("line_exit_click", hashMapOf<String, Any>("scene" to "free10"))
    }

    private fun quitGameFromFreeTen() {
        val service = ServiceLocator.getService("gaming", GamingStatusService::class.java)

        service.fetchGameStatus()
    }

    /**
     * 请求进入房间排队
     */
    private fun enterRoomQueue(nextRunnable: Runnable, cb: ((Boolean) -> Unit)?) {
        // media_info comes from GameLauncher's game extras converted to a map. Both callbacks
        // carry cb and nextRunnable, so the caller learns the outcome and entry continues only
        // from here.
        val url = ApiUrls.buildUrl("/api/v2/room_queue_enter")
        RoomQueueEnterRequest(url)
            .setTimeout(20000)
            .putParam("media_info",
                jsonObjectToMap(
                    ServiceLocator.getService(GameLauncher::class.java).getGameExtras()
                )
            )
            .setSuccessCallback { onRoomQueueEnterSuccess(cb, nextRunnable, it) }
            .setErrorCallback { code, msg -> onRoomQueueEnterError(cb, nextRunnable, code, msg) }
            .send()
    }

    /**
     * cb receives true before nextRunnable runs, so the caller's loading state is settled before
     * game entry starts. The response body is not read.
     */
    private fun onRoomQueueEnterSuccess(cb: ((Boolean) -> Unit)?, nextRunnable: Runnable, response: SimpleHttp.Response?) {
        cb?.invoke(true)
        nextRunnable.run()
    }

    private fun onRoomQueueEnterError(
        cb: ((Boolean) -> Unit)?,
        nextRunnable: Runnable,
        code: Int,
        msg: String?
    ) {
        // On the listed codes the flow also starts the presenter config timer, which the plain
        // success path does not. Any other code passes false to cb so the caller can restore its
        // button, and shows a toast with the server message, or a generic network error if that
        // message is null or empty.
        Logger.warn(TAG, "room queue enter fail, errCode $code, errMsg $msg")
        // 这几个错误码按成功处理, 继续进入游戏
        if (code == 1753 || code == 1758 || code == 1844) {
            cb?.invoke(true)
            ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().startTimer()
            nextRunnable.run()
        } else {
            cb?.invoke(false)
            ToastUtils.showToastText(if (msg.isNullOrEmpty()) getResString(ResourceIdsPrimary.common_network_error) else msg)
        }

    }

    /**
     * Returns the shown dialog only when the ticket wants a notification and has a non-empty
     * gameCode; otherwise it returns null and shows nothing. Cloud PC game codes switch both the
     * message and the positive button text.
     */
    internal fun showQueueSuccessDialog(activity: AppCompatActivity, ticket: AuthTicket): Dialog? {
        Logger.info(TAG, "shouldNotify:" + ticket.shouldNotify() + ", isValidTicket:" + ticket.isValidTicket())
        if (ticket.shouldNotify() && !ticket.gameCode.isNullOrEmpty()) {
            val isCloudPc = ConstantsGame.CloudPcChecker.isCloudPcType(ticket.gameCode)
            val msg = if (isCloudPc) {
                getResString(ResourceIdsPrimary.game_queue_success_cloudpc_tips_msg)
            } else {
                getResString(ResourceIdsPrimary.game_queue_success_tips_msg)
            }
            val btn = getResString(if (isCloudPc) ResourceIdsPrimary.dialog_ok2_queue_exit_action else ResourceIdsPrimary.dialog_ok2_queue_success_tips)
            val dialog = DialogHelper.createAlertDialog(activity, msg, "")
            dialog.setPositiveButton(btn) { view ->
                onQueueSuccessEnterClick(
                    dialog,
                    ticket,
                    activity,
                    btn,
                    view
                )
            }
            dialog.setNegativeButton(getResString(ResourceIdsPrimary.dialog_cancel2_queue_success_tips)
            ) { view -> showQueueCancelConfirm(activity, dialog, view) }
            // Both buttons keep the dialog open: the positive path may have to wait for the room
            // queue request, and the negative path goes through a second confirmation that
            // dismisses it.
            dialog.setDismissOnPositive(false)
            dialog.setDismissOnNegative(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()

            // The countdown is created only once the decor view is attached, that is after show().
            // The CountDownHelper is bound to that decor view.
            dialog.window?.decorView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    val helper = CountDownHelper(dialog.window!!.decorView)
                    helper.setCallback(object : CountDownHelper.CountDownListener {
                        // On expiry the same dialog switches to a timeout state. Its negative
                        // button only dismisses. Its positive button starts the game again by
                        // gameCode on the top activity, or on the original activity if the top one
                        // is not an AppCompatActivity. The expiry also sends
                        // DestroyTicketTipsRequest and refreshes the game status.
                        override fun onFinish() {
                            dialog.setTitleRes(ResourceIdsPrimary.game_queue_success_time_out_title)
                            dialog.setMessage(ResourceIdsPrimary.game_queue_success_time_out_msg)
                            dialog.setNegativeButton(getResString(ResourceIdsPrimary.dialog_cancel_exit_action)) { dialog.dismiss() }
                            dialog.setPositiveButton(ResourceIdsPrimary.game_queue_success_time_out_btn) {
                                val topActivity = ActivityTracker.getTopActivity()
                                ServiceLocator.getService(GameLauncher::class.java)
                                    .startGame(
                                        topActivity as? AppCompatActivity ?: activity,
                                        ticket.gameCode,
                                        "queue_dialog_end"
                                    )
                                dialog.dismiss()
                            }
                            ServiceLocator.getService("push", IUIPushService::class.java).startPush(DestroyTicketTipsRequest().toString())
                            ServiceLocator.getService("gaming", GamingStatusService::class.java).fetchGameStatus()

                            dialog.show()
                        }

                        // Each tick rebuilds the message from an HTML resource string containing
                        // the seconds left. Tickets that need app signing get an extra line, and
                        // their positive button is replaced by an empty label with no listener.
                        override fun onTick(seconds: Int) {
                            val msg = SpannableStringBuilder(
                                if (isCloudPc) Html.fromHtml(
                                    formatResString(
                                        ResourceIdsPrimary.game_queue_success_cloudpc_countdown_tips_msg,
                                        seconds
                                    )
                                ) else Html.fromHtml(
                                    formatResString(ResourceIdsPrimary.game_queue_success_countdown_tips_msg, seconds)
                                )
                            )
                            if (ticket.needAppSign()) {
                                msg.append("\n").append(getResString(ResourceIdsPrimary.game_queue_success_app_sign_tips_msg))
                                dialog.setPositiveButton("", null)
                            }
                            dialog.setMessageText(msg)
                            dialog.show()
                        }
                    })
                    // The countdown starts from the ticket's remaining seconds, truncated by
                    // toInt.
                    helper.setSeconds(ticket.remainingSeconds().toInt())
                    helper.start(1000)
                }

                override fun onViewDetachedFromWindow(view: View) {}
            })

            return dialog
        }
        return null
    }

    /**
     * First posts EnterGameFromQueueEvent and clears the queue notification. With a live room that
     * is muted, the positive button shows a loading label and is disabled while the room queue
     * request runs. On failure the original btn text and the enabled state come back; on success
     * enterRoomQueue runs nextRunnable itself. Without such a room, the timing stage is marked and
     * the game is entered at once.
     */
    private fun onQueueSuccessEnterClick(
        dialog: CommonAlertDialog,
        ticket: AuthTicket,
        activity: AppCompatActivity,
        btn: String,
        view: View?
    ) {
        EventBuses.globalBus.post(EnterGameFromQueueEvent())
        NotifyHandler.cancelQueueNotification()

        val presenterCfg = ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig()
        Logger.info(TAG, "cur live room: ${presenterCfg.getRoomInfo()}")
        val nextRunnable = Runnable {
            enterGameFromQueue(ticket, activity, dialog)
        }
        if (presenterCfg.getRoomInfo() != null && presenterCfg.isMuted()) {
            dialog.setPositiveTextRes(ResourceIdsPrimary.common_loading)
            dialog.setPositiveEnabled(false)
            dialog.show()

            enterRoomQueue(nextRunnable) {
                Logger.debug(TAG, "room host start game ret= $it")
                if (!it) {
                    dialog.setPositiveText(btn)
                    dialog.setPositiveEnabled(true)
                    dialog.show()
                }
            }
            return
        }

        TimeKeeping.markStage("queue_success_enter")
        nextRunnable.run()
    }

    /**
     * Copies the ticket's connection and session fields into a TicketResponse. isSharePc is true
     * only when the ticket tags contain "sharepc". The game is launched with source "queue_dialog"
     * and the dialog is dismissed afterwards.
     */
    private fun enterGameFromQueue(ticket: AuthTicket, activity: AppCompatActivity, dialog: CommonAlertDialog) {
        val ticketResp: TicketResponse = TicketResponse().apply {
            gameCode = ticket.gameCode
            region = ticket.region
            ip = ticket.ip
            port = ticket.port
            gameName = ticket.gameName
            token = ticket.token
            ticketId = ticket.ticketId
            quality = ticket.quality

            extra = TicketResponse.Extra().apply {
                this.primary = ticket.extraPrimary
                this.secondary = ticket.extraSecondary
            }

            isSharePc = ticket.tags.contains("sharepc")
            sessionId = ticket.sessionId
        }

        ServiceLocator.getService(GameLauncher::class.java).launchGameWithInfo(activity, ticketResp, "queue_dialog")
        dialog.dismiss()
    }
}

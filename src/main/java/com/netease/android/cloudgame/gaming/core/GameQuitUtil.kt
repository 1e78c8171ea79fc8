/*
 * Decides what a user sees when leaving a cloud game, then ends the game. The public entry points
 * pack the activity, session, game code and display info into a QuitParam. The callback entry
 * point ends the game at once; the other entry points go through quitInternal, which reports an
 * exit event and picks one screen in priority order: plain quit confirmation, cloud PC expiry,
 * short-play confirmation, extra-resource tips, download offer, recommended games, or
 * live-room/topic/group suggestions. The confirming actions of those screens converge on
 * finishQuit, which ends the game and then resets the running-game view model.
 */
package com.netease.android.cloudgame.gaming.core

import checker.ActivityChecker
import app.activityresult.ApplicationHolder
import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.api.push.data.GameSessionInfo
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.gaming.service.GamingService
import com.netease.android.cloudgame.gaming.service.GamingStatusService
import com.netease.android.cloudgame.gaming.view.dialog.GameQuitDownloadDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameQuitRecommendGameDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameQuitTipsDialog
import com.netease.android.cloudgame.gaming.view.notify.QuitRecommendHandler
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.booleanOrFalse
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getColorCompat
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.isActivityAlive
import com.netease.android.cloudgame.utils.nullToEmpty
import app.contract.GameDetailNavigator
import app.contract.GameLauncher
import linktext.LinkTextHelper
import logging.Logger
import app.report.ReportServiceHolder
import res.R
import router.Router
import app.res2.ServiceLocator
import app.device.CustomizeSettings
import app.device.CustomizeSettingsConfig
import app.toast.ToastUtils

/**
 * Holds no state of its own besides TAG; every quit flow carries its data in a fresh QuitParam
 * passed from dialog to callback.
 */
object GameQuitUtil {
    private const val TAG = "GameQuitUtil"

    /**
     * activity is lateinit, so it must be assigned before any method here reads it; each builder
     * in this object sets it first. A null session makes finishQuit exit by game code through
     * GameLauncher instead of finishing the activity.
     */
    class QuitParam {
        lateinit var activity: Activity
        var session: GameSession? = null
        var gameCode: String? = null
        var source: String? = null
        var extraInfo: String? = null
        var callback: Callback? = null
    }

    /**
     * @param activity 退出界面使用的Activity
     * @param callback 退出回调
     * */
    fun quitWithCallback(session: GameSession?, activity: Activity?, callback: Callback? = null) {
        // Returns silently on null input or a dead activity, so the callback is never invoked in
        // that case.
        if (session == null || activity == null || !activity.isActivityAlive()) {
            return
        }

        val param = QuitParam().apply {
            this.activity = activity
            this.session = session
            this.gameCode = session.getRequest()?.gameCode
            this.callback = callback
        }

        // Skips reporting and all dialogs and ends the game immediately.
        finishQuit(param)
    }

    /**
     * 使用runtime退出游戏
     * @param activity 退出界面使用的Activity
     * @param isActive 是否主动退出
     * */
    @JvmStatic
    fun quitWithRuntime(session: GameSession?, activity: Activity?, isActive: Boolean = true) {
        if (session == null || activity == null || !activity.isActivityAlive()) {
            return
        }

        // This is only the current LiveData value; if user info has not loaded yet it is null, and
        // quitInternal then falls back to the plain quit dialog.
        val userInfo = ServiceLocator.getService("account", IAccountService::class.java)
            .userInfoViewModel.userInfoLiveData.value
        val param = QuitParam().apply {
            this.activity = activity
            this.session = session
            this.gameCode = session.getRequest()?.gameCode
        }
        val gamingInfo = ServiceLocator.getService("gaming", GamingStatusService::class.java)
            .notifications.value
        // The game name and icon are copied into source and extraInfo only when the live gaming
        // notification refers to the same game code (via equalsNonEmpty); otherwise both stay
        // null.
        if (param.gameCode.equalsNonEmpty(gamingInfo?.gameCode)) {
            param.source = gamingInfo?.gameName
            param.extraInfo = gamingInfo?.gameIcon
        }

        quitInternal(param, userInfo, isActive)
    }

    @JvmStatic
    fun quit(session: GameSession?, activity: Activity?) {
        // Passes isActive = false, which quitInternal forwards as the runtime flag, so any plain
        // dialog has an empty title and only the tip string as its message.
        quitWithRuntime(session, activity, false)
    }

    /**
     * 从推送消息退出游戏
     * @param activity 退出界面使用的Activity
     * @param sessionInfo 退出的游戏的session
     * @param isActive 是否主动退出
     * */
    @JvmStatic
    fun quitFromPush(activity: Activity?, sessionInfo: GameSessionInfo?, isActive: Boolean = true) {
        // Only the activity is checked, with no liveness test. No session is set, so finishQuit
        // takes the GameLauncher path keyed by the pushed game code.
        if (activity == null) {
            return
        }

        val userInfo = ServiceLocator.getService("account", IAccountService::class.java)
            .userInfoViewModel.userInfoLiveData.value
        val param = QuitParam().apply {
            this.activity = activity
            this.gameCode = sessionInfo?.gameCode
            this.source = sessionInfo?.gameName
            this.extraInfo = sessionInfo?.gameIcon
        }

        quitInternal(param, userInfo, isActive)
    }

    /**
     * @param userInfo 推流上下文对应用户的信息
     * @param isActive 是否主动退出
     * */
    private fun quitInternal(param: QuitParam, userInfo: UserInfoResponse?, isActive: Boolean) {
        // The exit_game event is reported before any dialog appears, so it is sent even when the
        // user later cancels.
        val request = "exit_game"
        val properties = hashMapOf(
            "game_code" to (param.gameCode ?: ""),
        )
        ReportServiceHolder.peekService().userV2(request, properties)
        // 未获取到用户信息
        if (userInfo == null) {
            showQuitDialog(param, isActive, false)
            return
        }
        if (param.gameCode.isNullOrEmpty()) {
            showQuitDialog(param, isActive, false)
            return
        }

        val gameInfo = ServiceLocator.getService("gaming", GamingService::class.java)
            .getGamingViewModel().getCloudPcInfo(param.gameCode)
        // 退出云电脑，且云电脑已到期
        val isCloudPcExpired = ConstantsGame.CloudPcChecker.isCloudPcType(param.gameCode)
                && gameInfo != null && gameInfo.isCloudPcExpired
        if (isCloudPcExpired) {
            showCloudPcExpireDialog(param)
            return
        }

        val sessionInfo = ServiceLocator.getService("gaming", GamingStatusService::class.java)
            .notifications.value
        // Elapsed play time in whole seconds since the notification's start time. For example,
        // startTime 90,500 ms ago gives 90. An unknown or non-positive start yields 0, which
        // counts as short play whenever the configured threshold is not negative.
        val playingTime = if (sessionInfo != null && sessionInfo.startTime > 0) {
            (System.currentTimeMillis() - sessionInfo.startTime) / 1000
        } else {
            0L
        }
        // The comparison is inclusive, so playing exactly the threshold still counts as short.
        val isShortPlayGame = playingTime <= CustomizeSettingsConfig.getExitGameRecommendTime()
        val hasJoinedLiveRoom = userInfo.joinedLiveRoom != null

        val quitGameResource = ServiceLocator.getService("gaming", GamingService::class.java)
            .getRunningGameViewModel().quitResource.value
        val quitGameDownloadConfig = ServiceLocator.getService("gaming", GamingService::class.java)
            .getRunningGameViewModel().startDownloadConfig.value
        val quitGameRecommendList = ServiceLocator.getService("gaming", GamingService::class.java)
            .getRunningGameViewModel().quitRecommendList.value
        val isGameRecommendShow = ServiceLocator.getService("gaming", GamingService::class.java)
            .getRunningGameViewModel().isExitWindowEnabled()
        Logger.debug(
            TAG,
            "playingTime:$playingTime joinedRoom:$hasJoinedLiveRoom, quitGameResource: $quitGameResource, quitGameDownloadConfig: $quitGameDownloadConfig, quitGameRecommendList: $quitGameRecommendList"
        )
        // 短时游戏不展示
        if (isShortPlayGame) {
            // Passing cb = true makes showQuitDialog build the short-play variant of the message.
            showQuitDialog(param, isActive, true)
            return
        }

        // Extra resource tips take precedence over the download offer and all recommendations. The
        // `!!` relies on hasExtraResource having been true, which needs a non-null resource.
        if (quitGameResource?.hasExtraResource.booleanOrFalse()) {
            GameQuitTipsDialog(param.activity, quitGameResource!!).run {
                onConfirm = {
                    finishQuit(param)
                }
                show()
            }
            return
        }

        val downloadUrl = quitGameDownloadConfig?.configInfo?.downloadUrl ?: ""
        // The download offer appears only for a non-empty URL that is neither already downloaded
        // nor currently downloading.
        if (downloadUrl.isNotEmpty()
            && !ServiceLocator.getService("game", DownloadGameService::class.java).isGameDownloaded(
                downloadUrl
            )
            && !ServiceLocator.getService("game", DownloadGameService::class.java).isDownloading(downloadUrl)
        ) {
            GameQuitDownloadDialog(param, quitGameDownloadConfig!!).run {
                // Any dismissal of the download dialog ends the quit, not just a confirm.
                setDismissCallback {
                    finishQuit(param)
                }
                show()
            }
            return
        }

        // 游戏推荐窗口未开启或者游戏推荐列表为空
        if (!isGameRecommendShow || quitGameRecommendList.isNullOrEmpty()) {
            // Falls back to the live-room, topic and group suggestions when the recommend window
            // is disabled or the list is null or empty.
            quitWithRecommend(param, hasJoinedLiveRoom, isActive)
            return
        }

        GameQuitRecommendGameDialog(param, quitGameRecommendList).run {
            onConfirm = {
                finishQuit(param)
            }
            // A clicked game is reported through the second report service, then the user is sent
            // to its detail page, which also ends the quit.
            onItemClick = {
                val request = "exit_recommend_game_click"
                val properties = hashMapOf(
                    "gamecode" to (it.gameCode ?: ""),
                    "game_name" to (it.gameInfo?.name ?: "")
                )
                ReportServiceHolder.peekSecondService().userV2(request, properties)
                quitJumpGameDetail(param, it.gameCode)
            }
            show()
        }
    }

    /**
     * isAutoJoin receives quitInternal's isActive and is reused both as the auto-join switch and
     * as the runtime flag of the plain dialog.
     */
    private fun quitWithRecommend(param: QuitParam, hasJoinedLiveRoom: Boolean, isAutoJoin: Boolean) {
        // Users already in a live room get no social suggestions, only the plain dialog.
        if (hasJoinedLiveRoom) {
            showQuitDialog(param, isAutoJoin, false)
            return
        }
        // A null game code is passed as an empty string.
        QuitRecommendHandler(param.gameCode ?: "", param.activity).apply {
            setAutoJoinEnabled(isAutoJoin)
            listener = object : QuitRecommendHandler.Listener {
                override fun onNoRecommend() {
                    Logger.info(TAG, "no recommend")
                    showQuitDialog(param, isAutoJoin, false)
                }

                override fun onRoomClick(room: LiveGameRoom) {
                    Logger.info(TAG, "select room ${room.gameCode}")
                    joinLiveRoom(param, room)
                }

                override fun onTopicClick(topic: String?) {
                    Logger.info(TAG, "select topic $topic")
                    quitBroadcastTopic(param, topic)
                }

                override fun onGroupClick(group: GroupRecommendInfo) {
                    Logger.info(TAG, "join group ${group.tid}")
                    quitJoinGroup(param, group)
                }

                override fun onMoreClick() {
                    Logger.info(TAG, "onQuit")
                    finishQuit(param)
                }
            }
            show()
        }
    }

    private fun joinLiveRoom(param: QuitParam, room: LiveGameRoom) {
        ServiceLocator.getService("livegame", ILiveGameService::class.java).tryEnterOtherLiveRoom(
            param.activity,
            room.roomId,
            room.gameCode,
            false
        ) {
            // A non-negative result counts as success; the game is ended and the room visit is
            // reported with source exit_hint. On a negative result nothing else happens and the
            // game keeps running.
            if (it >= 0) {
                finishQuit(param)
                // report
                val properties = hashMapOf(
                    "room_id" to room.roomId.nullToEmpty(),
                    "host_user_id" to room.hostUserId.nullToEmpty(),
                    "source" to "exit_hint",
                    "game_code" to room.gameCode.nullToEmpty()
                )
                ReportServiceHolder.peekService().userV2("live_room_detail", properties)
            }
        }
    }

    /* 点击屏幕热词 */
    private fun quitBroadcastTopic(param: QuitParam, topic: String?) {
        // Navigation starts from param.activity before finishQuit gets a chance to finish that
        // activity.
        Router.getInstance().build("/broadcast/BroadcastTopicActivity")
            .withString("TOPIC_CONTENT", topic)
            .withString("LOG_SOURCE", "exit_hint")
            .navigation(param.activity)
        finishQuit(param)
    }

    /* 群聊推荐 */
    private fun quitJoinGroup(param: QuitParam, group: GroupRecommendInfo) {
        ServiceLocator.getService(IPluginLiveChat::class.java)
            .tryEnterGroup(param.activity, group.tid, "exit") { code, msg ->
                if (code == 0) {
                    finishQuit(param)
                } else if (!msg.isNullOrEmpty()) {
                    if (code == -2) {
                        ToastUtils.showErrorToast(msg)
                    } else {
                        ToastUtils.showIconToast(msg)
                    }
                }
            }
    }

    /* 游戏推荐 */
    private fun quitJumpGameDetail(param: QuitParam, gameCode: String?) {
        Logger.info(TAG, "quitJumpGameDetail, gameCode: $gameCode")
        ServiceLocator.getService(GameDetailNavigator::class.java)
            .jumpToGameDetail(param.activity, gameCode, "exit_recommend_game", null)
        finishQuit(param)
    }

    /* 云电脑到期 */
    private fun showCloudPcExpireDialog(param: QuitParam) {
        val title = R.string.pc_game_quit_title.getResString()
        // The message comes from the PCgame_free_time config section, keyed by whether the code is
        // a high-spec cloud PC, and defaults to an empty string.
        val freeTime = CustomizeSettingsConfig.getStringOrDefault(
            "PCgame_free_time", when {
                ConstantsGame.CloudPcChecker.isHighSpecCloudPc(param.gameCode) -> {
                    "exitcloudpc_nodrive_super"
                }

                else -> {
                    "exitcloudpc_nodrive"
                }
            },
            ""
        )
        val message = freeTime
        val positive = R.string.pc_game_quit_immediately.getResString()
        val negative = R.string.pc_game_quit_purchase.getResString()

        // The buy action opens the payment page but does not end the game; only the other button
        // calls finishQuit.
        val positiveListener = View.OnClickListener {
            ApplicationHolder.getReportService().logEvent("exitcloudpc_buydrive_buy", null)
            // 跳转购买云电脑存储界面
            val url = "${ApiUrls.webBaseUrl}#/pay?paytype=%s&tab=%s&game_code=%s".format("pc", "cloudpc", param.gameCode)
            WebViewLauncher.openWebView(param.activity, url)
        }
        val negativeListener = View.OnClickListener {
            finishQuit(param)
        }

        val dialog = DialogHelper.createDialog(
            param.activity,
            title, message,
            negative, positive,
            positiveListener, negativeListener,
            CloudPcExpireClickListener(param)
        )
        dialog.show()
        ApplicationHolder.getReportService().logEvent("exitcloudpc_buydrive_show", null)
    }

    private class CloudPcExpireClickListener(private val param: QuitParam) :
        LinkTextHelper.LinkClickListener {
        override fun onLinkClick(view: View, url: String?) {
            Logger.info(TAG, "click quitCloudPcExpire text url $url")
            // Empty or null link URLs are ignored.
            if (TextUtils.isEmpty(url)) {
                return
            }
            Router.getInstance().build("/libgaming/WebViewFullScreenActivity").withString("Url", url)
                .navigation(param.activity)
        }
    }

    private fun finishQuit(param: QuitParam) {
        if (param.session != null) {
            // With a session, the activity is finished and the callback invoked only when it is a
            // gaming activity that is still alive, so the callback is skipped otherwise.
            param.session?.runOnMain {
                if (ActivityChecker.isGamingActivity(param.activity) && param.activity.isActivityAlive()) {
                    param.activity.finish()
                    param.callback?.call()
                }

                // The login prompt opens on whatever activity is on top when this block runs, even
                // if the gaming activity was not finished.
                ActivityTracker.getTopActivity()?.run {
                    ServiceLocator.getService("account", IAccountService::class.java).startLogin(
                        this,
                        ActivityExtra.SetPasswordActivity.SourcePage.SET_PASSWORD_FROM_EXIT_GAME.ordinal,
                        false
                    )
                }
            }
        } else {
            // Without a session the game is exited by code; this lambda only logs and toasts the
            // returned message.
            ServiceLocator.getService(GameLauncher::class.java).exitMyGame(param.gameCode, null) { code, msg ->
                Logger.info(TAG, "quit game fail, code $code, msg $msg")
                ToastUtils.showIconToast(msg)
                // For any code except 33007 and 33008 a second exitMyGame is issued with no
                // callback, so its outcome is not reported.
                if (code == 33007 || code == 33008) {
                    // 不主动停止
                } else {
                    ServiceLocator.getService(GameLauncher::class.java).exitMyGame(param.gameCode, null, null)
                }
            }
        }
        // 重置游戏状态
        ServiceLocator.getService("gaming", GamingService::class.java)
            .getRunningGameViewModel().clearAll()
    }

    private fun getShortPlayTime(): String {
        // Reads the short_play_time entry of the exit_game config; an empty string when unset.
        return CustomizeSettings.getStringOrDefault("exit_game", "short_play_time", "")
    }

    /**
     * The parameter receives showQuitDialog's cb flag. When it is true and short-play text is
     * configured, that plain text is returned as is, without the cost line.
     */
    private fun buildQuitMessage(runtime: Boolean): CharSequence {
        val shortPlayTime: String = getShortPlayTime()
        val builder = if (runtime) {
            if (shortPlayTime.isNotBlank()) {
                return shortPlayTime
            }
            R.string.primary_quite_runtime_game.getResString()
        } else {
            R.string.primary_quite_game.getResString()
        }
        val message = SpannableStringBuilder(builder)
            .append("\n").append(R.string.primary_quit_message_part1.getResString())
            .append("\n")
        val priceColor = R.color.quit_cost_highlight.getColorCompat()
        val spanPriceColor = ForegroundColorSpan(priceColor)
        // The span starts at the length before the cost text is appended, so only that text is
        // colored. For example, a 30-character prefix and an 8-character cost string give the span
        // 30..38. With INCLUSIVE_EXCLUSIVE, text later inserted at the start would take the color
        // but text appended at the end would not.
        val start = message.length
        message.append(R.string.primary_quite_cost.getResString())
        message.setSpan(
            spanPriceColor,
            start,
            message.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        return message
    }

    fun showQuitDialog(param: QuitParam, runtime: Boolean, cb: Boolean = false) {
        // With runtime false the dialog has no title and only the tip string as its message.
        val title = if (runtime) R.string.primary_tip.getResString() else ""
        val message =
            if (runtime) buildQuitMessage(cb) else R.string.primary_tip.getResString()
        val positive = R.string.primary_quit.getResString()
        val negative = R.string.primary_cancel.getResString()

        val positiveListener = View.OnClickListener {
            finishQuit(param)
        }
        // No cancel handler is given, so cancelling never calls finishQuit.
        val negativeListener = null

        // Only in the short-play case with configured text: buildQuitMessage then returned the
        // plain config text, so the highlighted cost line is appended here to the dialog's message
        // view instead.
        if (runtime && cb && getShortPlayTime().isNotBlank()) {
            val dialog = DialogHelper.createDialog(
                param.activity,
                title, message,
                positive, negative,
                positiveListener, negativeListener,
                width = dpToPx(160),
            )

            // Relies on the dialog layout containing a view with the dialog_message id.
            val describe = dialog.findViewById<TextView>(R.id.dialog_message)
            val builder = SpannableStringBuilder(describe.text).append("\n")
            val priceColor = R.color.quit_cost_highlight.getColorCompat()
            val spanPriceColor = ForegroundColorSpan(priceColor)
            val start = builder.length
            builder.append(R.string.primary_quite_cost.getResString())
            builder.setSpan(
                spanPriceColor,
                start,
                builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            describe.text = builder
            dialog.show()
        } else {
            val dialog = DialogHelper.createConfirmDialog(
                param.activity,
                title,
                message, positive, negative, positiveListener, negativeListener
            )
            dialog.show()
        }
    }
}

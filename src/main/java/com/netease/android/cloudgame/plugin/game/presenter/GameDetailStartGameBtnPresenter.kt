/*
 * Builds one call-to-action button inside a FrameLayout for a game detail screen and wires its
 * clicks to either launching the game or driving a download. On attach, the game's reservation
 * status and game status pick one of three buttons: a benefit button, a download view, or a play
 * button. The play and benefit buttons both go through startGame, which reports the click and then
 * asks GameLauncher to open the game room. The download view asks DownloadGameService for the
 * URL's state on each click. Scene only sets corner radius and text size, and detach removes any
 * registered download listeners.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import app.activityresult.ApplicationHolder
import app.contract.GameLauncher
import app.ids.StringIds
import app.res2.ServiceLocator
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.data.ChatSettings
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.game.model.GameDetailButton
import com.netease.android.cloudgame.plugin.game.model.GameDetailInfo
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.AppLauncher
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import dradenia.DownloadButtonFactory
import linktext.LinkTextHelper
import logging.Logger

class GameDetailStartGameBtnPresenter(
    private val scene: Scene,
    val detailInfo: GameDetailInfo,
    lifecycleOwner: LifecycleOwner,
    val container: FrameLayout,
    val source: String?
) : AbstractViewPresenter(lifecycleOwner, container) {

    /**
     * ActionBar gives an 18 dp corner radius and 12f text, and BottomBar gives 20 dp and 14f.
     */
    enum class Scene {
        ActionBar,
        BottomBar
    }

    private val tag = "GameDetailStartGameBtnPresenter"

    /**
     * Each listener in this set is removed from the download service in onDetach.
     */
    private val downloadListeners = HashSet<DownloadGameService.DownloadListener>()

    /**
     * The branches are checked in order, so the reservation check wins. A game that is under
     * reservation and also has the download status gets the benefit button, not the download view.
     */
    override fun onAttach() {
        super.onAttach()
        // Resolved once at attach time and captured by both startGame click lambdas; it becomes an
        // empty string when gameInfo is null.
        val realOpenAction = detailInfo.gameInfo?.getResolvedOpenAction() ?: ""
        val startGameText =
            if (detailInfo.gameInfo?.gameType == "qq-game") getResString(StringIds.IDS_START_GAME_QQ) else getResString(
                StringIds.IDS_START_GAME_CLOUD
            )

        val openAction = detailInfo.gameInfo?.gameOpenAction
        // Used only by the normal-play branch. The cloudMobile and cloudPc open actions replace
        // the start label, and any other value, including null, keeps startGameText.
        var curText = if (openAction == ConstantsGame.PlayTarget.cloudMobile) {
            getResString(StringIds.IDS_CHECK_MORE_EVENTS)
        } else if (openAction == ConstantsGame.PlayTarget.cloudPc) {
            getResString(StringIds.IDS_CHECK_BLOCK_INTO)
        } else {
            startGameText
        }
        // 处于预约状态时显示单独的按钮，点击后同样启动游戏
        if (detailInfo.gameInfo?.reservationStatus == ConstantsGame.ReservationStatus.underReservation ||
            detailInfo.gameInfo?.reservationStatus == ConstantsGame.ReservationStatus.reservationClosed
        ) {
            Logger.info(tag, "reservation status ${detailInfo.gameInfo?.reservationStatus}")

            val btnModel = GameDetailButton()
            btnModel.apply {
                buttonText = getResString(StringIds.IDS_LOOK_GAME_BENEFIT)
                cornerRadius = getCornerRadius()
                textSize = getTextSize()
            }
            val btnView = DownloadButtonFactory.createButton(context, btnModel)
            btnView.setDebouncedClickListener { startGame(realOpenAction) }

            container.addView(btnView)
        } else if (detailInfo.gameInfo?.status == ConstantsGame.GameStatus.download) {
            val downloadInfo = detailInfo.gameInfo?.gameDownloadInfo
            Logger.info(tag, "download url ${downloadInfo?.url}, pkg ${downloadInfo?.packageName}")

            val btnModel = GameDetailButton()
            btnModel.apply {
                buttonText = getResString(StringIds.IDS_DOWNLOAD)
                cornerRadius = getCornerRadius()
                textSize = getTextSize()
                downloadUrl = downloadInfo?.url
                packageName = downloadInfo?.packageName
            }
            val view: View = DownloadButtonFactory.createDownloadView(context, btnModel)
            view.setDebouncedClickListener {
                // The URL is read again from detailInfo on every click rather than from btnModel,
                // and a missing URL becomes an empty string before the service is queried.
                val downloadUrl = detailInfo.gameInfo?.gameDownloadInfo?.url ?: ""
                val downloadService =
                    ServiceLocator.get("game", DownloadGameService::class.java)
                // Checks run in this order: downloaded, downloading, paused. Only when none match
                // does handleDownload start a new download.
                if (downloadService.isGameDownloaded(downloadUrl)) {
                    val packageName = detailInfo.gameInfo?.gameDownloadInfo?.packageName
                    // An installed app with a launch intent is opened directly; otherwise the
                    // downloaded file is handed back to the download service.
                    if (AppLauncher.hasLaunchIntent(packageName)) {
                        AppLauncher.launchApp(packageName)
                    } else {
                        downloadService.openGameFile(downloadUrl)
                    }
                } else if (downloadService.isDownloading(downloadUrl)) {
                    downloadService.pauseDownload(downloadUrl)
                } else if (downloadService.isPaused(downloadUrl)) {
                    downloadService.resumeDownload(downloadUrl)
                } else {
                    // Reached only when the URL is neither downloaded, downloading nor paused, so
                    // a repeated click on a running download pauses it instead of starting a
                    // second one.
                    this.handleDownload(detailInfo.gameInfo?.gameDownloadInfo)
                }
            }
            container.addView(view)
        } else {
            Logger.info(tag, "normal play")

            val btnModel = GameDetailButton()
            btnModel.apply {
                buttonText = curText
                cornerRadius = getCornerRadius()
                textSize = getTextSize()
            }
            val btnView = DownloadButtonFactory.createButton(context, btnModel)
            btnView.setDebouncedClickListener { startGame(realOpenAction) }

            container.addView(btnView)
        }

        // 容器本身的点击不做任何处理
        container.setDebouncedClickListener {
            // Returns in the download case and does nothing in any other case.
            if (detailInfo.gameInfo?.status == ConstantsGame.GameStatus.download) {
                return@setDebouncedClickListener
            }
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Runs after super.onDetach so that listeners added during the attached lifetime do not
        // outlive the presenter.
        unregisterDownloadListeners()
    }

    /**
     * The dp values are converted to pixels on each call, so the radius follows the current
     * display density.
     */
    private fun getCornerRadius(): Float {
        return when (scene) {
            Scene.ActionBar -> dpToPx(18).toFloat()
            Scene.BottomBar -> dpToPx(20).toFloat()
        }
    }

    private fun getTextSize(): Float {
        return when (scene) {
            Scene.ActionBar -> 12f
            Scene.BottomBar -> 14f
        }
    }

    /**
     * The report is sent before the activity lookup, so a click is still reported even when no
     * AppCompatActivity is found and the game room is never opened.
     */
    private fun startGame(realOpenAction: String) {
        ApplicationHolder.getReportService().userV2(
            "details_startgame",
            hashMapOf(
                "game_code" to (detailInfo.gameInfo?.gameCode ?: ""),
                "source" to (source ?: "")
            )
        )

        val activity = this.context.getActivity() as? AppCompatActivity ?: return

        ServiceLocator.getService(GameLauncher::class.java).openGameRoom(
            activity, realOpenAction, ChatSettings().apply {
                setChannel(
                    detailInfo.gameInfo?.gameOpenAction ?: ConstantsGame.PlayTarget.thisGame)
                setExtraInfo(detailInfo.gameInfo?.gameOpenActionGameCode)
                setEnabled(detailInfo.gameInfo?.isSkipDetailPage() == true)
                setRetryCount(detailInfo.gameInfo?.openType ?: 0)
                setTitle(detailInfo.gameInfo?.openContent)
            }, "game_detail_ui"
        )
    }

    /**
     * The URL is passed as is and may be null, while the game code and package name default to
     * empty strings; the view argument is not read.
     */
    private fun downloadGame(info: GameInfo.GameDownloadInfo?, view: View?) {
        val downloadService = ServiceLocator.get(
            "game", DownloadGameService::class.java
        )
        downloadService.startGameDownload(
            info?.url,
            detailInfo.gameInfo?.gameCode ?: "",
            info?.packageName ?: "",
            DownloadGameService.DownloadScene.game_detail_ui
        )
    }

    /**
     * Non-empty text from the download info is shown in a confirm dialog, and the download starts
     * only from its button. Null or empty text skips the dialog and downloads at once.
     */
    private fun handleDownload(info: GameInfo.GameDownloadInfo?) {
        val text = info?.text
        if (text?.isNotEmpty() == true) {
            val dialog = DialogHelper.showConfirm(
                context = container.getActivity()!!,
                content = info?.text ?: "",
                btnText = getResString(StringIds.IDS_DOWNLOAD),
                clickListener = { v -> downloadGame(info, v) },
                linkClickListener = object : LinkTextHelper.LinkClickListener {
                    override fun onLinkClick(v: View?, url: String) {
                        // Links tapped inside the dialog text are opened through IPluginLink with
                        // the container's activity rather than starting a download.
                        ServiceLocator.getService(IPluginLink::class.java).openLink(
                            container.getActivity()!!,
                            url
                        )
                    }
                }
            )
            dialog.show()
        } else {
            downloadGame(info, container)
        }
    }

    /**
     * The download service is looked up again for every listener, and an empty set makes no
     * service call.
     */
    private fun unregisterDownloadListeners() {
        for (listener in downloadListeners) {
            ServiceLocator.get(
                "game", DownloadGameService::class.java
            ).removeListener(listener)
        }
    }

}

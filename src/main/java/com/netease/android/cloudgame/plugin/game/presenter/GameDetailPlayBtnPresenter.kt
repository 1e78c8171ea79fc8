/*
 * Builds the bottom action area of a game detail page from a GameDetailInfo. It shows either a
 * single start-game button, handled by a child presenter, or up to two server-configured buttons
 * (download, play or detail) side by side. It also shows an optional footer link and a cloud-play
 * tip. onAttach runs the footer, button and tip steps in that order, and each step reads
 * gameDetailInfo on its own without sharing results. Each button click sends an analytics event
 * through ReportServiceHolder before it acts, and the child presenter's lifecycle follows this
 * one.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.LifecycleOwner
import app.binding5.LinearContentBinding
import app.contract.GameDetailNavigator
import app.contract.GameLauncher
import app.device.CustomizeSettingsConfig
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.GameDetailActivity.SceneValue
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.game.model.GameDetailInfo
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.AppLauncher
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import dradenia.DownloadButtonFactory
import logging.Logger

/**
 * The binding supplies frameContainer for the start-game button, contentLayout for the configured
 * buttons, titleText for the tip and footer for the link row.
 */
internal class GameDetailPlayBtnPresenter(
    val gameDetailInfo: GameDetailInfo,
    lifecycleOwner: LifecycleOwner,
    val binding: LinearContentBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root) {
    /**
     * Created only when there are no configured buttons and enablePlay is true; otherwise it stays
     * null and the safe call in onDetach does nothing.
     */
    private var startGameBtnPresenter: GameDetailStartGameBtnPresenter? = null
    private val tag: String = "GameDetailPlayBtnPresenter"

    /**
     * Shows a tip only when the server sent no buttons, taking the text from remote config group
     * detail_pages_tips. The key depends on gameOpenAction: cloud mobile uses open_cloud_mobile
     * and cloud PC uses open_cloud_pc. Any other action leaves titleText as it is.
     */
    private fun showCloudTips() {
        if (gameDetailInfo.gameDetail?.buttons.isNullOrEmpty()) {
            if (gameDetailInfo.gameInfo?.gameOpenAction == ConstantsGame.PlayTarget.cloudMobile) {
                binding.titleText.setTextOrHide(CustomizeSettingsConfig.instance.getRawValue("detail_pages_tips", "open_cloud_mobile"))
            } else if (gameDetailInfo.gameInfo?.gameOpenAction == ConstantsGame.PlayTarget.cloudPc) {
                binding.titleText.setTextOrHide(CustomizeSettingsConfig.instance.getRawValue("detail_pages_tips", "open_cloud_pc"
                ))
            }
        }
    }

    private fun checkShowConfigBtn() {
        // Cleared first so that calling this again does not add new buttons next to old ones.
        binding.contentLayout.removeAllViews()
        val buttons = gameDetailInfo.gameDetail?.buttons
        // A null list and an empty list both take this path, which offers only the start-game
        // button or nothing.
        if (buttons.isNullOrEmpty()) {
            binding.frameContainer.visibility = if (gameDetailInfo.enablePlay) View.VISIBLE else View.GONE
            binding.contentLayout.visibility = View.GONE
            if (gameDetailInfo.enablePlay) {
                startGameBtnPresenter = GameDetailStartGameBtnPresenter(
                    GameDetailStartGameBtnPresenter.Scene.BottomBar,
                    gameDetailInfo,
                    lifecycleOwner,
                    binding.frameContainer,
                    "game_detail_ui_bottombar"
                )
                startGameBtnPresenter?.onAttach()
            } else {
                // With no configured buttons and play disabled, the footer's right margin drops to
                // 0.
                binding.footer.root.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    this.rightMargin = 0
                }
            }
            return
        }
        binding.frameContainer.visibility = View.GONE
        binding.contentLayout.visibility = View.VISIBLE
        // Only the first two buttons are used, so index is 0 or 1 and the events are named
        // introduction_button1 or introduction_button2. An unknown actionType gives a null view
        // and is skipped, but it still uses up an index. For example, buttons [unknown, play] give
        // one play button that reports introduction_button2.
        buttons.take(2).forEachIndexed { index, btnInfo ->
            Logger.info(tag, "config btn ${btnInfo}")
            val view = when(btnInfo.actionType) {
                "download" -> {
                    DownloadButtonFactory.createDownloadView(context, btnInfo).apply {
                        // The show event fires when the view is built, so each checkShowConfigBtn
                        // call reports it again.
                        val logMap: MutableMap<String, String> = hashMapOf()
                        logMap["from"] = "detail_page"
                        logMap["tagcode"] = gameDetailInfo.gameInfo?.tagCode ?: ""
                        logMap["gamecode"] = gameDetailInfo.gameInfo?.gameCode ?: ""
                        logMap["game_name"] = gameDetailInfo.gameInfo?.name ?: ""
                        ReportServiceHolder.service.userV2("game_download_show", logMap)
                        setDebouncedClickListener {
                            val logMap: MutableMap<String, String> = hashMapOf()
                            logMap["gamecode"] = gameDetailInfo.gameInfo?.gameCode ?: ""
                            ReportServiceHolder.service.userV2("introduction_button${index+1}", logMap)
                            // A missing downloadUrl becomes an empty string, and that value is the
                            // key for every DownloadGameService call below.
                            val url = btnInfo.downloadUrl.orEmpty()
                            // States are checked in order (downloaded, downloading, paused) and
                            // the first match wins. If none match, a new download starts. Each
                            // check asks the service again at click time.
                            if (ServiceLocator.getService("game", DownloadGameService::class.java).isGameDownloaded(url)) {
                                // launch installed app or open downloaded file
                                val logMap: MutableMap<String, String> = hashMapOf()
                                logMap["from"] = "detail_page"
                                logMap["tagcode"] = gameDetailInfo.gameInfo?.tagCode ?: ""
                                logMap["gamecode"] = gameDetailInfo.gameInfo?.gameCode ?: ""
                                logMap["game_name"] = gameDetailInfo.gameInfo?.name ?: ""
                                ReportServiceHolder.service.userV2("start_local_game_click", logMap)
                                // If packageName has a launch intent the app is started; otherwise
                                // the service opens the downloaded file for that url.
                                if (AppLauncher.hasLaunchIntent(btnInfo.packageName)) {
                                    AppLauncher.launchApp(btnInfo.packageName)
                                } else {
                                    ServiceLocator.getService("game", DownloadGameService::class.java).openGameFile(url)
                                }
                            } else if (ServiceLocator.getService("game", DownloadGameService::class.java).isDownloading(url)) {
                                // pause download
                                val logMap: MutableMap<String, String> = hashMapOf()
                                logMap["from"] = "detail_page"
                                logMap["tagcode"] = gameDetailInfo.gameInfo?.tagCode ?: ""
                                logMap["gamecode"] = gameDetailInfo.gameInfo?.gameCode ?: ""
                                logMap["game_name"] = gameDetailInfo.gameInfo?.name ?: ""
                                ReportServiceHolder.service.userV2("game_download_pause", logMap)
                                ServiceLocator.getService("game", DownloadGameService::class.java).pauseDownload(url)
                            }else if (ServiceLocator.getService("game", DownloadGameService::class.java).isPaused(url)) {
                                // continue download
                                val logMap: MutableMap<String, String> = hashMapOf()
                                logMap["from"] = "detail_page"
                                logMap["tagcode"] = gameDetailInfo.gameInfo?.tagCode ?: ""
                                logMap["gamecode"] = gameDetailInfo.gameInfo?.gameCode ?: ""
                                logMap["game_name"] = gameDetailInfo.gameInfo?.name ?: ""
                                ReportServiceHolder.service.userV2("game_download_continue", logMap)
                                ServiceLocator.getService("game", DownloadGameService::class.java).resumeDownload(url)
                            } else {
                                // start download
                                val logMap: MutableMap<String, String> = hashMapOf()
                                logMap["from"] = "detail_page"
                                logMap["tagcode"] = gameDetailInfo.gameInfo?.tagCode ?: ""
                                logMap["gamecode"] = gameDetailInfo.gameInfo?.gameCode ?: ""
                                logMap["game_name"] = gameDetailInfo.gameInfo?.name ?: ""
                                ReportServiceHolder.service.userV2("game_download_click", logMap)
                                // A missing gameCode is passed as an empty string, and the scene
                                // is always game_detail_ui.
                                ServiceLocator.getService("game", DownloadGameService::class.java).startGameDownload(
                                    url,
                                    gameDetailInfo.gameInfo?.gameCode.orEmpty(),
                                    btnInfo.packageName,
                                    DownloadGameService.DownloadScene.game_detail_ui
                                )
                            }
                        }
                    }
                }

                "play" -> {
                    // The open action is resolved once, when the button is built, not on each
                    // click. It is empty if gameInfo is null.
                    val startGameCode = gameDetailInfo.gameInfo?.getResolvedOpenAction() ?: ""
                    DownloadButtonFactory.createButton(context, btnInfo).apply {
                        setDebouncedClickListener {
                            // The click does nothing unless the context resolves to an
                            // AppCompatActivity. The analytics event is also only sent inside that
                            // branch.
                            getActivity(this@GameDetailPlayBtnPresenter.context)?.let { act ->
                                if (act is AppCompatActivity) {
                                    val logMap: MutableMap<String, String> = hashMapOf()
                                    logMap["gamecode"] = gameDetailInfo.gameInfo?.gameCode ?: ""
                                    ReportServiceHolder.service.userV2("introduction_button${index+1}", logMap)
                                    ServiceLocator.get(GameLauncher::class.java).startGame(
                                        act,
                                        startGameCode,
                                        "game_detail_ui"
                                    )
                                }
                            }
                        }
                    }
                }

                "detail" -> {
                    DownloadButtonFactory.createButton(context, btnInfo).apply {
                        setDebouncedClickListener {
                            val logMap: MutableMap<String, String> = hashMapOf()
                            logMap["gamecode"] = gameDetailInfo.gameInfo?.gameCode ?: ""
                            ReportServiceHolder.service.userV2("introduction_button${index+1}", logMap)
                            // Opens the detail page of btnInfo.gameCode, which can be a different
                            // game from the one on this page, using the DEFAULT scene.
                            ServiceLocator.get(GameDetailNavigator::class.java).jumpToGameDetail(this@GameDetailPlayBtnPresenter.context, btnInfo.gameCode, SceneValue.DEFAULT.name, null)
                        }
                    }
                }

                else -> null
            }
            if (view != null) {
                // A width of 0 with weight 1 makes the buttons split the row equally at 40dp high.
                // childCount is read before addView, so the first added view gets no margin and
                // the second gets a 16dp left gap.
                binding.contentLayout.addView(view, LinearLayout.LayoutParams(0, 40.dpToPx()).apply {
                    weight = 1f
                    if (binding.contentLayout.childCount > 0) {
                        this.leftMargin = 16.dpToPx()
                    }
                })
            }
        }
    }

    private fun checkShowToolBtn() {
        // intOrZero turns a null list into 0, so the footer can show only when there are 0 or 1
        // configured buttons.
        if (intOrZero(gameDetailInfo.gameDetail?.buttons?.size) > 1) {
            binding.footer.root.visibility = View.GONE
            return
        }
        // At least one of jumpText or jumpLinkText must be non-empty for the footer to appear.
        if (gameDetailInfo.gameInfo?.jumpText.isNullOrEmpty() && gameDetailInfo.gameInfo?.jumpLinkText.isNullOrEmpty()) {
            binding.footer.root.visibility = View.GONE
            return
        }
        binding.footer.root.visibility = View.VISIBLE
        if (!gameDetailInfo.gameInfo?.jumpIcon.isNullOrEmpty()) {
            binding.footer.icon.visibility = View.VISIBLE
            // The non-null assertion relies on the check above, and the value is read again from
            // gameDetailInfo.
            ImageLoader.glideLoader.displayUrl(context, binding.footer.icon, gameDetailInfo.gameInfo?.jumpIcon!!)
        } else {
            binding.footer.icon.visibility = View.GONE
        }
        binding.footer.tipsText.setTextOrHide(gameDetailInfo.gameInfo?.jumpText)
        binding.footer.tipsIcon.setTextOrHide(gameDetailInfo.gameInfo?.jumpLinkText)
        // A click listener is set only when jumpLink is non-empty; without it the footer shows
        // text but has no listener set here.
        if (!gameDetailInfo.gameInfo?.jumpLink.isNullOrEmpty()) {
            binding.footer.root.setDebouncedClickListener {
                ServiceLocator.get(IPluginLink::class.java).openLink(context, gameDetailInfo.gameInfo?.jumpLink!!)
            }
        }
    }

    /**
     * The footer step runs first and reads the button count itself, so it does not depend on
     * checkShowConfigBtn having run.
     */
    override fun onAttach() {
        super.onAttach()
        checkShowToolBtn()
        checkShowConfigBtn()
        showCloudTips()
    }

    override fun onDetach() {
        super.onDetach()
        // Passes the detach on to the start-game presenter, if one was created in
        // checkShowConfigBtn.
        startGameBtnPresenter?.onDetach()
    }

}

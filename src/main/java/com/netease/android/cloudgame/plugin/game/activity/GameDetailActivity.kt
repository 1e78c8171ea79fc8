/*
 * Shows one game's detail page, identified by a game code taken from the launch intent, and closes
 * at once if that code is missing or empty. Otherwise it inflates the layout, attaches the header
 * presenter and requests the game's detail from the server. On success it caches the game info,
 * fills the action bar and header, and creates the content and play-button presenters. Depending
 * on the launch scene and path, it may then start a download or post a broadcast-sheet event. On
 * failure it shows an error view whose button retries the request. Tab-select events from the
 * global bus switch which bottom bar is shown; the bus registration and the presenters are
 * released in onDestroy.
 */
package com.netease.android.cloudgame.plugin.game.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.activityresult.ApplicationHolder
import app.binding5.AppBarBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.appbar.AppBarLayout
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.GameDetailActivity.SceneValue
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.game.model.GameDetailInfo
import com.netease.android.cloudgame.plugin.game.model.GameDetailTabType
import com.netease.android.cloudgame.plugin.game.presenter.GameDetailContentPresenter
import com.netease.android.cloudgame.plugin.game.presenter.GameDetailHeaderPresenter
import com.netease.android.cloudgame.plugin.game.presenter.GameDetailPlayBtnPresenter
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.plugin.game.service.GameInfoService
import com.netease.android.cloudgame.plugin.game.view.GameDetailActionBar
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.colorDrawable
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.login.LoginStore
import app.contract.UserInfoService
import events.BroadcastSheetEvent
import app.game.detail.GameDetailSelectTab
import app.ids.ColorIds
import app.ids.DrawableIds
import app.ids.StringIds
import linktext.LinkTextHelper
import logging.Logger
import app.report.ReportServiceHolder
import router.Router
import app.res2.ServiceLocator

@Route(path = "/game/GameDetailActivity")
class GameDetailActivity : BaseActivity() {

    private val TAG = "GameDetailActivity"

    private var gameCode: String? = null
    /**
     * onCreate overwrites this with the SCENE extra; bindGameDetail compares it with DOWNLOAD_GAME
     * to decide whether to start a download.
     */
    private var scene: String? = SceneValue.DEFAULT.name
    private var path: String? = null
    private var logSource: String? = null
    /**
     * Passed to the content presenter when it is created after a successful load.
     */
    private var preSelectedTab: String? = null

    /**
     * Only the header presenter is created in onCreate; the other two stay null until a load
     * succeeds, so onDestroy reaches them through safe calls.
     */
    private var headerPresenter: GameDetailHeaderPresenter? = null
    private var contentPresenter: GameDetailContentPresenter? = null
    private var playBtnPresenter: GameDetailPlayBtnPresenter? = null

    private lateinit var viewBinding: AppBarBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gameCode = intent?.getStringExtra("GAME_CODE")
        scene = intent?.getStringExtra("SCENE")
        path = intent?.getStringExtra("PATH")
        preSelectedTab = intent?.getStringExtra("TAB")
        logSource = intent?.getStringExtra("LOG_SOURCE")
        Logger.info(TAG, "game code $gameCode, scene $scene, path $path, preSelectedTab $preSelectedTab, logSource $logSource")
        // Finishing before inflating means no views, listeners or bus registration are set up for
        // a screen without a game.
        if (gameCode.isNullOrEmpty()) {
            finish()
            return
        }
        // Null code or source values are reported as empty strings, since the map holds non-null
        // values.
        ReportServiceHolder.getService()
            .userV2("details_page_show", hashMapOf<String, Any>("game_code" to (gameCode ?: ""), "from" to (logSource ?: "")))

        viewBinding = AppBarBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // getDecorFlags keeps the existing flags and adds the layout-stable flag on top of them.
        window.decorView.systemUiVisibility = getDecorFlags()
        ScreenUtils.setImmersiveStatusBar(this, true)

        headerPresenter = GameDetailHeaderPresenter(this, viewBinding.toolbarBinding)
        headerPresenter?.onAttach()
        // Runs after the header presenter is attached, so a successful response can bind straight
        // into it.
        loadGameDetail()
        // The retry button hides the error container before reloading; showLoadError makes it
        // visible again if the retry also fails.
        viewBinding.toolbarBinding.includeBinding.errorView.setButtonClickListener {
            viewBinding.toolbarBinding.includeBinding.root.visibility = View.GONE
            loadGameDetail()
        }
        // The offset is zero when the bar is fully expanded and grows more negative as it
        // collapses. With a card height of 300 and an offset of -350, 350 > 300, so
        // setExpanded(true) is called. Any negative offset switches to the scrolled background;
        // zero restores the flat color.
        viewBinding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, offset ->
            val absOffset = Math.abs(offset)
            (customActionBar as GameDetailActionBar).setExpanded(absOffset > viewBinding.toolbarBinding.cardLayout.height)
            setActionBarIcon(if (offset < 0) getDrawable2(DrawableIds.actionBarScrolledBackground) else colorDrawable(ColorIds.actionBarBackground))
        })
        EventBuses.globalBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBuses.globalBus.unregister(this)
        headerPresenter?.onDetach()
        contentPresenter?.onDetach()
        playBtnPresenter?.onDetach()
    }

    private fun getDecorFlags(): Int {
        @Suppress("DEPRECATION")
        return window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /**
     * onCreate's offset listener and bindGameDetail cast customActionBar to GameDetailActionBar,
     * so they depend on this override having installed that type.
     */
    override fun installActionBar(root: View) {
        setActionBarIcon(colorDrawable(ColorIds.actionBarBackground))
        ScreenUtils.setStatusBarColor(this, getColor2(ColorIds.actionBarBackground))
        val actionBar = GameDetailActionBar(root)
        setCustomActionBar(actionBar)
    }

    private fun loadGameDetail() {
        // Each call sends a new request, first from onCreate and then from every retry on the
        // error view.
        GameDetailLoader(ApiUrls.buildUrl(LoginStore.getApiPrefix() + "game_detail/main_page_v2/%s", gameCode))
            .onSuccess { bindGameDetail(it) }
            .onError { code, msg -> showLoadError(code, msg) }
            .execute()
    }

    private fun bindGameDetail(detailInfo: GameDetailInfo) {
        // The response can arrive after the activity is destroyed; returning here avoids binding
        // presenters to dead views.
        if (isDestroyed) {
            return
        }
        ServiceLocator.getService("game", GameInfoService::class.java).cacheGameInfo(detailInfo.gameInfo)
        (customActionBar as GameDetailActionBar).bindGameDetailInfo(detailInfo)
        headerPresenter?.bindGameInfo(detailInfo)
        contentPresenter = GameDetailContentPresenter(preSelectedTab, detailInfo, this, viewBinding.headerBinding)
        contentPresenter?.onAttach()
        playBtnPresenter = GameDetailPlayBtnPresenter(detailInfo, this, viewBinding.footerBinding)
        playBtnPresenter?.onAttach()
        viewBinding.toolbarBinding.includeBinding.root.visibility = View.GONE
        initPublishBroadcastEntry(detailInfo)
        // The download prompt appears only when the page was opened with the DOWNLOAD_GAME scene.
        if (scene == SceneValue.DOWNLOAD_GAME.name) {
            handleDownloadAction(detailInfo)
        }
        // The comparison is case-sensitive, and a null path never matches, so no event is posted.
        if (path.equals("broadcast_tab_sheet", ignoreCase = false)) {
            EventBuses.globalBus.post(BroadcastSheetEvent())
        }
    }

    private fun initPublishBroadcastEntry(detailInfo: GameDetailInfo) {
        // Each tap is reported with the tag code, then requires a login before opening the publish
        // screen with this game preselected.
        viewBinding.progressBinding.actionButton.setDebouncedClickListener { v ->
            ReportServiceHolder.getService()
                .userV2("broadcast_detail_edit", hashMapOf<String, Any>("tagcode" to (detailInfo.gameInfo?.tagCode ?: "")))

            ServiceLocator.getService(UserInfoService::class.java)
                .verifyLogin(this) {
                    Router.getInstance().build("/broadcast/BroadcastPublishActivity")
                        .withString("PRE_SELECTED_GAME_CODE", detailInfo.gameInfo?.gameCode)
                        .navigation(this)
                }
        }
    }

    private fun showLoadError(code: Int, msg: String?) {
        if (isDestroyed) {
            return
        }
        viewBinding.toolbarBinding.includeBinding.root.visibility = View.VISIBLE
        // An error with code 1405 closes the screen after showing the error view; any other code
        // leaves the error view up so the user can retry.
        if (code == 1405) {
            finish()
        }
    }

    private fun handleDownloadAction(detailInfo: GameDetailInfo) {
        // Games without download info skip all download handling.
        val downloadInfo = detailInfo.gameInfo?.gameDownloadInfo ?: return
        Logger.info(TAG, "download action ${downloadInfo.action}, tip ${downloadInfo.text}, url ${downloadInfo.url}")
        // Only the detailDownload action is handled. When a tip text is present, a dialog shows
        // it, its button starts the download and any links in it open through IPluginLink. When
        // the text is empty, the download starts right away.
        if (downloadInfo.action == ConstantsGame.DownloadMode2.detailDownload) {
            if (!downloadInfo.text.isNullOrEmpty()) {
                DialogHelper.showDialog(
                    this,
                    downloadInfo.text ?: "",
                    getResString(StringIds.downloadTipButton),
                    View.OnClickListener { startDownload(downloadInfo, detailInfo, it) },
                    object : LinkTextHelper.LinkClickListener {
                        override fun onLinkClick(v: View?, linkWord: String?) {
                            ServiceLocator.getService(IPluginLink::class.java).openLink(this@GameDetailActivity, linkWord)
                        }
                    }
                ).show()
            } else {
                ServiceLocator.getService("game", DownloadGameService::class.java)
                    .startGameDownload(
                        downloadInfo.url,
                        detailInfo.gameInfo?.gameCode ?: "",
                        downloadInfo.packageName,
                        DownloadGameService.DownloadScene.game_detail_ui
                    )
            }
        }
    }

    /**
     * Makes the same call as the no-tip branch in handleDownloadAction, so the dialog and direct
     * paths download the same way; a missing game code is sent as an empty string.
     */
    private fun startDownload(download: GameInfo.GameDownloadInfo, detailInfo: GameDetailInfo, v: View) {
        ServiceLocator.getService("game", DownloadGameService::class.java)
            .startGameDownload(
                download.url,
                detailInfo.gameInfo?.gameCode ?: "",
                download.packageName,
                DownloadGameService.DownloadScene.game_detail_ui
            )
    }

    /**
     * The footer is visible only on the detail_info tab and the publish bar only on the community
     * tab; any other tab hides both.
     */
    @Subscribe("game_detail_select_tab")
    fun on(e: GameDetailSelectTab) {
        Logger.info(TAG, "select tab ${e.tabType}")
        viewBinding.footerBinding.root.visibility = if (e.tabType == GameDetailTabType.detail_info.name) View.VISIBLE else View.GONE
        viewBinding.progressBinding.root.visibility = if (e.tabType == GameDetailTabType.community.name) View.VISIBLE else View.GONE
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.info(TAG, "onActivityResult request $requestCode, result $resultCode")
        // Only request code 256 with RESULT_OK is reported; every other result is only logged.
        if (requestCode == 256 && resultCode == RESULT_OK) {
            ApplicationHolder.getReportService().report("details_group_create_confirm")
        }
    }
}

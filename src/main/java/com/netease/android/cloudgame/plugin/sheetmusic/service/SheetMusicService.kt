/*
 * Implements the sheet-music service calls: sharing a score, picking a game to play it in, opening
 * the tool, and passing score, collect and config requests on. Data requests go straight to a
 * ScoreHistoryService that is looked up from ServiceLocator under "sheetmusic" on every call, so
 * this class keeps no state of its own. Sharing reads shareMode from the activity's
 * SheetMusicSharedViewModel and then either stops, copies the share title, or renders a poster and
 * opens a channel chooser. Playing in a game runs requestPlaySheetMusic, then handleSheetResponse,
 * then showGameChooser, and finally GameLauncher starts the chosen game.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.service

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.dialog.CommonDialog
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.sheetmusic.helper.SheetMusicShareHelper
import com.netease.android.cloudgame.plugin.sheetmusic.model.SheetMusicFunc
import com.netease.android.cloudgame.plugin.sheetmusic.view.PerformMode
import com.netease.android.cloudgame.plugin.sheetmusic.viewmodel.SheetMusicSharedViewModel
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import funccheck.SheetMusicFuncChecker
import app.contract.GameLauncher
import app.contract.GameSelector
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import share.ShareListener
import share.ShareResult
import share.ShareService
import app.share.ShareContent
import model.SheetMusic
import model.SheetMusicConf
import plugin.sheetmusic.model.BooleanValue
import plugin.sheetmusic.model.PerformState
import sheetmusicapi.SheetMusicFloatApi
import sheetmusic.LayoutIds
import sheetmusic.PluginStringRes
import sheetmusic.SheetMusicShareUtils
import sheetmusic.SheetMusicApi
import router.Router
import app.toast.ToastUtils

class SheetMusicService : SheetMusicApi, sheetmusic.SheetMusicService {

    /**
     * The view model is scoped to the FragmentActivity found from context. If no such activity is
     * found, the model is null, shareMode falls back to 0, and the call returns without even
     * reporting the click.
     */
    override fun shareSheetMusic(context: Context, sheetMusic: SheetMusic) {
        val owner = findFragmentActivity(context)
        val viewModel = if (owner == null) {
            null
        } else {
            ViewModelProvider(owner).get(SheetMusicSharedViewModel::class.java)
        }
        // 0: sharing unavailable, 1: copy the text to the clipboard, otherwise share a poster
        val shareMode = viewModel?.shareMode ?: 0
        if (shareMode == 0) {
            return
        }
        // The click is reported after the availability check but before the mode branch, so copy
        // mode and poster mode both log it, with the float-mode field added by
        // SheetMusicShareUtils.
        ReportServiceHolder.getService()
            .userV2(
                "piano_sharing_click",
                hashMapOf<String, Any?>().apply {
                    SheetMusicShareUtils.addFloatModeParam(this, context)
                }
            )
        // In copy mode a null shareTitle becomes an empty string, so the clipboard and the toast
        // still receive a value; the call ends here without the function check or a dialog.
        if (shareMode == 1) {
            val clipboard =
                CGApp.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(
                ClipData.newPlainText(
                    "",
                    sheetMusic.shareTitle ?: ""
                )
            )
            ToastUtils.showToast(
                formatResString(PluginStringRes.share_text_copied, sheetMusic.shareTitle ?: "")
            )
            return
        }
        // Poster mode needs the checker to return an Activity, which serves as the dialog owner
        // and the share host; a null result ends the call before any dialog is shown.
        val checkFunc =
            SheetMusicFuncChecker.check(context, SheetMusicFunc.SHARE)
        if (checkFunc == null) {
            return
        }
        val progressDialog =
            DialogHelper.createDialog(checkFunc)
        // The progress dialog is shown before rendering starts and is dismissed first thing in
        // showShareDialog, so it closes whether the poster succeeds or fails.
        progressDialog.show()
        SheetMusicShareHelper.shareAsPoster(checkFunc, sheetMusic) {
            showShareDialog(progressDialog, checkFunc, sheetMusic, it)
        }
    }

    companion object {
        /**
         * Called with the poster file path produced by shareAsPoster. A null or empty path counts
         * as a render failure and only shows a failure toast; otherwise the image is offered to
         * the share channels.
         */
        private fun showShareDialog(
            dialog: CommonDialog,
            activity: Activity,
            sheetMusic: SheetMusic,
            path: String?
        ) {
            dialog.dismiss()
            if (path.isNullOrEmpty()) {
                ToastUtils.showIconToastRes(PluginStringRes.share_poster_failed)
                return
            }
            // The listener below decides which channels this code handles itself; the rest are
            // left to ShareService.
            ServiceLocator.getService("share", ShareService::class.java)
                .shareToChannels(
                    activity,
                    ShareContent(
                        "分享琴谱海报",
                        "",
                        "https://cloudgaming.example",
                        path,
                        shareType = 2,
                        showTitle = false
                    ),
                    listOf(
                        "QQSession", "QQZone", "WXSession",
                        "WXTimeline", "CGCopy", "CGGroup"
                    ),
                    object : ShareListener {
                        // For CGGroup the poster is sent to the group through IPluginLiveChat
                        // right here and true is returned; every other channel returns false.
                        override fun isSupported(channel: String?): Boolean {
                            if ("CGGroup" == channel) {
                                ServiceLocator.getService(IPluginLiveChat::class.java)
                                    .shareImageToGroup(activity, path)
                                return true
                            }
                            return false
                        }

                        // Share results are not acted on; the only follow-up is the save report in
                        // onChannel.
                        override fun onResult(result: ShareResult) {}

                        override fun onChannel(channel: String) {
                            // Picking CGSaveImage logs a score save with the music id, or an empty
                            // string when the id is null.
                            if ("CGSaveImage" == channel) {
                                ReportServiceHolder.getService()
                                    .userV2(
                                        "music_score_save",
                                        hashMapOf<String, Any?>().apply {
                                            // save music score by poster sharing
                                            this["music_id"] = sheetMusic.musicId ?: ""
                                        })
                            }
                        }
                    })
        }

        /**
         * This is the second step of playInGame. It asks for the game list, uses "gy" when url is
         * null, and passes the list to showGameChooser with the same activity.
         */
        private fun handleSheetResponse(
            url: String?,
            activity: Activity,
            response: SimpleHttp.Response
        ) {
            val service = ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java)
            service.requestGameList(
                url ?: "gy",
                SimpleHttp.ResponseCallback { response ->
                    showGameChooser(activity, response)
                }
            )
        }

        /**
         * On confirm, a non-null game is launched with source "sheet_music" only when the activity
         * is an AppCompatActivity; otherwise an error toast names the game. A null selection does
         * nothing, and the dialog reference is not used here.
         */
        private fun showGameChooser(activity: Activity, response: List<GameInfo>) {
            val gameSelectorService =
                ServiceLocator.getService("game", GameSelector::class.java)
            val onGameConfirmListener = object : GameSelector.OnGameConfirmListener {
                override fun onConfirm(d: Dialog, info: GameInfo?) {
                    if (info != null) {
                        if (activity is AppCompatActivity) {
                            ServiceLocator.getService(GameLauncher::class.java)
                                .startGame(activity, info.gameCode, "sheet_music")
                        } else {
                            ToastUtils.showErrorToast(formatResString(PluginStringRes.open_game_failed, info.name ?: ""))
                        }
                    }
                }
            }
            // The dialog uses the plugin's title, subtitle and layout, and its list is exactly the
            // games passed in.
            val config = GameSelector.SelectGameDialogConfig().apply {
                setTitle(getResString(PluginStringRes.select_game_title))
                setSubtitle(getResString(PluginStringRes.select_game_message))
                setLayoutId(LayoutIds.select_game_layout)
                setGames(response)
            }
            gameSelectorService.showSelectGameDialog(
                activity,
                onGameConfirmListener,
                config
            )
        }
    }

    /**
     * A null page defaults to 1. The response, together with url and the activity, goes on to
     * handleSheetResponse.
     */
    override fun playInGame(page: Int?, url: String?, context: Activity, gameCode: String?) {
        ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java)
            .requestPlaySheetMusic(
                page ?: 1,
                gameCode,
                SimpleHttp.ResponseCallback<SimpleHttp.Response> { response ->
                    handleSheetResponse(url, context, response)
                }
            )
    }

    override fun openSheetMusic(viewType: String?, musicSheetCode: String?, activity: Activity, musicId: String) {
        Router.getInstance().build("/sheetMusic/sheetMusicHelperActivity")
            .withString("music_sheet_code", musicSheetCode)
            .navigation(activity)
    }

    /**
     * getSheetMusic, collect, loadSheetMusicConf and cancelCollect below pass their arguments
     * unchanged to ScoreHistoryService, and callbacks and errors come back from it.
     */
    override fun getSheetMusic(musicId: String, callback: (SheetMusic) -> Unit, error: ((Int, String?) -> Unit)?) {
        ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java).getSheetMusic(musicId, callback, error)
    }

    override fun collect(sheetCode: String?, musicId: String, callback: (SimpleHttp.Response) -> Unit) {
        ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java).collect(sheetCode, musicId, callback)
    }

    override fun loadSheetMusicConf(sheetCode: String?, callback: (SheetMusicConf) -> Unit, error: (Int, String) -> Unit) {
        ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java).loadSheetMusicConf(sheetCode, callback, error)
    }

    override fun cancelCollect(sheetCode: String?, musicId: String, callback: (SimpleHttp.Response) -> Unit) {
        ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java).cancelCollect(sheetCode, musicId, callback)
    }

    /** A game start closes the panel as its collapse tap does. */
    override fun closePanel() {
        // Subscribers on the global bus treat BooleanValue(false) as the close signal.
        EventBuses.globalBus.post(BooleanValue(false))
    }

    /** The sheet ball (only float mode shows it, over other apps) opens the tool in its float window. */
    override fun openSheetMusic() {
        ServiceLocator.getService("sheetmusic", SheetMusicFloatApi::class.java).onEnterFloatMode()
    }

    override fun onRegister() {
        super.onRegister()
    }

    override fun onUnregister() {
        super.onUnregister()
    }

    /**
     * Posts a PerformState with the score and optional perform mode on the global bus before
     * reporting. In the report, from fills the "page" field (default "floating"), and position
     * fills the "from" field only when it is not null.
     */
    fun reportPlayClick(
        context: Context,
        sheetMusic: SheetMusic,
        from: String = "floating",
        position: String? = null,
        performMode: PerformMode? = null
    ) {
        EventBuses.globalBus.post(PerformState(sheetMusic, performMode))
        ReportServiceHolder.getService()
            .userV2(
                "piano_playing_click",
                hashMapOf<String, Any?>().apply {
                    // perform music
                    this["music_id"] = sheetMusic.musicId ?: ""
                    this["page"] = from
                    if (position != null) {
                        this["from"] = position
                    }
                    // The float-mode and sheet-code fields are added last, after the call-specific
                    // ones.
                    SheetMusicShareUtils.addFloatModeParam(this, context)
                    SheetMusicShareUtils.addMusicSheetCode(this)
                })
    }
}

/*
 * Searches the game catalogue by name, maps SelectGameOption flags onto query params, and
 * remembers the keywords that returned results. It also opens one of two selection dialogs. The
 * search history is an in-memory list, most recent first and without duplicates, and
 * getSelectedGames hands out a copy of it. Only the simple dialog is kept in a field;
 * dismissSelectGameDialog closes it and wipes the history, so history lasts for one dialog
 * session.
 */
package com.netease.android.cloudgame.plugin.game.service

import android.app.Activity
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.game.dialog.SelectGameDialog
import com.netease.android.cloudgame.plugin.game.dialog.SelectGameSimpleDialog
import logging.Logger
import app.contract.GameSelector
import java.util.ArrayList
import java.util.LinkedList

/**
 * @suppress 隐藏
 * */
class SelectGameService : GameSelector {

    private class GameListRequest(url: String) : SimpleHttp.GetRequest<List<GameInfo>>(url)

    private val tag = "SelectGameService"
    /**
     * Most recent first, with each keyword at most once.
     */
    private val searchHistory = LinkedList<String>()

    private var selectGameDialog: SelectGameSimpleDialog? = null

    override fun fetchSelectableGames(keyword: String, callback: SimpleHttp.ResponseCallback<List<GameInfo>>?, errorCallback: SimpleHttp.ErrorCallback?,
                                      option: GameSelector.SelectGameOption) {
        // The keyword is put into the name query by buildUrl's format string.
        val url = ApiUrls.buildUrl("/api/v2/games?name=%s", keyword)
        val request = GameListRequest(url)
        if (option.liveGame) {
            request.putParam("live", true)
        }
        // A source of 0 means unset, and no src param is sent.
        if (option.source != 0) {
            request.putParam("src", option.source)
        }
        if (option.isOnlyMain) {
            request.putParam("only_main", true)
        }
        if (option.isHideMobileGame){
            request.putParam("game_type", "pc")
        }
        if (option.gameTag.isNotEmpty()){
            request.putParam("tag", option.gameTag)
        }
        if (option.excludeTag.isNotEmpty()){
            request.putParam("not_tag", option.excludeTag)
        }
        request.setSuccessCallback {
            // Searches with no results are not recorded; remove then addFirst moves a repeated
            // keyword to the front, e.g. searching "a", "b", "a" leaves [a, b].
            if (it.isNotEmpty()) {
                searchHistory.remove(keyword)
                searchHistory.addFirst(keyword)
            }
            callback?.onSuccess(it)
        }.setErrorCallback { code, msg ->
            Logger.warn(tag, "Fail to get game list: $code $msg")
            errorCallback?.onError(code, msg)
        }.send()
    }

    /**
     * Returns a copy, so changes by the caller do not touch the history.
     */
    override fun getSelectedGames(): MutableList<String> = ArrayList(searchHistory)


    override fun showSelectGameDialog(activity: Activity, listener: GameSelector.OnGameConfirmListener?, config: GameSelector.SelectGameDialogConfig?) {
        SelectGameSimpleDialog(activity).let { dialog ->
            config?.let {
                dialog.config = it
            }
            dialog.confirmListener = listener
            // Only the latest simple dialog is remembered; an earlier one is not dismissed here.
            selectGameDialog = dialog
            dialog.show()
        }
    }

    override fun dismissSelectGameDialog() {
        selectGameDialog?.dismiss()
        selectGameDialog = null
        searchHistory.clear()
    }

    /**
     * This dialog is not stored, so dismissSelectGameDialog does not close it or clear history on
     * its behalf.
     */
    override fun showSingleGameDialog(activity: Activity, listener: GameSelector.OnGameConfirmListener?, option: GameSelector.SelectGameOption?) {
        SelectGameDialog(activity).let { dialog ->
            option?.let {
                dialog.setConfig(it)
            }
            dialog.setConfirmListener(listener)
            dialog.show()
        }
    }
}

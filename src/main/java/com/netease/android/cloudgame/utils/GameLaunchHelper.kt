package com.netease.android.cloudgame.utils

import android.app.Activity
import android.net.Uri
import app.report.ReportServiceHolder
import logging.Logger

/**
 * What a game session starts from: the stream's default size is the screen's, in landscape; each
 * launch of a game (a play screen opened for it, or the web runner loading its page) is reported.
 */
object GameLaunchHelper {
    fun getDefaultWidth(): Int = ScreenUtils.getRealSize().let { maxOf(it.x, it.y) }

    fun getDefaultHeight(): Int = ScreenUtils.getRealSize().let { minOf(it.x, it.y) }

    fun onGameLaunched(activity: Activity, gameCode: String?) {
        if (gameCode.isNullOrEmpty()) return
        Logger.info("GameLaunchHelper", "launched $gameCode in ${activity.javaClass.simpleName}")
        ReportServiceHolder.getService().report("game_launch", mapOf("game_code" to gameCode))
    }

    /** A web runner page names its game in the "gameCode" (or "game_code") query parameter. */
    fun handleUrl(activity: Activity, url: String?) {
        if (url.isNullOrEmpty()) return
        val uri = Uri.parse(url)
        if (uri.isOpaque) return
        onGameLaunched(activity, uri.getQueryParameter("gameCode") ?: uri.getQueryParameter("game_code"))
    }
}

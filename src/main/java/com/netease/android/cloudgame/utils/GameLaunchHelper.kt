package com.netease.android.cloudgame.utils

/** What a game session starts from: the stream's default size is the screen's, in landscape. */
object GameLaunchHelper {
    fun getDefaultWidth(): Int = ScreenUtils.getRealSize().let { maxOf(it.x, it.y) }

    fun getDefaultHeight(): Int = ScreenUtils.getRealSize().let { minOf(it.x, it.y) }
}

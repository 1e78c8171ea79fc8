/*
 * Picks the resolution a game session is locked to. PC games get a fixed 1280x720, games on the
 * pass list (or all games when the setting is "*") keep the device's long and short sides, and the
 * rest are scaled to 720 high at the device aspect ratio.
 */
package com.netease.android.cloudgame.gaming.core

import android.graphics.Point
import com.netease.android.cloudgame.utils.maxPointValue
import com.netease.android.cloudgame.utils.minPointValue
import logging.Logger
import app.device.CustomizeSettings

internal object GameResolutionUtil {
    /**
     * The list is split on both ASCII and full-width commas and parsed only once. The "*" check
     * below re-reads the setting on every call.
     */
    private val passGameCodeList by lazy { getResolutionPassing().split(',', '，') }

    private fun getResolutionPassing(): String {
        return CustomizeSettings.getStringOrDefault("wm_bugfix", "apk_resolution_passing", "")
    }

    fun lockResolution(gameCode: String, gameType: String, point: Point): Point {
        val physicalPair = when {
            gameType == "pc" -> Point(1280, 720)
            getResolutionPassing().trim() == "*" || passGameCodeList.contains(gameCode) -> Point(point.maxPointValue(), point.minPointValue())
            else -> {
                val height = 720
                // Integer maths: a 2400x1080 point gives 720 * 2400 / 1080 = 1600, so 1600x720.
                val width = height * point.maxPointValue() / point.minPointValue()
                Point(width, height)
            }
        }
        Logger.info("GameResolution", "lock resolution $physicalPair, gameCode $gameCode, gameType $gameType")
        return physicalPair
    }
}

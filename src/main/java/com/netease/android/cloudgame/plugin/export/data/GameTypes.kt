package com.netease.android.cloudgame.plugin.export.data

import com.netease.android.cloudgame.plugin.export.ConstantsGame

/** Rules on kinds of games that the start flow asks. */
object GameTypes {
    /** The high (ultimate) version of a game. */
    @JvmStatic
    fun isHighVersion(gameInfo: GameInfo?): Boolean = gameInfo?.isUltimate() == true

    /** Cloud PCs are tested against their own machine, so the speed test needs the game code. */
    @JvmStatic
    fun isGameCodeRequired(gameInfo: GameInfo?): Boolean = ConstantsGame.CloudPc.isCloudPc(gameInfo?.gameCode)
}

package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import com.netease.android.cloudgame.api.game.model.StartGameVipGuideInfo
import com.netease.android.cloudgame.commonui.dialog.CommonAlertDialog
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp

/**
 * Offers the ultimate version of a game before it starts. Playing it hands the ultimate game's
 * code to the play listener; going on with this game hands this game's code; closing ends there.
 */
class ExchangeUltimateGameDialog(
    activity: Activity,
    private val gameInfo: GameInfo,
    private val guideInfo: StartGameVipGuideInfo,
    private val remainResp: TrialGameRemainResp?
) : CommonAlertDialog(activity) {
    private var playGameListener: ((String) -> Unit)? = null
    private var closeListener: (() -> Unit)? = null

    init {
        setTitle(guideInfo.title ?: "畅玩至尊版")
        setMessage(guideInfo.content ?: "《${gameInfo.name.orEmpty()}》有至尊版，画质更好")
        val ultimateCode = guideInfo.ultimateGameCode
        if (ultimateCode.isNullOrEmpty()) {
            setPositiveButton("开始游戏") { playGameListener?.invoke(gameInfo.gameCode.orEmpty()) }
            setNegativeButton("关闭") { closeListener?.invoke() }
        } else {
            setPositiveButton("玩至尊版") { playGameListener?.invoke(ultimateCode) }
            setNegativeButton("继续当前游戏") { playGameListener?.invoke(gameInfo.gameCode.orEmpty()) }
        }
    }

    fun setOnPlayGameListener(listener: (String) -> Unit) {
        playGameListener = listener
    }

    fun setOnCloseListener(listener: () -> Unit) {
        closeListener = listener
    }
}

/*
 * Shows the game-config tips dialog for the current game code and builds it once per process. Tips
 * come from the activity's FrameTipsViewModel on every call but are used only when the dialog is
 * built. The dialog is closable when any action is "close". Cancelling or closing ends the
 * process, and any exception is logged and ends it too.
 */
package com.netease.android.cloudgame.gaming.core.launcher

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import com.netease.android.cloudgame.gaming.view.dialog.GameConfigTipsDialog
import com.netease.android.cloudgame.gaming.viewmodel.FrameTipsViewModel
import logging.Logger

suspend fun StartGameProcess.showUltimateGameLimitDialog(activity: ComponentActivity) {
    try {
        val viewModel: FrameTipsViewModel by activity.viewModels()
        val tipsCodePair = viewModel.getTips(gameCode ?: "")
        if (configTipsDialog == null) {
            configTipsDialog = GameConfigTipsDialog(
                activity,
                gameInfo?.gameType,
                tipsCodePair,
                tipsCodePair.actions?.any { it.action == "close" } ?: false
            )
        }

        configTipsDialog?.let {
            it.dismiss()
            it.setOnCancelListener { dialog ->
                finishProcess()
            }
            it.listener = GameTipsListener(activity, this)
            it.show()
        }
    } catch (e: Throwable) {
        Logger.error(tag, e)
        finishProcess()
    }
}

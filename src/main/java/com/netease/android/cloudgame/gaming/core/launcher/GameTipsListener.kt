/*
 * Handles the buttons of the game-config tips dialog. Closing ends the StartGameProcess, and
 * paying opens a web pay page formatted with paytype mobile and tab better. Playing starts the
 * action's game through the launcher found by ServiceLocator. Each callback first runs the
 * interface's default handling.
 */
package com.netease.android.cloudgame.gaming.core.launcher

import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import app.contract.GameLauncher
import app.res2.ServiceLocator
import com.netease.android.cloudgame.gaming.view.dialog.GameConfigTipsDialog
import com.netease.android.cloudgame.plugin.export.data.TipsAction
import com.netease.android.cloudgame.utils.WebViewLauncher

class GameTipsListener(
    private val activity: ComponentActivity,
    private val process: StartGameProcess
) : GameConfigTipsDialog.ActionListener {

    override fun onClose() {
        super.onClose()
        process.finishProcess()
    }

    override fun onPay(action: TipsAction) {
        super.onPay(action)
        WebViewLauncher.openFormattedUrl(
            activity,
            "#/pay?paytype=%s&tab=%s",
            "mobile",
            "better"
        )
    }

    override fun onPlay(action: TipsAction) {
        super.onPlay(action)
        // Throws unless the activity is an AppCompatActivity and the action carries an openAction.
        ServiceLocator.get(GameLauncher::class.java).startGame(activity as AppCompatActivity, action.openAction!!, "ultimate_dialog")
    }
}

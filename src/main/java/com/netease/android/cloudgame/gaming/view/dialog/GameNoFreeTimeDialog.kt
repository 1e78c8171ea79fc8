package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import com.netease.android.cloudgame.commonui.dialog.CommonAlertDialog
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.utils.WebViewLauncher

/**
 * Tells the user the free time for a game is used up, with the way to the pay page of its kind
 * (PC or mobile).
 */
class GameNoFreeTimeDialog(gameInfo: GameInfo, activity: Activity) : CommonAlertDialog(activity) {
    init {
        setTitle("免费时长已用完")
        setMessage("《${gameInfo.name.orEmpty()}》的免费时长已用完，充值后可继续游玩")
        setPositiveButton("去充值") {
            val payType = if (gameInfo.gameType == "pc") "pc" else "mobile"
            WebViewLauncher.openFormattedUrl(activity, "#/pay?paytype=%s", payType)
        }
        setNegativeButton("取消", null)
    }
}

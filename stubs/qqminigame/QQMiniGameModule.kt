// Stand-in for the QQ mini game host module (the engine that runs QQ mini games): there is no
// engine here, so mini games are never active (the app offers its upgrade instead) and opening a
// game (from the app's screens or a "qq-game" ticket) only tells the user that mini games are not
// available.
package qqminigame

import android.app.Activity
import app.callback.BackPressListener
import app.callback.ChatCallback
import app.res2.PluginBase
import app.toast.ToastUtils
import qqgame.QQGameService

class QQMiniGameModule : PluginBase(), ChatCallback, BackPressListener, QQGameService {

    override fun install() {}

    override fun uninstall() {}

    /** Whether the mini game engine is there to take the user's games; never, here. */
    override fun isBackHandled(): Boolean = false

    override fun showDialog(activity: Activity, groupId: String?) {
        ToastUtils.showToastText("QQ小游戏暂不可用")
    }

    override fun startQQGame(activity: Activity, qqGameInfo: String?) {
        ToastUtils.showToastText("QQ小游戏暂不可用")
    }

    /** No mini game ever runs here, so there is none to end. */
    override fun stopQQGame() {}

    override fun refresh() {}

    override fun dismiss() {}
}

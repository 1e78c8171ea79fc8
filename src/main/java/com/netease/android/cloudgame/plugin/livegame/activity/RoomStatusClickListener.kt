/*
 * Click handler that opens the room's game at once when the stored account flags mark the user as
 * adult and real-name verified. Otherwise it asks the room API to check the game's limit first and
 * branches on the reply.
 */
package com.netease.android.cloudgame.plugin.livegame.activity

import android.view.View
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import app.contract.UserInfoService
import app.res2.ServiceLocator
import app.network.log.LiveGameRoomApi

class RoomStatusClickListener(private val room: GetRoomResp, private val activity: LiveRoomActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        if (ServiceLocator.get(UserInfoService::class.java).getBoolean(AccountKey.IS_ADULT, false)
            && ServiceLocator.get(UserInfoService::class.java).getBoolean(AccountKey.HAS_REALNAME, false)) {
            activity.openGame()
        } else {
            // A null gameCode is sent as an empty string.
            ServiceLocator.getService("livegame", LiveGameRoomApi::class.java).checkGameLimit(room.gameCode ?: "",
                { c(activity, room, it) },
                {i, s ->
                    d(activity, i, s)
                })
        }
    }
    /**
     * Success callback: true goes through a real-name check whose follow-up action opens the game,
     * false opens it directly.
     */
    private fun c(activity: LiveRoomActivity, room: GetRoomResp, canPlay: Boolean) {
        if (canPlay) {
            activity.checkRealName(IAccountService.RealNameScene.SCENE_OPEN_GAME, room.gameCode, LiveControlClickAction(activity))
        } else {
            activity.openGame()
        }
    }

    /**
     * Failure callback: the message is passed to showLimitToast with a fixed key.
     */
    private fun d(activity: LiveRoomActivity, code: Int, msg: String?) {
        activity.showLimitToast(msg, "room_open_game_underage_toast")
    }
}

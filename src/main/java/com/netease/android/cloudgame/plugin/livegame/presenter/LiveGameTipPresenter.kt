package com.netease.android.cloudgame.plugin.livegame.presenter

import android.app.Activity
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomControlKick
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudpc.R
import app.contract.PresenterProvider
import app.res2.ServiceLocator
import logging.Logger

/**
 * The room's tips on a screen that covers the room screen (the full-screen view): while attached,
 * a control taken back in the current room is told on that screen, as the room screen tells it.
 */
class LiveGameTipPresenter {
    private val tag = "LiveGameTipPresenter"
    private var activity: Activity? = null

    fun attach(activity: Activity) {
        this.activity = activity
        EventBuses.globalBus.register(this)
    }

    fun detach() {
        EventBuses.globalBus.unregister(this)
        activity = null
    }

    @Subscribe("live_room_control_kick")
    fun on(kick: ResponseLiveRoomControlKick) {
        val roomId = ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()?.roomId
        Logger.i(tag, "ResponseLiveRoomControlKick ${kick.roomId}=$roomId")
        val activity = activity ?: return
        if (equalsNonEmpty(roomId, kick.roomId)) {
            DialogHelper.createNoticeDialog(activity, R.string.livegame_control_kicked, R.string.livegame_confirm).show()
        }
    }
}

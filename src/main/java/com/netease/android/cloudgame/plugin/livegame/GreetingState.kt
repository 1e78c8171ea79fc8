/*
 * Keeps the pinned greeting (room id and text) last recorded for the current room so callers can
 * tell whether a room response carries a different greeting. update stores a response, and
 * isGreetingChanged compares against it. All state is cleared on page hide, unregister, the
 * live_room_leaved event and any status change that matches the presenter config. onRegister
 * attaches it to the room's status listeners, account callbacks and the global bus.
 */
package com.netease.android.cloudgame.plugin.livegame

import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import app.contract.PageCallback
import app.contract.RoomStatusListener
import app.contract.PresenterProvider
import app.res2.ServiceLocator
import app.res2.PluginBase.BaseApi
import app.contract.UserInfoService
import com.netease.android.cloudgame.event.EventBuses
import model.LiveRoomLeavedEvent

/**
 * 当前房间的打招呼状态
 */
class GreetingState : BaseApi, RoomStatusListener, PageCallback {
    // 打招呼置顶
    private var active = false

    // 置顶的房间id
    private var roomId : String? = null

    // 置顶的打招呼文案
    private var greetText: String? = null

    /**
     * All three fields are cleared together, so after a reset isGreetingChanged reports a change
     * for any response.
     */
    private fun reset() {
        roomId = null
        greetText = null
        active = false
    }

    override fun onRegister() {
        LiveGamePlugin.getPlugin().getPresenterConfig().addStatusListener(this)
        ServiceLocator.get(UserInfoService::class.java).registerAccountCallback(this, true)
        EventBuses.globalBus.register(this)
    }

    override fun onPageHide() {
        reset()
    }

    override fun onUnregister() {
        LiveGamePlugin.getPlugin().getPresenterConfig().removeStatusListener(this)
        ServiceLocator.get(UserInfoService::class.java).removeLoginListener(this)
        EventBuses.globalBus.unregister(this)
        reset()
    }

    /**
     * Once this runs, isGreetingChanged returns false for a response with the same room id and
     * text, as long as pinning stays on.
     */
    fun update(resp: GetRoomResp) {
        active = true
        roomId = resp.roomId
        greetText = resp.greetText
    }

    /**
     * When pinning is off in the response, state is cleared first, so the result is always true.
     * When pinning is on and a different non-empty room was stored, the switch also clears state.
     * Example: stored room A with text t, then response A/t gives false and response A/u gives
     * true.
     */
    fun isGreetingChanged(resp: GetRoomResp) : Boolean {
        if (resp.greetingTopSetting) {
            // 切换房间
            if (!roomId.isNullOrEmpty() && roomId != resp.roomId) {
                reset()
            }
        } else {
            reset()
        }
        return !active || resp.roomId != roomId || resp.greetText != greetText
    }

    override fun onRoomStatusChanged(now: LiveRoomStatus, old: LiveRoomStatus) {
        // A report with equal old and new status changes nothing.
        if (now == old) {
            return
        }
        if (ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().matchesStatus(now)) {
            reset()
        }
    }

    @Subscribe("live_room_leaved")
    fun on(e: LiveRoomLeavedEvent) {
        reset()
    }
}

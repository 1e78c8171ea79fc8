/*
 * Shows or hides a protect layer in the live room view, depending on whether the current account
 * is the user last marked for dangerous control. onAttach sets up the layer for the host or guest
 * layout, registers on the global event bus and fetches room info to apply the starting state.
 * After that, the two bus handlers update the layer for events of the current room only. In the
 * host view every show or hide also posts a BooleanValue with the new state. onDetach unregisters
 * from the bus, so events are handled only between attach and detach.
 */
package com.netease.android.cloudgame.plugin.livegame.presenter

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.netease.android.cloudgame.api.push.data.ResponseLiveAllowDangerousControl
import com.netease.android.cloudgame.api.push.data.ResponseLiveDangerousController
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.device.CustomizeSettingsConfig
import app.contract.PresenterProvider
import app.contract.RoomApi
import app.contract.UserInfoService
import app.gameevent.BooleanValue
import app.gameevent.SendBackEvent
import logging.Logger
import app.res2.ServiceLocator
import app.toast.ToastUtils

class LiveGameHostProtectPresenter(lifecycleOwner: LifecycleOwner, private val isHostView: Boolean, private val protectLayer: View) :
    AbstractViewPresenter(lifecycleOwner, protectLayer) {

    private val TAG = "LiveGameHostProtectPresenter"
    private val roomState: RoomApi =
        ServiceLocator.get(PresenterProvider::class.java).presenterConfig

    private fun updateProtectLayer(dangerousUserId: String?) {
        Logger.info(TAG, "checkShowProtectLayer, dangerousUserId $dangerousUserId")
        val userService = ServiceLocator.get(UserInfoService::class.java)
        // The layer is shown only when the account matches, the room state is not muted and the
        // user is in the room; any other combination hides it.
        if (userService.getAccountName().equalsNonEmpty(dangerousUserId)
            && !roomState.isMuted()
            && roomState.isInRoom()) {
            protectLayer.visibility = View.VISIBLE
            if (isHostView) {
                EventBuses.globalBus.post(BooleanValue(true))
            }
        } else {
            protectLayer.visibility = View.GONE
            if (isHostView) {
                EventBuses.globalBus.post(BooleanValue(false))
            }
        }
    }

    override fun onAttach() {
        super.onAttach()

        val protectRatioW = CustomizeSettingsConfig
            .getFloat("liveroom", "account_protect_width", 0f)
        val protectRatioH = CustomizeSettingsConfig
            .getFloat("liveroom", "account_protect_height", 0f)
        Logger.info(TAG, "protectWHRatio $protectRatioW, $protectRatioH")
        // Both ratios are cleared right after they are read, so a later attach reads the default
        // 0f unless the values are stored again.
        CustomizeSettingsConfig.clearValue("liveroom", "account_protect_width");
        CustomizeSettingsConfig.clearValue("liveroom", "account_protect_height");
        // In the guest view the logo takes the two ratios as percent width and height within its
        // constraints and the guest tip is shown. The host view gets the host tip and a button
        // that posts SendBackEvent.
        if (!isHostView) {
            val logoView = protectLayer.findViewById<View>(LiveGameResIds.ID_PROTECT_LOGO)!!
            val logoViewLay = logoView.layoutParams as ConstraintLayout.LayoutParams
            logoViewLay.matchConstraintPercentWidth = protectRatioW
            logoViewLay.matchConstraintPercentHeight = protectRatioH
            logoView.layoutParams = logoViewLay
            protectLayer.findViewById<TextView>(LiveGameResIds.ID_PROTECT_TIP)!!.text =
                getString(LiveGameStrings.STRING_PROTECT_TIP_GUEST)
        } else {
            protectLayer.findViewById<TextView>(LiveGameResIds.ID_PROTECT_TIP)!!.text =
                getString(LiveGameStrings.STRING_PROTECT_TIP_HOST)
            protectLayer.findViewById<View>(LiveGameResIds.ID_PROTECT_BUTTON)!!.setDebouncedClickListener {
                EventBuses.globalBus.post(SendBackEvent())
            }
        }
        // Registration comes after the views are set up, and onDetach undoes it.
        EventBuses.globalBus.register(this)
        // The starting state is applied only when the room reports hostProtection; otherwise the
        // layer keeps its current visibility.
        roomState.fetchRoomInfo { resp ->
            if (resp.hostProtection) {
                updateProtectLayer(resp.lastDangerousUser)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        EventBuses.globalBus.unregister(this)
    }

    @Subscribe("dangerous_controller")
    fun on(controller: ResponseLiveDangerousController) {
        //危险操作提示
        Logger.info(TAG, "dangerous controller, roomId ${controller.roomId}, userId ${controller.userId}")
        // Events for other rooms are ignored, matched against the room id held by roomState.
        if (controller.roomId.equalsNonEmpty(roomState.getRoomId())) {
            updateProtectLayer(controller.userId)
        }
    }

    @Subscribe("allow_dangerous_controller")
    fun on(control: ResponseLiveAllowDangerousControl) {
        //直播间请求权限开启通知
        Logger.info(TAG, "allow dangerous control, roomId ${control.roomId}")
        if (control.roomId.equalsNonEmpty(roomState.getRoomId())) {
            // Like updateProtectLayer, this hides the layer and posts BooleanValue(false) in the
            // host view.
            protectLayer.visibility = View.GONE
            if (isHostView) {
                EventBuses.globalBus.post(BooleanValue(false))
            }
            // The toast appears only under the same room conditions that gate showing the layer:
            // in the room and not muted.
            if (roomState.isInRoom() && !roomState.isMuted()) {
                ToastUtils.showToastRes(LiveGameStrings.STRING_DANGEROUS_CONTROL_ALLOWED)
            }
        }
    }
}

/*
 * Acts as the live game plugin entry point. install registers the plugin's services in the service
 * locator, subscribes to the global bus and account callbacks, and fetches the live room notice
 * settings, and uninstall undoes this. A single lazily created LiveRoom acts as the RoomApi
 * presenter config, and other services reach it through getPlugin. Pushes about the current room
 * or device are compared with the local room id, and a LiveRoomLeavedEvent is posted when they
 * disagree, which GreetingState reacts to.
 */
package com.netease.android.cloudgame.plugin.livegame

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService
import com.netease.android.cloudgame.api.push.data.ResponseLiveCurrentLiveDevice
import com.netease.android.cloudgame.api.push.data.ResponseLiveCurrentLiveRoom
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.livegame.db.ControlRequestTable
import database.DataBaseRegistry
import com.netease.android.cloudgame.plugin.livegame.presenter.LiveGameHostProtectPresenter
import com.netease.android.cloudgame.plugin.livegame.widget.LiveEntranceUtils
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.VersionUtils
import logging.Logger
import app.res2.PluginBase
import app.res2.ServiceLocator
import app.contract.Overlay
import app.contract.RoomApi
import app.contract.PresenterProvider
import app.contract.PageCallback
import app.contract.UserInfoService
import app.contract.VideoCallController
import app.contract.AccountApi
import model.LiveRoomLeavedEvent
import app.device.CustomizeSettingsConfig
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import app.livegame.LiveRoomApi
import liveimpl.LiveGameRoomApiImpl

class LiveGamePlugin : PluginBase(), PresenterProvider, PageCallback {

    private val tag = "PluginLiveGame"

    /**
     * Created on first use by getPresenterConfig. onPageHide exits and resets it but keeps the
     * instance.
     */
    private var room : LiveRoom? = null

    private val stateHolder = StateHolder()

    /**
     * The presenter view is always the landscape selector view.
     */
    override fun createPresenterView(context: Context): Overlay? {
        return createSelectorView(context, true)
    }

    override fun createSelectorView(context: Context, isLandscape: Boolean): Overlay? {
        return LiveEntranceUtils.findEntrance(context, isLandscape)
    }

    override fun createPresenter(
        lifecycleOwner: LifecycleOwner,
        isPortrait: Boolean,
        view: View
    ): AbstractViewPresenter {
        return LiveGameHostProtectPresenter(lifecycleOwner, isPortrait, view)
    }

    override fun onPageShow() {
        super.onPageShow()
        getPresenterConfig().reportError(0, "page_show", null)
    }

    override fun onPageHide() {
        // Exits before resetting. Both calls are skipped when no room has been created yet.
        room?.exitRoom()
        room?.resetState()
    }


    /**
     * Some instances are registered under several keys (LiveGameRoomApiImpl also as LiveRoomApi,
     * LiveGameService also as ILiveGameService, LiveInviteService also as AccountApi), so a lookup
     * by any of those keys returns the same object and shares its state.
     */
    override fun install() {
        val liveGameService = LiveGameService()
        val controlRequestTable = ControlRequestTable()
        val liveInviteService = LiveInviteService()
        val liveGameRoomApiImpl = LiveGameRoomApiImpl()
        // 数据表
        registerService(ControlRequestTable::class.java, controlRequestTable)
        registerService(LiveRoomApi::class.java, liveGameRoomApiImpl)
        registerService(LiveGameRoomApiImpl::class.java, liveGameRoomApiImpl)
        registerService(ILiveGameService::class.java, liveGameService)
        registerService(LiveGameService::class.java, liveGameService)
        registerService(LiveInviteService::class.java, liveInviteService)
        registerService(AccountApi::class.java, liveInviteService)
        registerService(GreetingState::class.java, GreetingState())
        registerService(VoteService::class.java, VoteService())
        registerService(LiveGamePushService::class.java, LiveGamePushService())
        registerService(LiveGameConfigService::class.java, LiveGameConfigService())

        EventBuses.globalBus.register(this)
        // The control request table is also registered with the database registry under "cache".
        // VoteService reads vote status through it.
        DataBaseRegistry.register("cache", controlRequestTable)

        ServiceLocator.get(UserInfoService::class.java).registerAccountCallback(this, true)
        CustomizeSettingsConfig.fetchAndStore("liveroom", "liveroom_v2_notice")
    }

    override fun uninstall() {
        // The video call controller is released before cleanService drops the registered services.
        ServiceLocator.get(VideoCallController::class.java).release()
        cleanService()
        EventBuses.globalBus.unregister(this)
        ServiceLocator.get(UserInfoService::class.java).removeLoginListener(this)
    }

    @Subscribe("current_live_room")
    fun on(room: ResponseLiveCurrentLiveRoom) {
        Logger.d(tag, "current live room:${room.getRoomId()}=${getPresenterConfig().getRoomId()}" )
        // Only a non-empty local room id that does not match the pushed one triggers the leave
        // event. For example, local r1 with pushed r2 posts it, while an empty local id never
        // does. User info is requested again in every case.
        if (!TextUtils.isEmpty(getPresenterConfig().getRoomId()) && !getPresenterConfig().getRoomId().equalsNonEmpty(room.getRoomId())) {
            Logger.d(tag, "room changed, maybe changed by other client, exit current")
            EventBuses.globalBus.post(LiveRoomLeavedEvent())
        }
        ServiceLocator.get(UserInfoService::class.java).getMyUserInfo(null, null)
    }

    @Subscribe("current_live_device")
    fun on(device: ResponseLiveCurrentLiveDevice) {
        CGApp.run {
            Logger.d(tag, "current live device," +
                    "${device.getRoomId()}=${getPresenterConfig().getRoomId()}, ${device.getDeviceId()}=${DevicesUtils.getDeviceId(getApplication())}")
            // Only pushes for the local room are checked. A negative pushed platform skips the
            // platform check, and an empty pushed device id skips the device check. Either
            // mismatch posts the leave event.
            if (getPresenterConfig().getRoomId().equalsNonEmpty(device.getRoomId())) {
                val diffPlatform = device.getPlatform() >= 0 && device.getPlatform() != VersionUtils.getPlatform(getApplication())
                val diffDevice = !device.getDeviceId().isNullOrEmpty() && device.getDeviceId() != DevicesUtils.getDeviceId(getApplication())
                Logger.d(tag, "different platform:$diffPlatform, different device:$diffDevice")
                if (diffPlatform || diffDevice) {
                    Logger.d(tag, "device changed, maybe changed by other client, exit current")
                    EventBuses.globalBus.post(LiveRoomLeavedEvent())
                }
            }
        }
    }

    /**
     * Creates the LiveRoom on the first call and returns that same instance afterwards. Every
     * service's status listener registration goes through here.
     */
    override fun getPresenterConfig(): RoomApi {
        if (room == null) {
            room = LiveRoom()
        }
        return room!!
    }

    fun getStateHolder() : StateHolder {
        return stateHolder
    }

    fun getLiveRoom() : LiveRoom {
        // The cast holds because getPresenterConfig only ever stores a LiveRoom.
        return getPresenterConfig() as LiveRoom
    }

    companion object Holder {

        @Volatile
        private var instance: LiveGamePlugin? = null

        fun getPlugin(): LiveGamePlugin {
            // Returns the instance set in init, and falls back to the service locator when no
            // plugin has been constructed yet.
            return instance ?: ServiceLocator.get(LiveGamePlugin::class.java)
        }
    }

    init {
        // Each construction overwrites the instance, so the most recently created plugin is the
        // one returned.
        instance = this
    }
}

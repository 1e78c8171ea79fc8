/*
 * Acts as the gaming plugin's entry point and the app's GameLauncher. On install it creates the
 * status, gaming, welfare, network, UI, config and queue-float-window services, registers them
 * with the service locator, subscribes to account changes and requests remote settings groups.
 * Every game start first passes a cool-down check, then replaces the current StartGameProcess,
 * which gets this plugin as its ActionFilter so registered listeners can intercept its actions.
 * Login and logout reload or clear the service references kept from install. HTTP helpers call the
 * games-playing and hang-up endpoints and route results through small notify and log helpers to
 * the caller's callbacks.
 */
package com.netease.android.cloudgame.gaming

import android.app.Activity
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import app.activityresult.ApplicationHolder
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.gaming.core.CGRtcConfig
import com.netease.android.cloudgame.gaming.core.GameQueueUtil
import com.netease.android.cloudgame.gaming.core.GameQuitUtil
import com.netease.android.cloudgame.gaming.core.RunningContexts
import com.netease.android.cloudgame.gaming.core.launcher.StartGameLauncher
import com.netease.android.cloudgame.gaming.core.launcher.StartGameProcess
import com.netease.android.cloudgame.gaming.service.GameConfigService
import com.netease.android.cloudgame.gaming.service.GameNetworkService
import com.netease.android.cloudgame.gaming.service.GameUiService
import com.netease.android.cloudgame.gaming.service.GamingService
import com.netease.android.cloudgame.gaming.service.GamingStatusService
import com.netease.android.cloudgame.gaming.service.GamingWelfareService
import com.netease.android.cloudgame.gaming.service.QueueFloatWindowService
import com.netease.android.cloudgame.plugin.export.data.GamePlayingItem
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import com.netease.android.cloudgame.plugin.export.data.AuthTicket
import com.netease.android.cloudgame.plugin.export.data.ChatSettings
import com.netease.android.cloudgame.plugin.export.data.HangUpQuitResp
import com.netease.android.cloudgame.plugin.export.data.TicketResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import com.netease.android.cloudgame.utils.VersionUtils
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.nullToEmpty
import contract.AccountListener
import app.contract.GameDetailNavigator
import app.contract.GameLauncher
import app.contract.UserInfoService
import app.device.CustomizeSettings
import app.device.CustomizeSettingsConfig
import app.gameview.RtcEngine
import app.ids.StringIds
import logging.Logger
import org.json.JSONObject
import app.res2.PluginBase
import app.res2.ServiceLocator
import app.report.ReportServiceHolder
import app.resources.ResourceIdsPrimary
import app.plugin.spi.ContextPluginComponent
import app.plugin.spi.LivePluginComponent
import app.plugin.spi.MenuPluginComponent
import app.plugin.spi.PluginComponent
import app.toast.ToastUtils
import java.util.Collections
import java.util.LinkedList

/**
 * Serves as the plugin lifecycle object, the launcher other modules call, and the ActionFilter
 * handed to each StartGameProcess it starts.
 */
class GamingPlugin : PluginBase(),
    GameLauncher, AccountListener, StartGameProcess.ActionFilter {

    /**
     * Also read by the log helpers at the bottom through their GamingPlugin parameter.
     */
    private val TAG = "PluginGaming"
    /**
     * Checked in insertion order by intercept, where the first listener returning true wins.
     * addGameEventListener keeps duplicates out, and onLogout empties the list.
     */
    private val listeners = LinkedList<GameLauncher.GameEventListener>()

    /**
     * Read once at construction, so later changes to the setting are not seen. An unset value
     * falls back to 3 seconds, giving 3 × 1000 = 3000 ms.
     */
    private val gameBusyIntervalMs = CustomizeSettings.getIntOrDefault("client_gaming_config", "cool_down_secs", 3 ) * 1000L

    // 服务繁忙的结束之间
    private var gameBusyEndTimeMs: Long = 0
    /**
     * Only one start process is kept. Each new start destroys the previous one, and getGameRect
     * reads speed-test results from whichever is current.
     */
    private var startGameProcess: StartGameProcess? = null
    /**
     * These references are filled in install and stay null until it runs, so the login, logout and
     * uninstall hooks reach them through safe calls.
     */
    private var session: GamingStatusService? = null
    private var gameStateService: GameNetworkService? = null
    private var queueFloatWindowService: QueueFloatWindowService? = null
    private var gamingService: GamingService? = null

    companion object {

        /**
         * Volatile, so a write made in init on one thread is seen by getInstance on another.
         */
        @Volatile
        private var instance: GamingPlugin? = null

        /**
         * Returns the most recently constructed plugin, or looks one up in the service locator
         * when none has been built yet.
         */
        fun getInstance(): GamingPlugin {
            return instance ?: ServiceLocator.get(GamingPlugin::class.java)
        }
    }

    init {
        // Each construction overwrites the shared instance, so the latest object wins.
        instance = this
    }

    /**
     * A null or empty code is rejected silently, while a start inside the cool-down window shows a
     * toast. For example, markServerBusy at t=10000 with a 3000 ms interval makes any call before
     * 13000 return false.
     */
    private fun canStartGame(gameCode: String?): Boolean {
        if (gameCode.isNullOrEmpty()) {
            return false
        }
        // 在进入游戏间隔
        if (System.currentTimeMillis() < gameBusyEndTimeMs) {
            ToastUtils.showIconToastRes(ResourceIdsPrimary.request_too_often)
            return false
        }
        return true
    }

    /**
     * Each service is registered under every interface its callers look it up by. The status
     * service also joins the push service as a listener, and uninstall removes it again through
     * the stored session.
     */
    override fun install() {
        with(GamingStatusService()) {
            session = this
            registerService(LivePluginComponent::class.java, this)
            registerService(GamingStatusService::class.java, this)
            ServiceLocator.getService("push", IUIPushService::class.java).addListener(this)
        }
        with(GamingService()) {
            gamingService = this
            registerService(ContextPluginComponent::class.java, this)
            registerService(GamingService::class.java, this)
        }
        with(GamingWelfareService()) {
            registerService(GamingWelfareService::class.java, this)
        }

        with(GameNetworkService()) {
            gameStateService = this
            registerService(PluginComponent::class.java, this)
            registerService(GameNetworkService::class.java, this)
        }
        with(GameUiService()) {
            registerService(MenuPluginComponent::class.java, this)
        }
        with(GameConfigService()) {
            registerService(GameConfigService::class.java, this)
        }

        with(QueueFloatWindowService()) {
            queueFloatWindowService = this
            registerService(QueueFloatWindowService::class.java, this)
        }
        @Suppress("SpellCheckingInspection")
        ServiceLocator.get(UserInfoService::class.java).registerAccountCallback(this, true)
        // Requests these remote setting groups. Later reads such as search_popup texts and the
        // hang-up and PC-game keys come from them.
        CustomizeSettingsConfig.fetchMultiGroupKeys("PCgame_free_time", "game_free_time", "cloud_pc", "cloud_pc_x", "mobile_startgame",
            "pc_startgame", "cloud_pc_high", "search_popup", "hang_up_function_failure")

        CustomizeSettings.fetchGroupArray(
            "PCgame_onhook",
            "client_gaming_config",
            "network_tips",
            "line",
            "hang_up_setting",
            "gaming_input",
            "generic_config",
            "newer_free_vip",
            "wechat",
            "media_server"
        )
        CustomizeSettingsConfig.refreshAll()
        CustomizeSettings.loadGameToolOnce()
    }

    /**
     * Uses the stored session to detach from push. If install never ran, session is null and that
     * step is skipped.
     */
    override fun uninstall() {
        session?.let { ServiceLocator.getService("push", IUIPushService::class.java).removeListener(it) }
        cleanService()
        ServiceLocator.get(UserInfoService::class.java).removeLoginListener(this)
    }

    /**
     * The non-null assertion on gameCode holds because canStartGame rejects null. The order
     * matters: the old process is destroyed, the new one gets extras and is attached, and only
     * then is start given this plugin as the filter whose intercept consults the listeners.
     */
    override fun startGame(activity: AppCompatActivity, gameCode: String?, source: String?, extras: Map<String, Any>?) {
        if (!canStartGame(gameCode)) {
            return
        }

        startGameProcess?.destroy()
        startGameProcess = StartGameProcess(activity, gameCode!!, source)
        startGameProcess!!.putExtras(extras)
        startGameProcess!!.onAttach(activity)
        startGameProcess!!.start(this)
    }

    /**
     * Works the same as the overload above, except that the process is bound to the given
     * lifecycle owner while the activity is still passed to onAttach.
     */
    override fun startGame(owner: LifecycleOwner, activity: Activity, gameCode: String?, source: String?, extras: Map<String, Any>?) {
        if (!canStartGame(gameCode)) {
            return
        }

        startGameProcess?.destroy()
        startGameProcess = StartGameProcess(owner, gameCode!!, source)
        startGameProcess!!.putExtras(extras)
        startGameProcess!!.onAttach(activity)
        startGameProcess!!.start(this)
    }

    override fun launchGameWithInfo(activity: Activity, ticket: TicketResponse?, from: String?) {
        // A null ticket launches nothing and reports nothing.
        ticket ?: return
        StartGameLauncher.startGame(activity, ticket)

        // Reported only after the launch call. A missing game code is sent as an empty string, and
        // type is always 0 on this path.
        ReportServiceHolder.getService().user(
            "startgame", HashMap<String, Any>().apply {
                put("game_code", ticket.gameCode ?: "")
                put("from", from.nullToEmpty())
                put("type", 0)
            }
        )
    }

    override fun openGameDialog(activity: AppCompatActivity, ticket: AuthTicket) {
        GameQueueUtil.showQueueSuccessDialog(activity, ticket)
    }

    override fun addGameEventListener(listener: GameLauncher.GameEventListener) {
        // Keeps the listener list free of duplicates so no listener is asked twice in intercept.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun removeGameEventListener(listener: GameLauncher.GameEventListener) {
        listeners.remove(listener)
    }

    /**
     * Reloads the local RTC config, then fetches the game status. The view model is reset before
     * it is refreshed.
     */
    override fun onLogin(uid: String) {
        Logger.i(TAG, "accountLogin ${uid}")
        CGRtcConfig.getInstance().loadLocalConfig()
        session?.fetchGameStatus()
        val vm = gamingService?.getGamingViewModel()
        vm?.reset()
        vm?.refresh()
    }

    /**
     * Drops every game event listener, so callers must add theirs again after the next login. It
     * also destroys the running start process and clears per-user status and network quality data.
     */
    override fun onLogout() {
        startGameProcess?.destroy()
        listeners.clear()
        session?.clearAllStates()
        gameStateService?.clearUserQuality()
        gamingService?.getGamingViewModel()?.release()
    }

    /**
     * Returns null for an empty code or when no start process has been created yet.
     */
    override fun getGameRect(gameCode: String?): FloatArray? {
        if (gameCode.isNullOrEmpty()) {
            return null
        }
        Logger.i(TAG, "getRegionScores, process exist=${startGameProcess != null} ")
        return startGameProcess?.getSpeedTestResult(gameCode)
    }

    override fun onGameBack(activity: Activity) {
        // Skips activities the tracker no longer reports as alive. Otherwise the quit uses the
        // running context registered for this activity.
        if (!ActivityTracker.isAlive(activity)) {
            return
        }
        val context = RunningContexts.getRunningContext(activity)
        GameQuitUtil.quitWithRuntime(context, activity)
    }

    fun markServerBusy() {
        Logger.i(TAG, "mark server too busy, busy interval $gameBusyIntervalMs")
        // Opens the cool-down window checked by canStartGame. With the default interval, a call at
        // t=50000 blocks starts until t=53000.
        gameBusyEndTimeMs = System.currentTimeMillis() + gameBusyIntervalMs
    }

    override fun getGameExtras(): JSONObject {
        val json = JSONObject()
        // The RTC settings are applied before the engine writes its values, so the returned JSON
        // holds the applied configuration.
        CGRtcConfig.getInstance().applyRtcSettings()
        // 然后填充RTC配置
        RtcEngine.getInstance().fillJson(json)
        return json
    }

    // 判断是不是需要开启CompatCutout
    fun isCompatCutoutEnabled(): Boolean {
        // The switch defaults to 1, which means on when unset. The feature also needs the app
        // version to compare at or above the minimum, e.g. app 2.5.0 against minimum 2.4.0 passes.
        val compatCutoutSwitch = CustomizeSettings.getIntOrDefault("client_gaming_config", "compat_cutout_switch_v2", 1)
        val compatCutoutSwitchMinVersion = CustomizeSettings.getString("client_gaming_config", "compat_cutout_switch_min_version")
        Logger.i(TAG, "compat cutout switch:$compatCutoutSwitch, minVersion: $compatCutoutSwitchMinVersion")
        return compatCutoutSwitch == 1 && (VersionUtils.compareVersion(VersionUtils.getVersionName(), compatCutoutSwitchMinVersion)) >= 0
    }

    /**
     * Dispatches on the action's channel. finalGameCode from resolveValue is used only by the
     * dialog paths, while the direct start and the detail-page jumps use the original gameCode.
     */
    override fun openGameRoom(activity: AppCompatActivity, gameCode: String, gameOpenAction: ChatSettings, source: String?) {
        Logger.i(TAG, """start game width config action, gameCode = $gameCode, gameOpenAction = ${gameOpenAction.getChannel()}, skipDetailPage = ${gameOpenAction.isEnabled()}, openType = ${gameOpenAction.getRetryCount()}, openContent = ${gameOpenAction.getTitle()}, source = $source,gameOpenActionGameCode = ${gameOpenAction.getExtraInfo()}}""")
        val finalGameCode = ChatSettings.resolveValue(gameOpenAction.getChannel(), gameOpenAction.getExtraInfo(), gameCode)
        when (gameOpenAction.getChannel()) {
            ConstantsGame.PlayTarget.thisGame -> {
                // 对于预约游戏，需要给出提示
                if ((gameOpenAction.getSubtitle() == ConstantsGame.ReservationStatus.underReservation || gameOpenAction.getSubtitle() == ConstantsGame.ReservationStatus.reservationClosed) && gameOpenAction.isSelected()) {
                    ToastUtils.showToastRes(ResourceIdsPrimary.game_soon_to_be_open)
                } else {
                    // 直接拉起游戏
                    ServiceLocator.get(GameLauncher::class.java).startGame(activity, gameCode, source, null)
                }
            }
            ConstantsGame.PlayTarget.cloudMobile -> {
                // 手游
                if (gameOpenAction.isEnabled()) {
                    // 弹出dialog
                    val title = getResString(StringIds.hint_title)
                    // The dialog body is the remote search_popup/mobile_text value, or empty when
                    // that key is missing.
                    val content = CustomizeSettingsConfig.getRawValue("search_popup", "mobile_text").orEmpty()
                    val confirm = getResString(StringIds.play_at_once)
                    val cancel = getResString(StringIds.cancel)
                    // The dialog is made non-cancelable, so the user must use one of its buttons.
                    // Confirm runs onMobileGameClick.
                    DialogHelper.createDialog(activity, title, content, confirm, cancel,
                        { view ->  onMobileGameClick(activity, finalGameCode, source, gameCode, gameOpenAction, view) }, null)
                        .apply { setCancelable(false) }
                        .show()
                } else {
                    // On the mobile path the detail page gets a null source, while the PC path
                    // below passes source or an empty string.
                    ServiceLocator.get(GameDetailNavigator::class.java).jumpToGameDetail(activity, gameCode, ActivityExtra.GameDetailActivity.SceneValue.DEFAULT.name, null)
                }
            }
            ConstantsGame.PlayTarget.cloudPc -> {
                // pc
                if (gameOpenAction.isEnabled()) {
                    // 弹出dialog
                    val title = getResString(StringIds.hint_title)
                    // Takes the PC-specific popup text from the same remote group, empty when
                    // unset.
                    val content = CustomizeSettingsConfig.getRawValue("search_popup", "pc_text").orEmpty()
                    val confirm = getResString(StringIds.play_at_once)
                    val cancel = getResString(StringIds.cancel)
                    DialogHelper.createDialog(activity, title, content, confirm, cancel,
                        { view -> onPcGameClick(activity, finalGameCode, source, gameCode, gameOpenAction, view) }, null)
                        .apply { setCancelable(false) }
                        .show()
                } else {
                    ServiceLocator.get(GameDetailNavigator::class.java).jumpToGameDetail(activity, gameCode, ActivityExtra.GameDetailActivity.SceneValue.DEFAULT.name, source.orEmpty())
                }
            }
            else -> {
                // Covers every channel other than the three handled above.
                ToastUtils.showIconToast("游戏暂不支持在该设备上游玩")
            }
        }
    }

    @Suppress("HasPlatformType")
    private fun onPcGameClick(activity: AppCompatActivity, finalGameCode: String?, source: String?, gameCode: String?, gameOpenAction: ChatSettings, view: View) {
        ApplicationHolder.getReportService().userV2("pc_game_click", HashMap<String, Any>().apply {
            put("game_code", gameCode.orEmpty())
        })
        ServiceLocator.get(GameLauncher::class.java).startGame(
            activity, finalGameCode, source, HashMap<String, Any>().apply {
                put("open_type", gameOpenAction.getRetryCount())
                if (gameOpenAction.getTitle().isNullOrEmpty().not()) {
                    put("open_content", gameOpenAction.getTitle()!!)
                }
            }
        )
    }

    @Suppress("HasPlatformType")
    private fun onMobileGameClick(activity: AppCompatActivity, finalGameCode: String?, source: String?, gameCode: String?, gameOpenAction: ChatSettings, view: View) {
        ApplicationHolder.getReportService().userV2("mobile_game_click", HashMap<String, Any>().apply {
            put("game_code", gameCode.orEmpty())
        })
        ServiceLocator.get(GameLauncher::class.java).startGame(
            activity, finalGameCode, source, HashMap<String, Any>().apply {
                put("open_type", gameOpenAction.getRetryCount())
                if (gameOpenAction.getTitle().isNullOrEmpty().not()) {
                    put("open_content", gameOpenAction.getTitle()!!)
                }
            }
        )
    }

    /**
     * An empty code sends nothing and calls neither callback. Otherwise it POSTs op=halt to
     * games-playing/<code>, logs the outcome and then forwards it.
     */
    override fun reportGameEvent(gameCode: String?, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, errorCallback: SimpleHttp.ErrorCallback?) {
        if (!TextUtils.isEmpty(gameCode)) {
            val game = ApiUrls.buildUrl("/api/v2/users/@me/games-playing") + "/" + gameCode
            object : SimpleHttp.PostRequest<SimpleHttp.Response>(game) {}
                .putParam("op", "halt")
                .setSuccessCallback {
                    logHaltSuccess(this, it)
                    callback?.onSuccess(it)
                }.setErrorCallback { code: Int, msg: String? ->
                    logHaltFailure(this, code, msg)
                    errorCallback?.onError(code, msg)
                }.send()
        }
    }

    /**
     * Sends a DELETE to the same per-game path. With no error callback, a failure is shown as a
     * toast with the server message.
     */
    override fun exitMyGame(gameCode: String?, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, errorCallback: SimpleHttp.ErrorCallback?) {
        if (!TextUtils.isEmpty(gameCode)) {
            val url = ApiUrls.buildUrl("/api/v2/users/@me/games-playing/$gameCode")
            object : SimpleHttp.DeleteRequest<SimpleHttp.Response>(url) {}
                .setSuccessCallback {
                    notifySuccess(callback, it)
                }.setErrorCallback { code: Int, msg: String? ->
                    notifyFailure(errorCallback, code, msg)
                }.send()
        }
    }

    /**
     * Errors go to notifyListFailure, which answers only for code 1301, so for any other error
     * code the callback is never called.
     */
    override fun fetchGameList(callback: SimpleHttp.ResponseCallback<List<GamePlayingItem>>?) {
        val url = ApiUrls.buildUrl("/api/v2/users/@me/games-playing")
        object : SimpleHttp.GetRequest<List<GamePlayingItem>>(url) {}
            .setSuccessCallback {
                notifyListSuccess(callback, it)
            }.setErrorCallback { code: Int, msg: String? ->
                notifyListFailure(callback, code, msg)
            }.send()
    }

    /**
     * Builds the URL from ApiUrls.current.baseUrl instead of buildUrl. operate_type is always 2,
     * and gameCode is passed even when null.
     */
    override fun quitHangUp(gameCode: String?,
                            callback: SimpleHttp.ResponseCallback<HangUpQuitResp>?,
                            errorCallback: SimpleHttp.ErrorCallback?) {
        val url = ApiUrls.current.baseUrl + "/api/v2/game-hang-up"
        object : SimpleHttp.PostRequest<HangUpQuitResp>(url) {}
            .putParam("operate_type", 2)
            .putParam("game_code", gameCode)
            .setSuccessCallback { resp ->
                logHangUpSuccess(this, callback, resp)
            }.setErrorCallback { code: Int, msg: String? ->
                logHangUpFailure(this, errorCallback, code, msg)
            }.send()
    }

    /**
     * Stops at the first listener whose onAction returns true and returns true in that case. With
     * no listeners, or none intercepting, it returns false.
     */
    override fun intercept(callback: Int, vararg objects: Any?): Boolean {
        var interceptor: GameLauncher.GameEventListener? = null
        for (listener in listeners) {
            if (listener.onAction(callback, *objects)) {
                interceptor = listener
                break
            }
        }
        Logger.i(TAG, "onHandleAction $callback, intercept by $interceptor")
        return interceptor != null
    }

    /**
     * Passes the result straight through, and does nothing when no callback was given.
     */
    private fun notifySuccess(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, result: SimpleHttp.Response?) {
        callback?.onSuccess(result)
    }

    /**
     * Prefers the caller's error handler and falls back to a toast only when it is absent.
     */
    private fun notifyFailure(errorCallback: SimpleHttp.ErrorCallback?, code: Int, msg: String?) {
        if (errorCallback != null) {
            errorCallback.onError(code, msg)
        } else {
            ToastUtils.showIconToast(msg)
        }
    }

    private fun notifyListSuccess(callback: SimpleHttp.ResponseCallback<List<GamePlayingItem>>?, result: List<GamePlayingItem>?) {
        callback?.onSuccess(result)
    }

    private fun notifyListFailure(callback: SimpleHttp.ResponseCallback<List<GamePlayingItem>>?, code: Int, msg: String?) {
        // Turns this one error code into a successful empty list. Any other code is dropped.
        if (code == 1301) {
            callback?.onSuccess(Collections.emptyList())
        }
    }

    /**
     * Receives the plugin as this from the request callbacks and uses it only for its tag.
     */
    private fun logHaltSuccess(callback: GamingPlugin, result: SimpleHttp.Response) {
        Logger.i(callback.TAG, "halt Stream success")
    }

    private fun logHaltFailure(callback: GamingPlugin, code: Int, msg: String?) {
        Logger.i(callback.TAG, "halt Stream fail, $code, $msg")
    }

    /**
     * Logs the last hang-up time and read flag, then forwards the response to the caller.
     */
    private fun logHangUpSuccess(callback: GamingPlugin, real: SimpleHttp.ResponseCallback<HangUpQuitResp>?, result: HangUpQuitResp) {
        Logger.i(callback.TAG, "quitMobileHangUp success, getLastHangUpTime = ${result.lastHangUpTime}, resp.isLastRead = ${result.isLastRead}")
        real?.onSuccess(result)
    }

    /**
     * Logs at warning level, then forwards the code and message to the caller's error callback if
     * one was given.
     */
    private fun logHangUpFailure(callback: GamingPlugin, real: SimpleHttp.ErrorCallback?, code: Int, msg: String?) {
        Logger.w(callback.TAG, "quitMobileHangUp failed, code = $code, msg = $msg")
        real?.onError(code, msg)
    }
}

/*
 * Sets up app-wide services, reporting, remote settings and home-page data once the user agrees to
 * the privacy terms, and then reacts to app lifecycle, login, logout and database events for as
 * long as the process lives. The singleton registers itself with the database registry, crash
 * monitor, lifecycle binder and both event buses in its initializer, so the first access to it
 * wires up every callback below. onPrivacyAgreed is the main startup path and runs at most once.
 * onLogin and onLogout switch HTTP headers, the cache database, push and reporting between
 * signed-in and signed-out states.
 */
package com.netease.android.cloudgame

import android.net.NetworkInfo
import android.os.Build
import android.text.TextUtils
import appconfig.AppConfigService
import com.netease.android.cloudgame.api.ad.SplashAdHelper
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.crash.AppStatistics
import com.netease.android.cloudgame.crash.CrashMonitor
import com.netease.android.cloudgame.db.AbstractDataBase
import com.netease.android.cloudgame.db.CacheDataBase
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.floatwindow.FloatWindowPermission
import com.netease.android.cloudgame.gaming.core.CGRtcConfig
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.lifecycle.LifecycleEvent
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.RequestQueue
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.AccountPlugin
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import com.netease.android.cloudgame.report.ReportLevel
import com.netease.android.cloudgame.rtc.utils.RtcMonitor
import com.netease.android.cloudgame.utils.ApkChannelUtil
import com.netease.android.cloudgame.utils.ChannelUtil
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.LogcatWatcher
import com.netease.android.cloudgame.utils.StorageUtil
import com.netease.android.cloudgame.utils.VersionUtils
import com.netease.nimlib.sdk.NIMClient
import app.resources.NativeMobileConfig
import contract.AccountListener
import contract.AdService
import contract.PushService
import app.contract.UpgradeChecker
import app.contract.UserInfoService
import database.DataBaseRegistry
import database.DatabaseCallback
import deeplink.DeepLinkService
import app.ui.dialog.DialogCallback
import events.LoginSuccessEvent
import feature.FeatureService
import app.flag.GlobalSwitch
import logging.Logger
import app.login.LoginStore
import org.json.JSONObject
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.device.CustomizeSettings
import app.device.CustomizeSettingsConfig
import sign.SignConfig
import app.threadpool.ThreadPool
import upgrade.UpgradeService

/**
 * One instance serves as the account listener, the callback for two named databases, a
 * crash-extras provider and a network lifecycle listener, so all of these callbacks share its
 * state.
 */
public object AppCoreManager : AccountListener, DatabaseCallback, CrashMonitor.CrashExtraProvider, LifecycleListener {
    
    private const val TAG = "AppCore"
    /**
     * Set on the first onPrivacyAgreed call, before the main-process check, so later calls return
     * at once even in processes that skipped the setup.
     */
    private var privacyHandled = false
    
    init {
        DataBaseRegistry.register("cache", this)
        DataBaseRegistry.register("ncg_report", this)
        CrashMonitor.INSTANCE.addExtraProvider(this)
        LifecycleBinder.init()
        LifecycleBinder.register(this)
        EventBuses.globalBus.register(this)
        EventBuses.lifecycleBus.register(this)
        SimpleHttp.getInstance().setErrorListener(HttpErrorHandler())
    }
    
    @Subscribe("activity_lifecycle")
    fun on(event: LifecycleEvent) {
        Logger.info(TAG, "event $event")
        // Foreground starts AppStatistics and background stops it, so statistics run only while
        // the app is visible.
        if (event.type == LifecycleEvent.EventType.APP_FOREGROUND) {
            // When neither splash activity is alive, an upgrade check runs now; while a splash
            // screen is showing, only silent upgrade is switched on.
            if (!ActivityTracker.hasActivity("com.netease.android.cloudgame.activity.SplashActivity") &&
                !ActivityTracker.hasActivity("com.netease.android.cloudgame.activity.SplashAdActivity")) {
                ServiceLocator.getService("upgrade", UpgradeChecker::class.java).checkUpgrade(null)
            } else {
                ServiceLocator.getService("upgrade", UpgradeService::class.java).setSilentUpgradeEnabled(true)
            }
            // Push is paused only for a signed-in user; a signed-out foreground leaves push as it
            // is.
            if (LoginStore.getInstance().isLoggedIn()) {
                ServiceLocator.getService("push", IUIPushService::class.java).pausePush()
            }
            AppStatistics.INSTANCE.start()
        } else if (event.type == LifecycleEvent.EventType.APP_BACKGROUND) {
            AppStatistics.INSTANCE.stop()
        }
    }
    
    @Subscribe("login_success")
    fun on(event: LoginSuccessEvent) {
        Logger.info(TAG, "event $event")
        // An empty uid skips the upgrade check, so only a login that produced an id triggers it.
        if (event.uid.length > 0) {
            ServiceLocator.getService("upgrade", UpgradeChecker::class.java).checkUpgrade(null)
        }
    }
    
    override fun onShow() {
        val info = LifecycleBinder.getNetworkInfo()
        Logger.info(TAG, "onNetworkConnected, type:${info?.typeName}, subType:${info?.subtypeName},  connected:${info?.isConnected}")
    }
    
    override fun onHide() {
        val info = LifecycleBinder.getNetworkInfo()
        Logger.info(TAG, "onNetworkChanged, type:${info?.typeName}, subType:${info?.subtypeName},  connected:${info?.isConnected}")
    }
    
    override fun onRefresh() {
        Logger.info(TAG, "onNetworkDisconnected")
    }
    
    private fun logStorageDirs(uid: String) {
        val dataDir = StorageUtil.getDataDir(uid, true)
        val dbDir = StorageUtil.getDbDir(uid, true)
        val externalDir = StorageUtil.getExternalDir(uid, true)
        Logger.info(TAG, "dataDir:$dataDir, dbDir:$dbDir, externalDir:$externalDir")
    }
    
    private fun reportStartupInfo() {
        // 上报启动信息
        val reportExtra = HashMap<String, Any>()
        // The ball flag is 1 when the float-window permission is held and 0 otherwise; sign_style
        // is "a" for the new style and "b" otherwise.
        reportExtra["ball"] = if (FloatWindowPermission.hasPermission()) 1 else 0
        reportExtra["new_user"] = ServiceLocator.getService(UserInfoService::class.java).getLoginType()
        reportExtra["sign_style"] = if (ServiceLocator.getService("sign", SignConfig::class.java).isNewStyle()) "a" else "b"
        ReportServiceHolder.getService().logReport(ReportLevel.URGENT, "openapp", reportExtra)
        
        // 上报 ABI 支持情况
        val supportedAbis = DevicesUtils.getSupportedAbis()
        val deviceAbiReportExtra = HashMap<String, String>()
        deviceAbiReportExtra["device_abi"] = DevicesUtils.getDeviceAbi()
        // Takes the first supported ABI, or an empty string when the list is null or empty.
        deviceAbiReportExtra["support_abi"] = if (supportedAbis != null && supportedAbis.isNotEmpty()) supportedAbis[0] else ""
        deviceAbiReportExtra["support_all_abis"] = TextUtils.join(",", supportedAbis!!)
        ReportServiceHolder.getService().userV2("check_abi", deviceAbiReportExtra)
    }
    
    private fun buildHeaders(): Map<String, String> {
        // The channel value goes into both X-Channel and X-Source-Type.
        val uid = ApkChannelUtil.getChannel()
        val headers = HashMap<String, String>()
        headers["User-Agent"] = DevicesUtils.getUserAgent()
        headers["X-Platform"] = VersionUtils.getPlatform(CGApp.getApplication()).toString()
        headers["X-Ver"] = VersionUtils.getVersionCode().toString()
        headers["X-Channel"] = uid
        headers["X-Source-Type"] = uid
        
        // Authorization is added only while logged in, so headers built after logout or before
        // login carry no token.
        if (LoginStore.getInstance().isLoggedIn()) {
            headers["Authorization"] = "Bearer ${LoginStore.getInstance().getToken()}"
        }
        
        return headers
    }
    
    fun onPrivacyAgreed() {
        Logger.info(TAG, "onPrivacyAgree, handled $privacyHandled")
        if (privacyHandled) return
        privacyHandled = true
        
        // Work beyond this point runs only in the main process; other processes just mark the flag
        // and return.
        if (!ChannelUtil.isMainProcess()) return
        
        // The stored uid decides below whether an existing session is refreshed or an anonymous
        // login with headers only is sent.
        val currentUid = LoginStore.getInstance().getUid()
        CrashMonitor.INSTANCE.setUser(currentUid)
        CrashMonitor.INSTANCE.onPrivacyAgree()
        
        // 上报启动信息
        reportStartupInfo()
        
        // 初始化配置
        ServiceLocator.getService(AppConfigService::class.java).load()
        ServiceLocator.getService(DeepLinkService::class.java).setDelegate(DeepLinkDelegateImpl())
        ServiceLocator.getService(DeepLinkService::class.java).setHandler(RenderState.instance)
        ServiceLocator.getService("push", PushService::class.java).initPush()
        
        // 初始化升级配置
        ServiceLocator.getService("upgrade", UpgradeService::class.java).setSilentUpgradeEnabled(true)
        
        // 初始化RTC监控
        RtcMonitor.init(CGApp.getApplication())
        
        // 初始化NIM SDK
        try {
            Logger.info(TAG, "NIM init sdk")
            NIMClient.initSDK()
        } catch (th: Throwable) {
            Logger.error(TAG, th)
        }
        
        ServiceLocator.getService(AccountPlugin::class.java).setPageCallback(this)
        
        // 账号登录/登出处理
        if (!TextUtils.isEmpty(currentUid)) {
            ServiceLocator.getService(AccountPlugin::class.java).clearSession()
            ServiceLocator.getService(AccountPlugin::class.java).refreshAccountState()
        } else {
            SimpleHttp.getInstance().login(buildHeaders(), null)
        }
        
        // 加载动态配置
        CustomizeSettings.fetchGroupArray(
            "native_ui",
            "message_push",
            "client_app_statistics",
            "gray_style",
            "cg_app_config",
            "notification_bar_push",
            "cloud_mobile_config",
            "topic_recommend",
            "creative_workshop",
            "wardrobe",
            "wardrobe_tab",
            "cloud_mobile_push_msg",
            "new_user",
            "file_share",
            "welfare_center",
            "liveroom",
            "teenager_switch",
            "invite_new_user_activity",
            "daily_bonus"
        )
        
        CustomizeSettingsConfig.fetchMultiGroupKeys(
            "native_main_activity",
            "limit_mobilegame_show",
            "user_sign"
        )
        
        // 灰度控制
        GlobalSwitch.INSTANCE.enabled = CustomizeSettings.getIntOrDefault("gray_style", "gray_style_switch", 0) != 0
        
        CustomizeSettings.loadStreamSettings()
        NativeMobileConfig.clearNativeConfig()
        
        // 相机配置
        CustomizeSettings.fetchSingleValue("apk_camera_size_model", Build.MODEL)
        
        // 请求限制配置
        CustomizeSettings.fetchSingleValue("client_network", "request_limit_count", SimpleHttp.ResponseCallback<String> { applyRequestLimitCount(it) })
        // Both callbacks ignore the value passed in and read the setting back through
        // CustomizeSettings.
        CustomizeSettings.fetchSingleValue("client_app_statistics", "enable_logcat_watcher", SimpleHttp.ResponseCallback<String> { handleLogcatWatcherConfig(it) })
        fetchRequestLimitConfig()
        
        // 其他服务
        StartupTasks.run()
        
        // The splash ad is preloaded only for users who are not ad-free.
        if (!ServiceLocator.getService(AdService::class.java).isAdFree()) {
            SplashAdHelper.preload()
        }
        ServiceLocator.getService(FeatureService::class.java).preload()
        ServiceLocator.getService(FeatureService::class.java).sync()
        ServiceLocator.getService(AdService::class.java).init(CGApp.getApplication())
        ServiceLocator.getService(DialogCallback::class.java).refresh()
        
        // 刷新首页数据
        HomeDataManager.loadHomePageTabs()
        HomeDataManager.loadHomeNoticesAndBanners()
        HomeDataManager.loadCloudDeviceTab()
    }
    
    private fun applyRequestLimitCount(value: String) {
        // The fetched string is not parsed here; the limit is read from settings, with 2 as the
        // default when the key is absent.
        RequestQueue.setMaxRequests(CustomizeSettings.getIntOrDefault("client_network", "request_limit_count", 2))
    }
    
    private fun handleLogcatWatcherConfig(value: String) {
        // The logcat watcher starts when the flag is 1, which is also the default, so it runs
        // unless the setting holds another value.
        if (CustomizeSettings.getIntOrDefault("client_app_statistics", "enable_logcat_watcher", 1) == 1) {
            LogcatWatcher.start()
        }
    }
    
    private fun fetchRequestLimitConfig() {
        CustomizeSettings.fetchSingleValue("client_network", "request_limit_config", SimpleHttp.ResponseCallback<String> { parseRequestLimitConfig(it) })
    }
    
    private fun parseRequestLimitConfig(configValue: String) {
        // For a config of {"a":3,"b":5}, setRequestLimit is called with ("a",3) and then ("b",5);
        // a malformed string or a non-integer value throws, is swallowed, and leaves earlier keys
        // applied.
        try {
            val configMap = JSONObject(
                CustomizeSettings.getStringOrDefault("client_network", "request_limit_config", "")
            )
            val keys = configMap.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                RequestQueue.setRequestLimit(key, configMap.getInt(key))
            }
        } catch (th: Exception) {
            // 忽略解析错误
        }
    }
    
    /**
     * Order matters: the crash user and HTTP headers are set before the per-uid cache database
     * opens and reporting, RTC config and the request queue restart for this account.
     */
    override fun onLogin(uid: String) {
        Logger.info(TAG, "accountLogin $uid, open CacheDataBase")
        
        logStorageDirs(uid)
        
        CrashMonitor.INSTANCE.setUser(uid)
        // Unlike the anonymous login, this passes the stored encrypted session along with the
        // headers.
        SimpleHttp.getInstance().login(buildHeaders(), LoginStore.getInstance().getEncryptSession())
        CacheDataBase.getOrCreate(CGApp.getApplication(), uid)
        ServiceLocator.getService("push", IUIPushService::class.java).pausePush()
        ServiceLocator.getService("push", PushService::class.java).updateState(uid, 2)
        ReportServiceHolder.peekService().start()
        CGRtcConfig.getInstance().loadLocalConfig()
        RequestQueue.reset()
        ServiceLocator.getService(UserInfoService::class.java).registerAccountCallback(AppPkgStatistics.INSTANCE, true)
        
        // User info is fetched only when the crash monitor held extra data, which the call also
        // clears.
        if (CrashMonitor.INSTANCE.hasCrashExtraAndClear()) {
            ServiceLocator.getService(UserInfoService::class.java).getMyUserInfo(null, null)
        }
    }
    
    /**
     * Tears down live chat, push, queued thread-pool work and login info, then re-sends headers
     * with no session before logging SimpleHttp out and closing the cache database.
     */
    override fun onLogout() {
        Logger.info(TAG, "accountLogout")
        
        ServiceLocator.getService(IPluginLiveChat::class.java).logoutYxAccount()
        ServiceLocator.getService("push", IUIPushService::class.java).stop()
        ThreadPool.instance.clearQueues()
        // Login info is cleared before buildHeaders, so the headers sent next are built from the
        // signed-out state.
        LoginStore.getInstance().clearLoginInfo()
        SimpleHttp.getInstance().login(buildHeaders(), null)
        SimpleHttp.getInstance().logout()
        ReportServiceHolder.peekService().stop()
        CacheDataBase.close()
        ServiceLocator.getService(UserInfoService::class.java).removeLoginListener(AppPkgStatistics.INSTANCE)
    }
    
    override fun onCreateTables(db: AbstractDataBase, tables: Set<String>) {}
    
    override fun onOpen(db: AbstractDataBase) {
        Logger.info(TAG, "dataBase ${db.getDatabaseName()} open")
    }
    
    override fun onClose(db: AbstractDataBase) {
        Logger.info(TAG, "dataBase ${db.getDatabaseName()} closed")
    }
    
    override fun getExtras(): MutableMap<CrashMonitor.CrashReport, Any> {
        val extras = HashMap<CrashMonitor.CrashReport, Any>()
        // has_ad is true when the user is not ad-free.
        extras[CrashMonitor.CrashReport.has_ad] = !ServiceLocator.getService(AdService::class.java).isAdFree()
        return extras
    }
    
    /**
     * Exceptions from ChannelUtil.init are logged and not rethrown.
     */
    fun releaseUtils() {
        try {
            ChannelUtil.init()
        } catch (ex: Exception) {
            Logger.error(ex)
        }
    }
}

/*
 * Runs the account plugin: it keeps the cached account data and login state and passes them to the
 * rest of the app. install() creates the service objects, registers them with ServiceLocator, and
 * subscribes this plugin to the database registry, lifecycle, push and global event bus;
 * uninstall() undoes that registration. Login state lives in two volatile flags. clearSession()
 * sets accountLoggedIn, a successful user-info save sets accountInitialized, and refreshUser()
 * clears both. Each change is announced to the registered PageCallbacks. Account values are stored
 * as strings in the key-value cache, and the typed load/save methods convert them on the way in
 * and out.
 */
package com.netease.android.cloudgame.plugin.account

import android.content.Context
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import app.contract.ContactApi
import app.contract.DataListener
import app.contract.GameLauncher
import app.contract.PageCallback
import app.contract.RequestApi
import app.contract.UserInfoService
import app.device.CustomizeSettings
import app.device.CustomizeSettingsConfig
import app.login.LoginStore
import app.login2.LoginResult
import app.res2.PluginBase
import app.res2.ServiceLocator
import app.social.FollowApi
import app.threadpool.ThreadPool
import app.toast.ToastUtils
import events.PaySuccessEvent
import database.DataBaseRegistry
import database.DatabaseCallback
import router.Router
import logging.Logger

import com.netease.android.cloudgame.api.account.AccountMMKV
import com.netease.android.cloudgame.api.push.data.ResponseAuth
import com.netease.android.cloudgame.api.push.data.ResponseCancellationByOtherEndpoint
import com.netease.android.cloudgame.api.push.data.ResponseError
import com.netease.android.cloudgame.api.push.data.ResponseMessage
import com.netease.android.cloudgame.api.push.data.ResponsePaymentStatus
import com.netease.android.cloudgame.api.push.data.ResponsePrivateChatSwitch
import com.netease.android.cloudgame.api.push.data.ResponseReadMessage
import com.netease.android.cloudgame.api.push.data.ResponseUserConfigUpdate
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.db.AbstractDataBase
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.lifecycle.ForegroundTaskManager
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.data.UploadInfoReq
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.plugin.export.data.AuthTicket
import com.netease.android.cloudgame.plugin.export.data.StartGameVipConfig
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.data.VipDailyStatus
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.android.cloudgame.utils.equalsNonEmpty

import java.util.LinkedList

import org.json.JSONObject

/**
 * Acts as the plugin entry point and as the UserInfoService, push DataListener, lifecycle listener
 * and database callback, so push messages, database opens and bus events all reach this one
 * object.
 */
class AccountPlugin : PluginBase(), UserInfoService, LifecycleListener, DataListener, DatabaseCallback {

    private val logTag: String = "PluginAccount"

    // 实例化服务
    private var cache: AccountKvService? = null
    private var contactService: AccountContactService? = null
    private var pushNotifyService: UnreadBadgeService? = null
    private var httpService: AccountHttpService? = null
    /**
     * All five services stay null until install() runs. Before that, every ?. access in this class
     * does nothing, and uninstall() relies on install() having run first.
     */
    private var accountService: AccountService? = null

    /**
     * The list is guarded by synchronized(callbacks). Notifications iterate over a snapshot copy,
     * so a callback can register or remove itself while being notified.
     */
    private val callbacks = LinkedList<PageCallback>()
    /**
     * A single slot separate from the callbacks list; only clearSession() and refreshUser() notify
     * it.
     */
    private var pageCallback: PageCallback? = null
    /**
     * Becomes true only after user info has been saved and the cached UID is non-empty. It is
     * volatile so a write on one thread is seen by readers on another.
     */
    @Volatile
    private var accountInitialized: Boolean = false
    /**
     * Set by markLoginSucceeded() and cleared by clearLoginState(). verifyLogin(),
     * checkPermission(), onHide() and onOpen() branch on it.
     */
    @Volatile
    private var accountLoggedIn: Boolean = false
    /**
     * Created lazily and then reused, so cancelRefresh() can remove the exact instance that was
     * posted.
     */
    private var refreshRunnable: Runnable? = null
    /**
     * Maps the millisecond timestamp passed to LoginActivity as "Callback_Id" to the caller
     * waiting for a login result. The whole map is emptied on every LoginResult.
     */
    private val loginCallbacks = HashMap<Long, ParamCallback<Boolean>>()
    // 服务更新Key
    private val userConfigKeys = setOf(
        AccountKey.room_chat_black_phone,
        AccountKey.room_private_chat_black_phone,
        AccountKey.room_black_phone,
        AccountKey.group_chat_black_phone
    )

    /**
     * Does nothing before install(). The saved hit value is what getLoginType() reads back for a
     * logged-in user. markLoginSucceeded() calls this once per login.
     */
    private fun syncBonusSwitchAbTest() {
        val httpService = httpService ?: return

        httpService.fetchAbTestHit {
            ServiceLocator.getService(UserInfoService::class.java).saveAccountInt(
                AccountKey.NEW_USER_BONUS_SWITCH_ABTEST_HIT, it
            )
        }
    }

    /**
     * getInstance() returns the most recently constructed plugin.
     */
    init {
        instance = this
    }

    /**
     * On success it first reschedules the mobile-timeout refresh, updates the AccountService view
     * models and starts an async cache save. It then calls the caller's callback right away, so
     * that callback runs before markAccountInitialized(). Errors go straight to errorCallback.
     */
    override fun getMyUserInfo(callback: SimpleHttp.ResponseCallback<UserInfoResponse>?, errorCallback: SimpleHttp.ErrorCallback?) {
        ServiceLocator.getService("account", AccountHttpService::class.java)
            .fetchUserInfo({
                scheduleMobileTimeout(it)

                // Read before the new info is saved, so this logs whether the UID was already
                // cached, not the result of this fetch.
                val initialized = isGuest()
                val userId = it.userId
                val nickname = it.nickname
                val yunxinImAccount = it.yunXinIMAccount?.accountId
                Logger.info(logTag,
                    "account initialized $initialized, getUserInfo success, $userId, $nickname, $yunxinImAccount")
                accountService?.updateUserInfo(it)
                // Initialization is marked only after the save finishes. The work is posted to the
                // main handler, where the cached UID now exists and isGuest() can pass, and the
                // live-chat service is bound and synced there.
                cache?.saveUserInfoAsync(it, object : ThreadPool.Callback<Any?> {
                    override fun onResult(result: Any?) {
                        CGApp.getHandler().post {
                            markAccountInitialized()
                            accountService?.also { service ->
                                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                                    .bindAccount(service)
                                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                                    .syncAccount(service)
                            }
                        }
                    }
                })
                callback?.onSuccess(it)
            }, errorCallback)
    }

    fun getPushNotifyService(): UnreadBadgeService? {
        return pushNotifyService
    }

    /**
     * Fired when the "cache" database opens while logged in, and on push error 10002. Every
     * request here is independent and none waits for another, so results arrive in any order.
     */
    private fun loadAccountData() {
        ServiceLocator.getService("account", AccountHttpService::class.java)
            .fetchLiveSetting {
                Logger.info(logTag, "get live setting success,${it.yunxinAppKey}")
                if (!TextUtils.isEmpty(it.yunxinAppKey)) {
                    // An empty app key is not written, so any previously cached key stays in
                    // place.
                    cache?.putValueInternal(AccountKey.YUNXIN_APP_KEY.name, it.yunxinAppKey!!)
                }
            }
        getMyUserInfo(null, null)
        loadUserSwitches()
        loadUserConfig()

        refreshGameInfo()

        ServiceLocator.getService("account", AccountHttpService::class.java).fetchUnreadCount {
            val unreadCount = it.unreadCount
            Logger.info(logTag, "get push notify unread count success, $unreadCount msg")
            ServiceLocator.getService("account", UnreadBadgeService::class.java).setUnreadCount(unreadCount)
        }

        ServiceLocator.getService("account", AccountHttpService::class.java).fetchDeviceStatus("pc")
        ServiceLocator.getService("account", AccountHttpService::class.java).fetchDeviceStatus("mobile")
        // Requests the detailed contact for the current LoginStore uid, passing true as the second
        // argument.
        ServiceLocator.getService("account", AccountContactService::class.java).findDetailedContactByUserId(LoginStore.getInstance().getUid(), true)
    }

    /**
     * Sent after each ResponseAuth push. Only failures are logged; the success response is not
     * handled.
     */
    private fun requestLastAppLog() {
        val request = LastAppLogRequest(ApiUrls.buildUrl("/api/v2/last_app_log"))
        request.setErrorCallback { code, msg ->
            Logger.warn(logTag, "check upload log, $code, $msg")
        }.send()
    }

    fun refreshUnreadCount() {
        ServiceLocator.getService("account", AccountHttpService::class.java).requestSync()
    }

    /**
     * On success, AccountService is updated before the caller's callback runs. Errors go to b
     * without any local handling.
     */
    fun fetchStartGameVipConfig(k: SimpleHttp.ResponseCallback<StartGameVipConfig>? = null, b: SimpleHttp.ErrorCallback? = null) {
        ServiceLocator.getService("account", AccountHttpService::class.java)
            .fetchStartGameVip({
                accountService?.also { service ->
                    service.updateStartGameVipConfig(it)
                }
                k?.onSuccess(it)
            }, b)
    }

    fun refreshWechatBindReward() {
        ServiceLocator.getService("account", AccountHttpService::class.java).fetchWechatBindReward {
            accountService?.also { service ->
                service.updateWechatBindReward(it)
            }
        }
    }

    fun getAccountHttpService(): AccountHttpService? {
        return httpService
    }

    fun getAccountService(): AccountService? {
        return accountService
    }

    // 用户开关配置
    private fun loadUserSwitches() {
        // Missing fields fall back to defaults: private chat stays open (true) and the unlock
        // amount is 0.
        httpService?.fetchSwitches(object : ThreadPool.Callback<JSONObject> {
            override fun onResult(result: JSONObject) {
                // 私聊开关，默认开启
                saveAccountBoolean(AccountKey.PRIVATE_CHAT_SWITCH_OPEN, result.optBoolean("private_chat_switch", true))

                // 解锁高性能云电脑的额度，默认0
                saveAccountInt(AccountKey.UNLOCK_CLOUD_PC_HIGH_YUAN, result.optInt("unlock_cloud_pc_high_yuan", 0))
            }
        })
    }

    private fun snapshotCallbacks(): List<PageCallback> {
        return synchronized(callbacks) { ArrayList(callbacks) }
    }

    /**
     * Stores "true" for any non-zero lockStatus and "false" for 0, e.g. lockStatus 2 gives "true".
     * loadAccountBoolean(CLOUD_PC_HIGH_UNLOCK) reads it back.
     */
    fun refreshCloudPcLock() {
        ServiceLocator.getService("account", AccountHttpService::class.java).fetchCloudPcLockStatus("user_cloud_pc_lock_status") {
            cache?.putValueInternal(AccountKey.CLOUD_PC_HIGH_UNLOCK.name, (it.lockStatus != 0).toString())
        }
    }

    /**
     * Failures are only logged; k is never told about an error.
     */
    fun fetchVipDailyStatus(k: SimpleHttp.ResponseCallback<VipDailyStatus>? = null) {
        ServiceLocator.getService("account", AccountHttpService::class.java).fetchVipDailyStatus({
            accountService?.also { service ->
                service.updateVipDailyStatus(it)
            }
            k?.onSuccess(it)
        }, { code, msg -> Logger.warn(logTag, "code $code, msg $msg") })
    }

    private fun refreshGameInfo() {
        accountService?.userInfoViewModel?.gameInfoViewModel?.fetchInfo()
    }

    override fun setting() = loadUserConfig()

    /**
     * Copies the key set so the callback owns its own collection. Only keys present in the
     * response are written.
     */
    private fun loadUserConfig() {
        val keys = HashSet(userConfigKeys)
        Logger.info(logTag, "get user config: ${keys.toList()}")
        httpService?.fetchUserConfig(keys, UserConfigCallback(keys, this))
    }

    /**
     * Opens the game dialog only if the top activity is an AppCompatActivity. Otherwise the ticket
     * is dropped without a dialog.
     */
    private fun handleQueueSuccess(ticket: AuthTicket) {
        Logger.info(logTag, "handleQueueSuccess, $ticket")
        ForegroundTaskManager.runOnForeground {
            ActivityTracker.getTopActivity()?.also { activity ->
                if (activity is AppCompatActivity) {
                    ServiceLocator.getService(GameLauncher::class.java).openGameDialog(activity, ticket)
                }
            }
        }
    }

    /**
     * Skips if already initialized. The flag is set to isGuest(), so while the cached UID is empty
     * it stays false and a later call can try again. onPageShow() fires only when it becomes true.
     */
    private fun markAccountInitialized() {
        if (accountInitialized) {
            return
        }
        accountInitialized = isGuest()
        Logger.info(logTag, "account initialized, $accountInitialized")
        if (accountInitialized) {
            for (callback in snapshotCallbacks()) {
                callback.onPageShow()
            }
        }
    }

    /**
     * Runs at most once per login: a repeat call returns early until clearLoginState() resets the
     * flag. Callbacks get onPageSelected(uid), and then the A/B hit is fetched.
     */
    private fun markLoginSucceeded(uid: String) {
        if (accountLoggedIn) {
            return
        }
        Logger.info(logTag, "account login")
        accountLoggedIn = true
        for (callback in snapshotCallbacks()) {
            callback.onPageSelected(uid)
        }
        syncBonusSwitchAbTest()
    }

    /**
     * Live chat is unbound before the user data is cleared. Both flags are reset last, so the next
     * login and initialization notify callbacks again.
     */
    private fun clearLoginState() {
        Logger.info(logTag, "account logout")
        accountService?.also { service ->
            ServiceLocator.getService("livechat", ILiveChatService::class.java)
                .unbindAccount(service)
            service.clearUserData()
        }
        for (callback in snapshotCallbacks()) {
            callback.onPageHide()
        }
        accountLoggedIn = false
        accountInitialized = false
    }

    // 更新手机端计时结束状态
    private fun scheduleMobileTimeout(info: UserInfoResponse) {
        // Any pending refresh is removed first, so a new fetch never leaves two timers running,
        // and a user with no remaining time gets none.
        cancelRefresh()
        if (info.mobileVipTime <= 0 && info.mobileFreeTime <= 0)  {
            return
        }

        // 以上两者（如果 > 0）中的最小值作为计时时间，最长不超过1小时
        if (refreshRunnable == null) refreshRunnable =
                Runnable { getMyUserInfo(null, null) }
        // Picks the smaller positive time and caps it at 3600 s. Example: free 120, vip 600 gives
        // 120, so a refresh runs 120000 ms later. Free 0, vip 7200 gives 7200, capped to 3600, so
        // 3600000 ms. Each refresh calls getMyUserInfo(), which schedules the next timer.
        val expireTime = if (info.mobileFreeTime > 0 && (info.mobileVipTime <= 0 || info.mobileFreeTime < info.mobileVipTime)) {
            info.mobileFreeTime
        } else {
            info.mobileVipTime
        }.coerceAtMost(3600L)

        CGApp.getHandler().postDelayed(refreshRunnable!!, 1000 * expireTime)
    }

    private fun cancelRefresh() {
        refreshRunnable?.also {
            CGApp.getHandler().removeCallbacks(it)
        }
    }

    /**
     * Preloads these CustomizeSettings groups at install so later reads can find them already
     * fetched.
     */
    private fun preloadSettings() {
        // customize_setting preload
        CustomizeSettingsConfig.instance.fetchMultiGroupKeys(
            "realname",
            "red_packet",
            "hardware",
            "my_earnings",
            "apk_testflight")
        CustomizeSettings.fetchGroupSettings("time_package")
    }

    // 接口区
    fun setPageCallback(callback: PageCallback?) {
        pageCallback = callback
    }

    // 登录或初始化已完成时，向新加入的回调补发通知
    override fun registerAccountCallback(callback: PageCallback, supply: Boolean) {
        synchronized(callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
                if (supply) {
                    if (accountLoggedIn) {
                        CGApp.getHandler().post {
                            Logger.info(logTag, "supply accountLogin for $callback")
                            callback.onPageSelected(LoginStore.getInstance().getUid())
                        }
                    }
                    if (accountInitialized) {
                        CGApp.getHandler().post {
                            Logger.info(logTag, "supply accountInitialized for $callback")
                            callback.onPageShow()
                        }
                    }
                }
            }
        }
    }

    /**
     * Removing a callback that is not registered has no effect.
     */
    override fun removeLoginListener(callback: PageCallback) {
        synchronized(callbacks) {
            callbacks.remove(callback)
        }
    }

    /**
     * Returns the cached UID value; isGuest(), isTokenValid() and markAccountInitialized() all
     * depend on it.
     */
    override fun getAccountName(): String? {
        return cache?.getValue(AccountKey.UID.name)
    }

    override fun getAvatar(): String? {
        return cache?.getValue(AccountKey.AVATAR.name)
    }

    /**
     * True when a UID is cached, e.g. "" or no cache gives false.
     */
    override fun isGuest(): Boolean {
        return !TextUtils.isEmpty(getAccountName())
    }

    /**
     * Compares userId with the cached UID using equalsNonEmpty.
     */
    override fun isTokenValid(userId: String): Boolean {
        return userId.equalsNonEmpty(getAccountName())
    }

    /**
     * Returns the cached NICK value; fetchAccountInfo() sends it as the nickname.
     */
    override fun getSessionToken(): String? {
        return cache?.getValue(AccountKey.NICK.name)
    }

    /**
     * Compares name with the cached YUNXIN_IM_ACCOUNT value using equalsNonEmpty.
     */
    override fun isNameAvailable(name: String): Boolean {
        return name.equalsNonEmpty(cache?.getValue(AccountKey.YUNXIN_IM_ACCOUNT.name))
    }

    /**
     * A missing key returns defaultValue. Unparsable text is logged and also returns defaultValue,
     * e.g. "abc" gives defaultValue.
     */
    override fun loadAccountTimestamp(key: AccountKey, defaultValue: Long): Long {
        var value = defaultValue
        val string = cache?.getValue(key.name)
        if (string != null) {
            try {
                value = string.toLong()
            } catch (e: Exception) {
                Logger.error(logTag, e)
            }
        }
        return value
    }

    /**
     * Same rules as loadAccountTimestamp, but parsed as Int, e.g. "3.5" fails to parse and returns
     * defaultValue.
     */
    override fun loadAccountInt(key: AccountKey, defaultValue: Int): Int {
        var value = defaultValue
        val string = cache?.getValue(key.name)
        if (string != null) {
            try {
                value = string.toInt()
            } catch (e: Exception) {
                Logger.error(logTag, e)
            }
        }
        return value
    }

    override fun loadAccountString(key: AccountKey, defaultValue: String?): String? {
        var value = defaultValue
        val string = cache?.getValue(key.name)
        if (string != null) {
            value = string
        }
        return value
    }

    /**
     * Returns null when the key is absent. String.toBoolean() is true only for "true" in any
     * letter case, so "1" or "yes" gives false.
     */
    override fun loadAccountBoolean(key: AccountKey): Boolean? {
        val string = cache?.getValue(key.name)
        return string?.toBoolean()
    }

    override fun loadAccountBoolean(key: AccountKey, defaultValue: Boolean): Boolean =
        loadAccountBoolean(key) ?: defaultValue

    /**
     * Raw cached read for any key. fetchAccountInfo() uses it for the mobile phone, real name and
     * ID number.
     */
    override fun loadAvatarUrl(key: AccountKey): String? {
        return cache?.getValue(key.name)
    }

    /**
     * With an empty uid nothing happens. Otherwise pageCallback is notified on every call, while
     * the list callbacks are notified only the first time, through markLoginSucceeded().
     */
    override fun clearSession() {
        val uid = LoginStore.getInstance().getUid()
        Logger.info(logTag, "doLogin $uid")
        if (!TextUtils.isEmpty(uid)) {
            LoginStore.getInstance().initXLog()
            pageCallback?.onPageSelected(uid)
            markLoginSucceeded(uid)
        }
    }

    /**
     * Returns the cached IS_VIP flag, false when absent.
     */
    override fun isAccountBound(): Boolean {
        return ServiceLocator.getService(UserInfoService::class.java).saveAccountFlag(AccountKey.IS_VIP, false)
    }

    override fun isPotentialUser(): Boolean {
        return ServiceLocator.getService(UserInfoService::class.java).saveAccountFlag(AccountKey.POTENTIAL_USER, false)
    }

    /**
     * The logout path, used by push error 1006 and by cancellation from another endpoint.
     * pageCallback hears onPageHide before the list callbacks do, and the mobile-timeout refresh
     * is cancelled last.
     */
    override fun refreshUser() {
        Logger.info(logTag, "doLogout")
        pageCallback?.onPageHide()
        clearLoginState()
        LoginStore.getInstance().initXLog()
        cancelRefresh()
    }

    /**
     * Logs are flushed first so they are written out before the upload request fires, delay
     * milliseconds later on the main handler.
     */
    override fun triggerPullUserLogs(delay: Long) {
        // 上传日志
        Logger.flush()
        CGApp.getHandler().postDelayed({
            val request = object : SimpleHttp.Request<SimpleHttp.Response?>(ApiUrls.buildUrl("/api/v2/upload_log")) {}
            request.setSuccessCallback { Logger.info(logTag, "trigger pull user logs success") }.setErrorCallback { code, msg ->
                Logger.warn(logTag, "trigger pull user logs fail, $code, $msg")
            }.send()
        }, delay)
    }

    /**
     * On error the callback receives "", so it gets exactly one result either way.
     */
    override fun addTokenCallback(callback: ThreadPool.MainThreadCallback<String>) {
        ServiceLocator.getService("account", AccountHttpService::class.java).fetchAuthToken({
            callback.onResult(it)
        }, { _, _ -> callback.onResult("")})
    }

    /**
     * When not logged in, it opens LoginActivity and drops the callback; the callback is not run
     * after a later login.
     */
    override fun verifyLogin(context: Context, callback: (() -> Unit)?) {
        if (accountLoggedIn) {
            callback?.invoke()
        } else {
            Router.getInstance().build("/account/LoginActivity").navigation(context)
        }
    }

    /**
     * An absent need_sign field gives false, and any request error also gives false.
     */
    override fun queryAbility(gameType: String, callback: ParamCallback<Boolean>) {
        object : SimpleHttp.GetRequest<String>(ApiUrls.buildUrl("/api/v2/users/@me/auto-pay")) {}
            .putParam("game_type", gameType)
            .setSuccessCallback { callback.call(JSONObject(it).optBoolean("need_sign")) }
            .setErrorCallback { _, _ -> callback.call(false) }
            .send()
    }

    /**
     * If logged in, the answer is true at once. Otherwise the callback waits in loginCallbacks
     * under a timestamp id, which LoginActivity receives as "Callback_Id" and echoes back in
     * LoginResult.
     */
    override fun checkPermission(context: Context, callback: ParamCallback<Boolean>) {
        if (accountLoggedIn) {
            callback.call(true)
        } else {
            val callbackId = System.currentTimeMillis()
            loginCallbacks[callbackId] = callback
            Router.getInstance().build("/account/LoginActivity").withLong("Callback_Id", callbackId).navigation(context)
        }
    }

    /**
     * Any error reports false, so callers cannot tell a taken name from a failed request.
     */
    override fun checkAccountName(name: String, callback: ParamCallback<Boolean>?) {
        ServiceLocator.getService("account", AccountHttpService::class.java).checkNameAvailable(name, {
            callback?.call(it.canSign)
        }, { _, _ ->
            callback?.call(false)
        })
    }

    /**
     * Every typed saver funnels into here as text, e.g. saveAccountInt(k, 5) stores "5" and
     * saveAccountBoolean(k, true) stores "true". Before install() the value is dropped.
     */
    override fun saveAccountString(key: AccountKey, s: String) {
        cache?.putValueInternal(key.name, s)
    }

    override fun saveAccountInt(key: AccountKey, value: Int) {
        saveAccountString(key, value.toString())
    }

    override fun saveAccountLong(key: AccountKey, l: Long) {
        saveAccountString(key, l.toString())
    }

    override fun saveAccountBoolean(key: AccountKey, b: Boolean) {
        saveAccountString(key, b.toString())
    }

    /**
     * Despite the name this only reads: it returns the cached value parsed with toBoolean(), or
     * def when the key is absent.
     */
    override fun saveAccountFlag(key: AccountKey, def: Boolean): Boolean {
        var value = def
        val string = cache?.getValue(key.name)
        if (string != null) {
            try {
                value = string.toBoolean()
            } catch (e: Exception) {
                Logger.error(logTag, e)
            }
        }
        return value
    }

    override fun fetchAccountInfo(k: SimpleHttp.ResponseCallback<String>, b: SimpleHttp.ErrorCallback?) {
        // Builds the personal-information payload from cached values, with null for fields not
        // held locally, and sends it wrapped in UploadInfoReq.User as "link_data".
        val spec: Map<String, Any?> = mapOf(
            "is_urs" to false,
            "account_type" to "mobile",  // 账号类型
            "nickname" to getSessionToken(),  // 昵称
            "avatar_url" to getAvatar(),  // 头像URL
            "motto" to null,  // 个性签名
            "third_account" to null,  // 第三方账号
            "birthday" to null,  // 生日
            "gender" to null,  // 性别
            "mobile" to loadAvatarUrl(AccountKey.MOBILE_PHONE),  // 手机号
            "email" to null,  // 邮箱
            "realname_sta†us" to saveAccountFlag(AccountKey.HAS_REALNAME, false),  // 是否实名认证
            "realname" to loadAvatarUrl(AccountKey.REAL_NAME),  // 真实姓名
            "id_num" to loadAvatarUrl(AccountKey.ID_CARD_NUM)  // 身份证号
        )
        val url = ApiUrls.buildUrl("/api/v2/personal_information/product_link")
        val request = PersonalInfoRequest(url)
        val req = UploadInfoReq()
        val user = req.User()
        user.spec = spec
        req.user = user

        request.putParam("link_data", req)
            .setSuccessCallback {
                k.onSuccess(it)
                Logger.info(logTag, "link unisdk personal info success, $it")
            }
            .setErrorCallback { code, msg  ->
                b?.onError(code, msg)
                Logger.warn(logTag, "link unisdk personal info fail, $code, $msg")
            }.send()
    }

    private class PersonalInfoRequest(url: String) : SimpleHttp.Request<String>(url)

    /**
     * Returns 0, 1 or 2, as the comment below explains. A logged-in user gets the saved A/B hit,
     * defaulting to 2. Otherwise, a device whose FIRST_LOGIN flag is false gets 2, and a first
     * login is decided by the last character of the device id.
     */
    override fun getLoginType(): Int {
        if (LoginStore.getInstance().isLoggedIn()) {
            return ServiceLocator.getService(UserInfoService::class.java).loadAccountInt(
                AccountKey.NEW_USER_BONUS_SWITCH_ABTEST_HIT, 2);
        }

        // 0: 不命中；1: 命中；2: 非新用户
        // 新用户的判定标准是登录的时候，判断deviceId最后一位，为奇数则判为实验组，偶数则判为控制组
        val mmkv = AccountMMKV.instance.get()
        if (!mmkv.getBoolean(AccountMMKV.Key.FIRST_LOGIN.name, true)) {  // 非首次登录的情况当做非新用户
            Logger.info(logTag, "NOT first login")
            return 2
        }

        val id = DevicesUtils.getDeviceId()
        Logger.info(logTag, "is first login, app device id: $id")
        /**
         * Parity matches the hex digit's value: '7' gives 7 % 2 = 1, so 1; 'c' gives 'c' - 'a' =
         * 2, so 0, and 'c' is 12, which is even; 'b' gives 1, so 1. Any character outside 0-9 and
         * a-f falls through to 2.
         */
        val last = id[id.length - 1].lowercaseChar()
        if (last in '0'..'9') {
            return if ((last - '0') % 2 == 0) {
                // 控制组
                0
            } else {
                // 实验组
                1
            }
        }
        if (last in 'a'..'f') {
            return if ((last - 'a') % 2 == 0) {
                // 控制组
                0
            } else {
                // 实验组
                1
            }
        }

        return 2
    }

    /**
     * Returns the cached MY_GROWTH_VALUE, or 0 when it is absent or not an integer.
     */
    override fun getUserLevel(): Int {
        return ServiceLocator.getService(UserInfoService::class.java).loadAccountInt(
            AccountKey.MY_GROWTH_VALUE, 0
        )
    }

    /**
     * Returns the cached MY_USER_LEVEL, or 0 when it is absent or not an integer.
     */
    override fun getUserStatus(): Int {
        return ServiceLocator.getService(UserInfoService::class.java).loadAccountInt(
            AccountKey.MY_USER_LEVEL, 0
        )
    }

    fun refreshAccountState() {
        ServiceLocator.getService("account", AccountHttpService::class.java).requestAccountStatus()
    }

    /**
     * Only the callback whose id matches is answered. The map is then emptied, so any other
     * waiting callback never gets a result.
     */
    @Subscribe("LoginResult")
    fun on(result: LoginResult) {
        Logger.info(logTag, "loginResult, success ${result.isSuccess}, callback ${result.callbackId}")
        loginCallbacks[result.callbackId]?.call(result.isSuccess)
        loginCallbacks.clear()
    }

    /**
     * After a payment, it refreshes user info, unread count, cloud PC lock and game info, each as
     * its own request.
     */
    @Subscribe("PaySuccess")
    fun on(event: PaySuccessEvent) {
        Logger.info(logTag, "pay success")
        getMyUserInfo(null, null)
        refreshUnreadCount()
        refreshCloudPcLock()
        refreshGameInfo()
    }

    class ChatroomColorRequest(url: String) : SimpleHttp.Request<SimpleHttp.Response>(url)

    /**
     * Keeps the low 24 bits as an RGB hex string, e.g. 0xFF12AB34 gives "#12AB34". The request is
     * sent without success or error handling.
     */
    override fun setLoginType(loginType: Int) {
        val url = ApiUrls.buildUrl("/api/v2/chatroom_text_color")
        val request = ChatroomColorRequest(url)
        val s = "#%06X".format(loginType and 0xFFFFFF)
        request.putParam("color", s).send()
    }

    /**
     * Changes the current LiveData value in place without posting a new one, then writes the
     * cache, then updates the server. A failed request is only logged; the local state is not
     * reverted.
     */
    override fun setAutoLogin(isAutoLogin: Boolean) {
        accountService?.userInfoViewModel?.userInfoLiveData?.value?.also {
            it.parentControlSwitch = isAutoLogin
        }

        saveAccountBoolean(AccountKey.PARENT_CONTROL_SWITCH, isAutoLogin)

        val url = ApiUrls.buildUrl("/api/v2/users/@me")
        val request = ParentControlRequest(url)
        request.putParam("parent_ctrl_switch", isAutoLogin).setSuccessCallback {
                Logger.info(logTag, "update parent control switch success")
            }.setErrorCallback { code, msg ->
                Logger.warn(logTag, "update parent control switch fail, $code, $msg")
            }.send()
    }

    /**
     * Returns the cached DEBUG flag, false when absent.
     */
    override fun isRealNameVerified(): Boolean {
        return ServiceLocator.getService(UserInfoService::class.java).saveAccountFlag(AccountKey.DEBUG, false)
    }

    /**
     * Follows the same three steps as setAutoLogin(): in-place view model change, cache write,
     * server update with failures only logged.
     */
    override fun setNotifyEnabled(enable: Boolean) {
        accountService?.userInfoViewModel?.userInfoLiveData?.value?.also {
            it.personalRecommendSwitch = enable
        }
        saveAccountBoolean(AccountKey.PERSONAL_RECOMMEND_SWITCH, enable)

        val url = ApiUrls.buildUrl("/api/v2/users/@me")
        val request = PersonalRecommendRequest(url)
        request.putParam("personal_recommend_switch", enable).setSuccessCallback {
            Logger.info(logTag, "update personal recommend switch success")
        }.setErrorCallback { code, msg ->
            Logger.warn(logTag, "update personal recommend switch fail, $code, $msg")
        }.send()
    }

    /**
     * Formats only the low 24 bits, e.g. 0x123456 gives "#123456". Unlike the two switches above,
     * the color is not written to the account cache.
     */
    override fun updateChatTxtColor(color: Int) {
        val value = String.format("#%06X", 0xFFFFFF and color)
        accountService?.userInfoViewModel?.userInfoLiveData?.value?.also {
            it.chatRoomTextColor = value
        }
        object : SimpleHttp.Request<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/users/@me")) {}
            .putParam("chat_room_text_color", value).setSuccessCallback {
                Logger.info(logTag, "update chat room text color success")
            }.setErrorCallback { code, msg ->
                Logger.warn(logTag, "update chat room text color fail, $code, $msg")
            }.send()
    }

    class PersonalRecommendRequest(url: String) : SimpleHttp.Request<SimpleHttp.Response>(url)
    class ParentControlRequest(url: String) : SimpleHttp.Request<SimpleHttp.Response>(url)

    /**
     * Decision table: a user type of 2 gives false. Otherwise switch 0 gives false, switch 1 gives
     * true, and switch 2 gives true only for type 1. Example: type 0 with switch 2 gives false,
     * and any other switch value gives false.
     */
    override fun isPlayingGame(): Boolean {
        val userType = getLoginType()
        Logger.info(logTag, "user type = $userType")
        if (userType == 2) {
            // 当前用户为非新用户
            return false
        }

        val switchValue = CustomizeSettings.getIntOrDefault("new_user", "bonus_switch", 0)
        Logger.info(logTag, "new user bonus switch = $switchValue")

        if (switchValue == 0) {
            return false
        }
        if (switchValue == 1) {
            return true
        }
        return (switchValue == 2 && userType == 1)
    }

    /**
     * The fields are assigned before any registration, so the !! below cannot fail here. The
     * event-bus subscription is posted to the main handler, so bus events sent before that post
     * runs are not received.
     */
    override fun install() {
        // the service
        cache        = AccountKvService()
        contactService = AccountContactService()
        pushNotifyService = UnreadBadgeService()
        httpService = AccountHttpService()
        accountService = AccountService()

        // services begin
        registerService(AccountHttpService::class.java, httpService!!)
        registerService(AccountKvService::class.java, cache!!)
        registerService(FollowApi::class.java, FollowService())
        registerService(ContactApi::class.java, contactService!!)
        registerService(AccountContactService::class.java, contactService!!)
        registerService(UnreadBadgeService::class.java, pushNotifyService!!)
        registerService(RequestApi::class.java, BlockService())
        registerService(IAccountService::class.java, accountService!!)
        registerService(AccountService::class.java, accountService!!)
        registerService(LoginService::class.java, LoginService())
        // services end

        // observers begin
        DataBaseRegistry.register("cache", cache!!)
        DataBaseRegistry.register("cache", contactService!!)
        DataBaseRegistry.register("cache", this)
        LifecycleBinder.register(this)
        ServiceLocator.getService("push", IUIPushService::class.java)
            .addListener(this)
        CGApp.getHandler().post { EventBuses.globalBus.register(this) }
        // observers end

        // preload settings
        preloadSettings()
    }

    /**
     * Reverses install() in order: database, lifecycle, push, services, then the event bus, again
     * posted to the handler. The service fields keep their objects afterwards.
     */
    override fun uninstall() {
        // observers uninstall
        DataBaseRegistry.unregister(cache!!)
        DataBaseRegistry.unregister(contactService!!)
        DataBaseRegistry.unregister(this)

        // registered observers uninstall
        LifecycleBinder.unregister(this)
        ServiceLocator.getService("push", IUIPushService::class.java)
            .removeListener(this)

        cleanService()

        CGApp.getHandler().post { EventBuses.globalBus.unregister(this) }
    }

    // 监听区
    // UI推送，监听器
    override fun onDataUpdate(data: Any?, rawData: String?) {
        Logger.info(logTag, "push msg data=$data, raw=$rawData")
        when (data) {
            is ResponseAuth -> {
                Logger.info(logTag, "receive ResponseAuth")
                val ticket = data.ticket
                // Falls back to ticketTips when there is no ticket. The last-app-log request is
                // sent either way.
                if (ticket != null) {
                    handleQueueSuccess(ticket)
                } else {
                    data.ticketTips?.also {
                        handleQueueSuccess(it)
                    }
                }
                requestLastAppLog()
            }
            is ResponseError -> {
                Logger.info(logTag, "receive ResponseError")
                // 1006 logs the user out and shows a toast, 10002 reloads all account data, and
                // any other code is only logged.
                when (data.code) {
                    1006 -> {
                        refreshUser()
                        ToastUtils.showToastRes(LoginErrorCode.ACCOUNT_LOGGED_OUT)
                    }
                    10002 -> {
                        loadAccountData()
                    }
                }
            }
            is ResponseMessage -> {
                Logger.info(logTag, "receive ResponseMessage, unread: ${data.unreadCount}")
                // A negative count is treated as "no count", and the badge is left unchanged.
                if (data.unreadCount >= 0) {
                    getPushNotifyService()?.setUnreadCount(data.unreadCount)
                }
            }
            is ResponseReadMessage -> {
                Logger.info(logTag, "receive ResponseReadMessage, unread: ${data.unreadCount}")
                if (data.unreadCount >= 0) {
                    getPushNotifyService()?.setUnreadCount(data.unreadCount)
                }
            }
            is ResponsePrivateChatSwitch -> {
                Logger.info(logTag, "private chat switch is_on: ${data.isOn}")
                ServiceLocator.getService(UserInfoService::class.java)
                    .saveAccountBoolean(AccountKey.PRIVATE_CHAT_SWITCH_OPEN, data.isOn)
            }
            is ResponseUserConfigUpdate -> {
                // Only keys that match an AccountKey name exactly are stored, each as toString()
                // of its value, e.g. 3 becomes "3". first{} cannot fail because the key was
                // already checked against the same names.
                val accountKeyMap = AccountKey.values().map{ it.name }
                data.changedConfig.keys.forEach { key ->
                    if (key in accountKeyMap) {
                        val service = ServiceLocator.getService(UserInfoService::class.java)
                        AccountKey.values().first { ite -> ite.name == key }.also {
                            service.saveAccountString(it, data.changedConfig[key].toString())
                        }
                    }
                }
            }
            is ResponseCancellationByOtherEndpoint -> {
                refreshUser()
                ToastUtils.showToastRes(LoginErrorCode.ACCOUNT_LOGGED_OUT)
            }
            is ResponsePaymentStatus -> {
                // Any status other than exactly "paid" is ignored.
                if ("paid" == data.status) {
                    getMyUserInfo(null, null)
                }
            }
        }
    }

    // 生命周期监听器
    override fun onHide() {
        // Push is paused only while logged in; the log text here does not describe the check.
        if (accountLoggedIn) {
            Logger.info(logTag, "onNetworkChanged, need check login status")
            ServiceLocator.getService("push", IUIPushService::class.java)
                .pausePush()
        }
    }

    override fun onStop2() {
        LifecycleListener.LifecycleDispatcher.dispatchShow(this)
    }

    // 数据库监听器
    override fun onCreateTables(db: AbstractDataBase, tables: MutableSet<String>) {

    }

    override fun onShow() {

    }

    /**
     * Only the "cache" database matters, and only while logged in. Initialization is marked before
     * loading, so an already cached UID lets callbacks get onPageShow without waiting for the
     * network.
     */
    override fun onOpen(db: AbstractDataBase) {
        Logger.info(logTag, "onDataBaseOpen ${db.databaseName}")
        if (db.databaseName == "cache" && accountLoggedIn) {
            markAccountInitialized()
            loadAccountData()
        }
    }

    override fun onUpgrade(db: AbstractDataBase) {

    }

    override fun onRefresh() {

    }


    /**
     * Writes only the requested keys that the response contains. A missing key keeps its old
     * cached value, and each value is stored as its toString() text.
     */
    private class UserConfigCallback(
        private val keys: HashSet<AccountKey>,
        private val plugin: AccountPlugin
        ) : ThreadPool.Callback<JSONObject> {
        override fun onResult(result: JSONObject) {
            for (k in keys) {
                if (result.has(k.name)) {
                    plugin.saveAccountString(k, result.get(k.name).toString())
                }
            }
        }
    }

    private class LastAppLogRequest(url: String?) : SimpleHttp.GetRequest<SimpleHttp.Response?>(url)

    companion object {
        /**
         * Falls back to a ServiceLocator lookup when no plugin has been constructed yet.
         */
        fun getInstance(): AccountPlugin {
            return instance ?: ServiceLocator.getService(AccountPlugin::class.java)
        }

        @Volatile
        private var instance: AccountPlugin? = null
    }
}

/*
 * Bridges asynchronous calls from page script in an NWebView to native services. invokeAsync picks
 * a handler by method name. Each handler parses the optional JSON param, acts through
 * ServiceLocator services, the main handler or the global event bus, and answers through
 * doCallback with a string. Some handlers answer at once, while others answer later from service
 * callbacks, the IO pool or posted runnables, so replies can reach the page out of call order. Any
 * exception a handler throws synchronously is caught in invokeAsync and answered with an empty
 * string.
 */
package com.netease.android.cloudgame.web

import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.ViewCompat
import app.contract.AccountApi
import app.contract.GameLauncher
import app.contract.UserInfoService
import app.gameevent.GameAdShowResult
import app.login.LoginStore
import events.LoginSuccessEvent
import app.push.NotifyHandler
import app.res2.ServiceLocator
import resources.R
import app.threadpool.ThreadPool
import app.toast.ToastUtils
import com.netease.android.cloudgame.api.ad.AdPlatformHelper
import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.core.PipController
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.AdShowEvent
import com.netease.android.cloudgame.plugin.export.data.LinkMessage
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.utils.AppLauncher
import com.netease.android.cloudgame.utils.DeviceInfoUtils
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.optStringOrDefault
import logging.Logger
import ad.AdReporter
import adapi.AdEventCallback
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds only the wrapped view and keeps no per-call state, so each invocation is independent; the
 * view supplies the context and receives every reply.
 */
class HandleInvokeAsync(private val webView: NWebView) {
    private val logTag = "HandleInvokeAsync"
    fun invokeAsync(method: String?, param: String?, callback: Long) {
        // The h5Login param carries uid, token and encrypt, so a placeholder is logged in its
        // place; every other param is logged verbatim.
        Logger.debug(logTag, "invoke async, method:" + method + ", param:" + (if (method == "h5Login") "<hidden>" else param) + ", callback:" + callback)
        try {
            // Unknown or null method names fall to else and get an empty reply, so the page
            // callback is still answered.
            when(method) {
                "getUnreadCount" -> handleGetUnreadCount(callback)
                "nativeStartGameDelay" -> handleNativeStartGameDelay(param, callback)
                "jumpDeepLink" -> {
                    // The handler only schedules the link, so this empty reply acknowledges
                    // receipt before the link opens.
                    handleJumpDeepLink(param)
                    doCallback(callback, "")
                }
                "isApkDownloadFinished" -> handleIsApkDownloadFinished(callback, param)
                "downloadGameApk" -> {
                    // The reply follows the download request, not its completion; completion is
                    // reported through isApkDownloadFinished instead.
                    handleDownloadApk(param)
                    doCallback(callback, "")
                }
                "getAuthToken" -> handleGetAuthToken(callback)
                "getAdLogParams" -> handleGetAdLogParams(callback)
                "getAdInfo" -> handleGetAdInfo(callback)
                "isSupportPip" -> doCallback(callback, PipController.isPipAvailable(webView).toString())
                "enterPip" -> doCallback(callback, PipController.enterPip(webView, null).toString())
                "openDownloadApk" -> {
                    handleOpenDownloadApk(param)
                    doCallback(callback, "")
                }
                "h5Login" -> handleH5Login(param, callback)
                "h5Logout" -> handleH5Logout(callback)
                "getLoginInfo" -> handleGetLoginInfo(callback)
                "startGameAfterAdShow" -> handleStartGameAfterAdShow(param, callback)
                "getAbility" -> doCallback(callback, webView.webView.jsHolder.toJsonString())
                "inviteJoinActivity" -> handleInviteJoinActivity(param, callback)
                "inviteJoinRoom" -> handleInviteJoinRoom(param, callback)
                "getDeviceInfo" -> handleGetDeviceInfo(callback)
                "isEnableNotify" -> handleIsEnableNotify(callback)
                "modifyNotify" -> handleModifyNotify(param, callback)
                "startLiveControlGame" -> {
                    // Live control starts only for an AppCompatActivity host; for any other
                    // context nothing starts, but the empty reply is still sent.
                    val activity = getActivity(webView.context)
                    if (activity is AppCompatActivity) {
                        ServiceLocator.getService("livegame", ILiveGameService::class.java).startLiveControlGame(activity)
                    }
                    doCallback(callback, "")
                }
                "setRequestCoupon" -> setRequestCoupon(param)
                "adLoad" -> handleAdLoad(param, callback)
                "adShow" -> handleAdShow(param, callback)
                else -> doCallback(callback, "")
            }
        } catch (e: Exception) {
            // Any exception thrown synchronously by a handler lands here and still produces an
            // empty reply.
            Logger.error(logTag, e)
            doCallback(callback, "")
        }
    }

    /**
     * Any param that parses as a JSON object answers "true", whatever its fields hold; an empty or
     * malformed param answers "false".
     */
    private fun handleAdLoad(param: String?, callback: Long) {
        if (param.isNullOrEmpty()) {
            Logger.warn(logTag, "handleAdLoad param empty")
            doCallback(callback, "false")
            return
        }
        try {
            val json = JSONObject(param)
            val type = json.optString("type")
            json.optString("ads_id")
            json.optString("scene_value")
            type.equalsNonEmpty("rewardVideo")
            doCallback(callback, "true")
        } catch (e: Exception) {
            Logger.warn(logTag, "handleModifyNotify param error")
            doCallback(callback, "false")
        }
    }

    /**
     * Only type rewardVideo shows an ad, and its reply comes from the ad callback, so it arrives
     * only when that callback fires. An empty param answers "false". Other types only show a
     * toast. A malformed param or a context without an activity sends no reply from here.
     */
    private fun handleAdShow(param: String?, callback: Long) {
        if (param.isNullOrEmpty()) {
            Logger.warn(logTag, "handleAdShow param empty")
            doCallback(callback, "false")
            return
        }
        try {
            val json = JSONObject(param)
            val type = json.optString("type")
            val adsId = json.optString("ads_id")
            val sceneValue = json.optString("scene_value")
            if (type.equalsNonEmpty("rewardVideo")) {
                // getActivity can yield null for a context without an activity, and then no ad is
                // shown.
                getActivity(webView.context)?.let { activity ->
                    ServiceLocator.getService("ad", AdReporter::class.java).checkAndShowRewardVideoAd(activity, sceneValue, ErrorCallback {
                        val result = JSONObject()
                        result.put("ads_id", adsId)
                        result.put("scene_value", sceneValue)
                        result.put("status", it)
                        doCallback(callback, result.toString())
                        EventBuses.globalBus.post(AdShowEvent(adsId, sceneValue, it))
                    })
                }
            } else {
                ToastUtils.showIconToastRes(R.string.to_be_continued)
            }
        } catch (e: Exception) {
            Logger.warn(logTag, "handleModifyNotify param error")
        }
    }

    /**
     * Adapts the AdEventCallback interface to a lambda, and only onError is overridden, forwarding
     * -1 as the status.
     */
    private class ErrorCallback(private val callback: (Int) -> Unit) : AdEventCallback {
        override fun onError() {
            callback(-1)
        }
    }

    /**
     * Waits 0 ms when the user is a guest who also has a logged-in chat account, otherwise 500 ms.
     * It then fetches the unread count on the IO pool and posts the reply to the main handler. A
     * null count becomes 0, giving {"total_unread_count":0}.
     */
    private fun handleGetUnreadCount(callback: Long) {
        val delay = if (ServiceLocator.getService(UserInfoService::class.java).isGuest && ServiceLocator.getService(IPluginLiveChat::class.java).hasLoginYxAccount()) {
            0L
        } else {
            Logger.verbose(logTag, "has not login!")
            500L
        }
        CGApp.getHandler().postDelayed({
            // The count lookup runs on the IO pool, so it stays off the main handler.
            ThreadPool.instance.submitIo({
                ServiceLocator.getService("account", IAccountService::class.java).unreadCount
            }, object : ThreadPool.Callback<Int?> {
                override fun onResult(result: Int?) {
                    val json = JSONObject()
                    try {
                        json.put("total_unread_count", result ?: 0)
                        // The reply is posted back to the main handler, so doCallback touches the
                        // view on that thread.
                        CGApp.getHandler().post {
                            doCallback(callback, json.toString())
                        }
                    } catch (e: Exception) {
                    }
                }
            })
        }, delay)
    }

    /**
     * Replies empty at once, then starts the game after delay ms on the main handler. For example,
     * {"game_code":"g1","delay":300} launches g1 about 300 ms later with source h5_open_game. A
     * missing delay defaults to 0, and an empty game_code starts nothing.
     */
    private fun handleNativeStartGameDelay(param: String?, callback: Long) {
        Logger.debug(logTag, "native start game delay $param")
        if (!param.isNullOrEmpty()) {
            try {
                val json = JSONObject(param)
                val gameCode = json.optString("game_code", "")
                val delay = json.optInt("delay", 0)
                if (!gameCode.isNullOrEmpty()) {
                    CGApp.getHandler().postDelayed({
                        (ActivityTracker.getTopActivity() as? AppCompatActivity)?.let {
                            ServiceLocator.getService(GameLauncher::class.java).startGame(it, gameCode, "h5_open_game", null)
                        }
                    }, delay.toLong())
                }
            } catch (e: Exception) {
                Logger.error(logTag, e)
            }
        }
        doCallback(callback, "")
    }

    /**
     * Opens uri through the link plugin on the top activity after delay ms, which defaults to 0.
     * An empty uri or malformed JSON only logs; the caller has already replied.
     */
    private fun handleJumpDeepLink(param: String?) {
        Logger.debug(logTag, "jump deep link $param")
        if (!param.isNullOrEmpty()) {
            try {
                val json = JSONObject(param)
                val uri = json.optString("uri", "")
                val delay = json.optInt("delay", 0)
                if (!uri.isNullOrEmpty()) {
                    CGApp.getHandler().postDelayed({
                        ActivityTracker.getTopActivity()?.let {
                            ServiceLocator.getService(IPluginLink::class.java).openLink(it, uri)
                        }
                    }, delay.toLong())
                }
            } catch (e: Exception) {
                Logger.error(logTag, e)
            }
        }
    }

    /**
     * With a param, replies {"finished":true} or {"finished":false}, and a missing url or a parse
     * error yields false. A null or empty param puts no key, so the reply is "{}".
     */
    private fun handleIsApkDownloadFinished(callback: Long, param: String?) {
        Logger.debug(logTag, "is download apk finished, $param")
        val json = JSONObject()
        if (!param.isNullOrEmpty()) {
            try {
                val paramJson = JSONObject(param)
                val url = paramJson.optString("url", "")
                if (!url.isNullOrEmpty()) {
                    json.put("finished", ServiceLocator.getService("game", DownloadGameService::class.java).isGameDownloaded(url))
                } else {
                    json.put("finished", false)
                }
            } catch (e: Exception) {
                Logger.error(logTag, e)
                json.put("finished", false)
            }
        }

        doCallback(callback, json.toString())
    }

    /**
     * Starts a download for the url field. An empty url does nothing, and no result is reported to
     * the page.
     */
    private fun handleDownloadApk(param: String?) {
        Logger.debug(logTag, "download apk $param")
        if (!param.isNullOrEmpty()) {
            try {
                val json = JSONObject(param)
                val game = json.optString("url", "")
                if (!game.isNullOrEmpty()) {
                    ServiceLocator.getService("game", DownloadGameService::class.java).startDownloadByUrl(game)
                }
            } catch (e: Exception) {
                Logger.error(logTag, e)
            }
        }
    }

    /**
     * Acts only when the url is already downloaded and package_name is non-empty. It launches the
     * app when a launch intent exists, otherwise it hands the downloaded file to openGameFile.
     * Every other case does nothing, and the caller has already replied.
     */
    private fun handleOpenDownloadApk(param: String?) {
        Logger.debug(logTag, "open download apk finished, $param")
        if (!param.isNullOrEmpty()) {
            try {
                val json = JSONObject(param)
                val url = json.optString("url", "")
                val packageName = json.optString("package_name", "")
                if (!url.isNullOrEmpty()) {
                    if (ServiceLocator.getService("game", DownloadGameService::class.java).isGameDownloaded(url) && !packageName.isNullOrEmpty()) {
                        if (AppLauncher.hasLaunchIntent(packageName)) {
                            AppLauncher.launchApp(packageName)
                        } else {
                            ServiceLocator.getService("game", DownloadGameService::class.java).openGameFile(url)
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.error(logTag, e)
            }
        }
    }

    private fun handleGetAuthToken(callback: Long) {
        // The reply waits for the token callback. A null token passed to put removes the key, so
        // that case replies "{}".
        ServiceLocator.getService(UserInfoService::class.java).addTokenCallback(object : ThreadPool.MainThreadCallback<String?> {
            override fun onResult(result: String?) {
                Logger.debug(logTag, "getAuthToken")
                val json = JSONObject()
                json.put("auth_token", result)
                doCallback(callback, json.toString())
            }
        })
    }

    /**
     * Serialises the device info map as a flat JSON object, whose keys come from DeviceInfoUtils.
     */
    private fun handleGetAdLogParams(callback: Long) {
        Logger.debug(logTag, "handleGetAdLogParams")
        doCallback(callback, JSONObject(DeviceInfoUtils.getDeviceInfoMap()).toString())
    }

    /**
     * A JSONException while filling the object is only logged, so the reply may hold just the
     * fields put before the failure.
     */
    private fun handleGetAdInfo(callback: Long) {
        Logger.debug(logTag, "handleGetAdInfo")
        val json = JSONObject()
        try {
            json.put("device_id", DevicesUtils.getDeviceId())
            json.put("ads_platform_idx", AdPlatformHelper.getAdPlatformIndex())
        } catch (e: JSONException) {
            Logger.error(logTag, e)
        }
        doCallback(callback, json.toString())
    }

    /**
     * Requires uid, token and encrypt to be non-empty, otherwise it stores nothing. Credentials
     * are saved under UID, TOKEN and Full_Encrypt before the session is cleared and
     * LoginSuccessEvent is posted. Success and failure both reply empty, so the page cannot tell
     * them apart from the reply.
     */
    private fun handleH5Login(param: String?, callback: Long) {
        Logger.debug(logTag, "handleH5Login")
        if (!param.isNullOrEmpty()) {
            try {
                val json = JSONObject(param)
                val uid = json.optStringOrDefault("uid", "")
                val token = json.optStringOrDefault("token", "")
                val encrypt = json.optStringOrDefault("encrypt", "")
                if (uid.isNullOrEmpty() || token.isNullOrEmpty() || encrypt.isNullOrEmpty()) {
                    doCallback(callback, "")
                    // Returning after this reply keeps the final empty reply from being sent a
                    // second time.
                    return
                }
                LoginStore.getInstance().saveLoginInfo(Bundle().also {
                    it.putString("UID", uid)
                    it.putString("TOKEN", token)
                    it.putString("Full_Encrypt", encrypt)
                })
                ServiceLocator.getService(UserInfoService::class.java).clearSession()
                EventBuses.globalBus.post(LoginSuccessEvent(uid))
            } catch (e: Exception) {
                Logger.error(logTag, e)
            }
        }

        doCallback(callback, "")
    }

    /**
     * Only asks UserInfoService to refresh the user; LoginStore itself is not touched here.
     */
    private fun handleH5Logout(callback: Long) {
        Logger.debug(logTag, "handleH5Logout")
        ServiceLocator.getService(UserInfoService::class.java).refreshUser()
        doCallback(callback, "")
    }

    /**
     * A logged-in user gets uid, encrypt, token and debug, where debug is the value
     * saveAccountFlag returns for AccountKey.DEBUG. Otherwise the reply is just {"uid":""}.
     */
    private fun handleGetLoginInfo(callback: Long) {
        Logger.info(logTag, "handleGetLoginInfo")
        val json = JSONObject()
        if (LoginStore.getInstance().isLoggedIn) {
            json.put("uid", LoginStore.getInstance().uid)
            // Reads the same Full_Encrypt key that handleH5Login writes, defaulting to an empty
            // string.
            json.put("encrypt", LoginStore.getInstance().getString("Full_Encrypt", ""))
            json.put("token", LoginStore.getInstance().token)
            json.put("debug", ServiceLocator.getService(UserInfoService::class.java).saveAccountFlag(AccountKey.DEBUG, false))
        } else {
            json.put("uid", "")
        }
        doCallback(callback, json.toString())
    }

    /**
     * Replies empty at once, then refreshes user info and posts GameAdShowResult. After a
     * successful refresh the post comes 500 ms later; after a failure it comes on the next handler
     * turn. An empty game_code posts nothing, and a missing open_game reads as false.
     */
    private fun handleStartGameAfterAdShow(param: String?, callback: Long) {
        if (!param.isNullOrEmpty()) {
            try {
                val json = JSONObject(param)
                val gameCode = json.optString("game_code")
                val openGame = json.optBoolean("open_game")
                ServiceLocator.getService(UserInfoService::class.java).getMyUserInfo({ response ->
                    if (!gameCode.isNullOrEmpty()) {
                        CGApp.getHandler().postDelayed({
                            EventBuses.globalBus.post(GameAdShowResult(gameCode, openGame))
                        }, 500L)
                    }
                }, { code, msg ->
                    Logger.warn(logTag, "refresh userInfo failed, code $code, msg $msg")
                    if (!gameCode.isNullOrEmpty()) {
                        CGApp.getHandler().post {
                            EventBuses.globalBus.post(GameAdShowResult(gameCode, openGame))
                        }
                    }
                })
            } catch (e: Exception) {
                Logger.error(logTag, e)
            }
        }

        doCallback(callback, "")
    }

    /**
     * Sends an activity invite as a P2P custom chat message. On success the reply is "{}";
     * otherwise it is an errMsg naming the first missing part. This handler has no try, so
     * malformed JSON reaches invokeAsync and gets an empty reply.
     */
    private fun handleInviteJoinActivity(param: String?, callback: Long) {
        val json = JSONObject()
        if (!param.isNullOrEmpty()) {
            val param = JSONObject(param)
            val userId = param.optString("user_id", "")
            if (!userId.isNullOrEmpty()) {
                param.optJSONObject("activity")?.let {
                    val chatService = ServiceLocator.getService(IPluginLiveChat::class.java)
                    val message = LinkMessage(IPluginLiveChat.ChatMsgType.INVITE_JOIN_ACTIVITY.msgType)
                    message.setMsgText(it.optString("msg_text"))
                    message.setLinkText(it.optString("link_text"))
                    message.setStyle(it.optInt("style", 0))
                    message.setUrl(it.optString("url"))
                    // Only style 1 carries a dialog; for any other style a dialog object is
                    // ignored.
                    if (message.getStyle() == 1) {
                        it.optJSONObject("dialog")?.let {
                            // The dialog is created before reading, so getDialog() is non-null for
                            // the !! that follows.
                            message.setDialog(LinkMessage.DialogConfig())
                            message.getDialog()!!.readFromJson(it)
                        }
                    }
                    chatService.postSendP2PCustomChatMsg(userId, message)
                } ?: json.put("errMsg", "activity is null!")
            } else {
                json.put("errMsg", "user_id is null or empty!")
            }
        } else {
            json.put("errMsg", "param is null or empty!")
        }
        doCallback(callback, json.toString())
    }

    /**
     * A parse failure leaves both ids null, which falls to the -1 reply. Otherwise the account
     * lookup decides: success replies code 0, and failure forwards the service's code and msg.
     */
    private fun handleInviteJoinRoom(param: String?, callback: Long) {
        var userId: String? = null
        var roomId: String? = null
        try {
            val json = JSONObject(param)
            // optString returns "" for missing keys, so absent ids also take the -1 path.
            userId = json.optString("user_id")
            roomId = json.optString("room_id")
        } catch (e: Exception) {
            Logger.error(logTag, e, "handle inviteJoinRoom param error")
        }
        if (userId.isNullOrEmpty() || roomId.isNullOrEmpty()) {
            sendInviteResult(callback, -1, "数据有误")
            return
        }
        ServiceLocator.getService("livegame", AccountApi::class.java).fetchAccountInfo(
            userId, roomId,
            {
                sendInviteResult(callback, 0, null)
            }, { code, msg ->
                sendInviteResult(callback, code, msg)
            })
    }

    /**
     * Builds {"code":..,"msg":..} and always posts the reply to the main handler, whatever thread
     * the lookup callback used. A null msg removes its key, so success replies {"code":0}.
     */
    private fun sendInviteResult(callback: Long, code: Int, msg: String?) {
        try {
            val result = JSONObject().apply {
                put("code", code)
                put("msg", msg)
            }
            CGApp.getHandler().post {
                doCallback(callback, result.toString())
            }
        } catch (e: Exception) {
            Logger.error(logTag, e, "do inviteJoinRoom callback error")
        }
    }

    /**
     * Example reply: {"cpu_cores":8,"total_mem":...,"android_ver":"13","android_sdk":33}, where
     * total_mem is whatever DevicesUtils reports.
     */
    private fun handleGetDeviceInfo(callback: Long) {
        Logger.debug(logTag, "handleGetDeviceInfo")
        val json = JSONObject()
        json.put("cpu_cores", DevicesUtils.getCpuCores())
        json.put("total_mem", DevicesUtils.getTotalMemory())
        json.put("android_ver", Build.VERSION.RELEASE)
        json.put("android_sdk", Build.VERSION.SDK_INT)
        doCallback(callback, json.toString())
    }

    /**
     * Replies "true" only when system notifications are enabled and isPushing is true; if the
     * system setting is off, the reply is "false" without asking the push service.
     */
    private fun handleIsEnableNotify(callback: Long) {
        Logger.info(logTag, "handleIsEnableNotify")
        if (NotificationManagerCompat.from(CGApp.getApplication()).areNotificationsEnabled()) {
            doCallback(callback, ServiceLocator.getService("push", IUIPushService::class.java).isPushing.toString())
        } else {
            doCallback(callback, "false")
        }
    }

    /**
     * An empty param means isOpen is true, and a missing isOpen key reads as false. A malformed
     * param replies "false" and returns before any preference changes. The reply echoes the
     * requested state, not the outcome of the permission dialog.
     */
    private fun handleModifyNotify(param: String?, callback: Long) {
        Logger.info(logTag, "handleModifyNotify")
        val isOpen = if (param.isNullOrEmpty()) {
            true
        } else {
            try {
                JSONObject(param).optBoolean("isOpen")
            } catch (e: Exception) {
                doCallback(callback, "false")
                Logger.warn(logTag, "handleModifyNotify param error")
                return
            }
        }
        // The enhance_notify preferences are private to the app, and apply() writes them
        // asynchronously.
        CGApp.getApplication().getSharedPreferences("enhance_notify", Context.MODE_PRIVATE).also {
            // True shows the permission dialog, stores sien true, calls setMuted(true) and replies
            // "true". False stores sien false, calls setMuted(false) and replies "false".
            if (isOpen) {
                NotifyHandler.showPermissionDialogV2(CGApp.getApplication(), getResString(R.string.alert_notify_message))
                it.edit().putBoolean("sien", true).apply()
                ServiceLocator.getService("push", IUIPushService::class.java).setMuted(true)
                doCallback(callback, "true")
            } else {
                it.edit().putBoolean("sien", false).apply()
                ServiceLocator.getService("push", IUIPushService::class.java).setMuted(false)
                doCallback(callback, "false")
            }
        }
    }

    /**
     * Queues requestCoupon through webView.get().postRunnable when recharge_id is non-empty.
     * Otherwise, or on malformed JSON, it only logs.
     */
    private fun setRequestCoupon(param: String?) {
        Logger.debug(logTag, "set request coupon $param")
        if (!param.isNullOrEmpty()) {
            try {
                val json = JSONObject(param)
                val rechargeId = json.optString("recharge_id", "")
                if (!rechargeId.isNullOrEmpty()) {
                    webView.get().postRunnable { requestCoupon(rechargeId) }
                }
            } catch (e: Exception) {
                Logger.error(logTag, e)
            }
        }
    }

    /**
     * POSTs recharge_id to the coupons path built by ApiUrls. No success or failure handler is
     * attached, so the outcome is never observed.
     */
    private fun requestCoupon(rechargeId: String) {
        val data = ApiUrls.buildUrl("/api/v2/promotion_coupons")
        object : SimpleHttp.PostRequest<SimpleHttp.Response>(data) {}
            .putParam("recharge_id", rechargeId).send()
    }

    private fun doCallback(callback: Long, result: String?) {
        // the result may carry login credentials, so only the callback id is logged
        Logger.info(logTag, "doCallback callback $callback")
        // Replies for callback id 0, or while the view is detached from its window, are dropped.
        // Late async replies after the view is gone therefore reach no page.
        if (ViewCompat.isAttachedToWindow(webView) && callback != 0L) {
            webView.webView.postCallBridgeWithLong("invokeCallback", callback, result)
        }
    }
}

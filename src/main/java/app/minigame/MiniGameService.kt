/*
 * Gates the QQ mini-game feature and drives its network calls. An A/B request stores a per-account
 * hit flag, an account-info request copies credentials into MMKV, and a start-popup request shows
 * a dialog, at most until a shown flag is set, before the caller's callback runs. A channel remap
 * is also read from remote config, then an upgrade check runs that shows either an upgrade confirm
 * dialog or a no-upgrade alert on the top activity. Per-account flags are shared through
 * UserInfoService under AccountKey entries.
 */
package app.minigame

import android.view.View
import app.contract.UpgradeChecker
import app.contract.UserInfoService
import app.device.CustomizeSettings
import app.device.CustomizeSettingsConfig
import logging.Logger
import app.login.LoginStore
import app.report.ReportServiceHolder
import app.res2.PluginBase
import app.res2.ServiceLocator
import app.strings.MiniGameStrings
import app.toast.ToastUtils
import com.netease.android.cloudagame.plugin.minigame.model.StartMiniGamePopupResp
import com.netease.android.cloudagame.plugin.minigame.view.StartMiniGamePopupDialog
import com.netease.android.cloudgame.api.minigame.QQMiniGameAccountMMKV
import com.netease.android.cloudgame.api.minigame.model.QQMiniGameAccountResp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.UpgradeResponse
import com.netease.android.cloudgame.utils.ApkChannelUtil
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.getResString
import org.json.JSONObject

class MiniGameService : PluginBase.BaseApi {
    private val tag = "MiniGameService"

    fun isQqMiniGameSupported(): Boolean {
        return false
    }

    fun isMiniGameEnabled(): Boolean {
        // isQqMiniGameSupported returns false, so this returns false before reaching the later
        // checks.
        if (!isQqMiniGameSupported()) {
            return false
        }

        if (!isAbTestEnabled()) {
            return true
        }

        // With A/B on, a logged-in account gets the value saveAccountFlag returns for the hit key
        // that requestAbTest writes, and logged-out users get false.
        if (LoginStore.getInstance().isLoggedIn()) {
            return ServiceLocator.getService(UserInfoService::class.java).saveAccountFlag(
                AccountKey.QQ_MINIGAME_ABTEST_HIT,
                false
            )
        }
        return false
    }

    private fun isAbTestEnabled(): Boolean {
        // On only when the QQ_games group's ab_switch value is exactly 1; a missing value defaults
        // to 0, which means off.
        return CustomizeSettings.getIntOrDefault("QQ_games", "ab_switch", 0) == 1
    }

    /**
     * AB 测试请求
     */
    fun requestAbTest() {
        if (!isAbTestEnabled()) {
            return
        }
        // The QQ_games group name fills the path placeholder.
        val url = ApiUrls.buildUrl("/api/v2/users/ab_switch/%s", "QQ_games")
        AbTestRequest(url)
            .setStringCallback { s ->
                var style = 0
                try {
                    val json = JSONObject(s)
                    style = json.optInt("style", 0)
                } catch (e: Exception) {
                    Logger.e(tag, e)
                }
                ServiceLocator.getService(UserInfoService::class.java).saveAccountBoolean(
                    AccountKey.QQ_MINIGAME_ABTEST_HIT,
                    style == 1
                )
            }
            .send()
    }

    /**
     * Its body reaches requestAbTest as a raw string through setStringCallback.
     */
    class AbTestRequest(url: String) : SimpleHttp.GetRequest<SimpleHttp.Response>(url)

    /**
     * 请求 QQ 小游戏用户信息
     */
    fun requestAccountInfo() {
        val url = ApiUrls.buildUrl("/api/v2/users/@me/qq_game_info")
        AccountInfoRequest(url)
            .setSuccessCallback { resp ->
                saveAccountToMmkv(resp)
            }
            .send()
    }

    /**
     * 请求启动弹窗信息
     */
    fun requestStartPopup(callback: Callback) {
        // When the shown flag is already set, the request is skipped and callback runs at once.
        val hasShown: Boolean = ServiceLocator.getService(UserInfoService::class.java).saveAccountFlag(
            AccountKey.HAS_SHOW_START_MINI_GAME_POP,
            false
        )
        if (hasShown) {
            callback.call()
            return
        }
        val url = ApiUrls.buildUrl("/api/v2/start_qq_game_popup")
        // Error and invalid-response paths call callback directly, while a valid response hands
        // callback to the dialog.
        StartPopupRequest(url)
            .setSuccessCallback { resp ->
                handleStartPopupResponse(callback, resp)
            }
            .setErrorCallback { code, msg ->
                onStartPopupError(callback, code, msg)
            }
            .send()
    }

    class StartPopupRequest(url: String) : SimpleHttp.GetRequest<StartMiniGamePopupResp>(url)
    class AccountInfoRequest(url: String) : SimpleHttp.GetRequest<QQMiniGameAccountResp>(url)

    private fun saveAccountToMmkv(resp: QQMiniGameAccountResp) {
        val kv = QQMiniGameAccountMMKV.getMmkv()
        /**
         * Null fields are written as empty strings, so each call overwrites all four keys and no
         * value from an earlier account survives.
         */
        kv.putString(QQMiniGameAccountMMKV.Key.uid.name, resp.qqMiniGameUserId ?: "")
        kv.putString(QQMiniGameAccountMMKV.Key.token.name, resp.qqMiniGameUserToken ?: "")
        kv.putString(QQMiniGameAccountMMKV.Key.nickname.name, resp.qqMiniGameNickname ?: "")
        kv.putString(QQMiniGameAccountMMKV.Key.avatar.name, resp.qqMiniGameAvatar ?: "")
    }

    private fun handleStartPopupResponse(callback: Callback, resp: StartMiniGamePopupResp) {
        // An invalid response marks the popup as shown so later calls skip the request; this
        // method sets that flag on this path only.
        if (resp.isNotValid()) {
            ServiceLocator.getService(UserInfoService::class.java).saveAccountBoolean(
                AccountKey.HAS_SHOW_START_MINI_GAME_POP,
                true
            )
            callback.call()
            return
        }
        val activity = ActivityTracker.getTopActivity()
        // With no top activity the dialog cannot be shown, so the flow continues without setting
        // the shown flag and a later call requests again.
        if (activity == null) {
            callback.call()
            return
        }
        StartMiniGamePopupDialog(activity, resp, callback).show()
    }

    private fun onStartPopupError(callback: Callback, code: Int, msg: String) {
        // code and msg are ignored; the caller's flow continues and the shown flag is unchanged.
        callback.call()
    }

    /**
     * 获取渠道配置后检查升级
     */
    fun fetchChannelConfig(tag: String) {
        // checkUpgrade runs from the callback with the fetched group map.
        CustomizeSettingsConfig.instance.fetchGroupConfig(
            arrayOf("change_channel_cloudpc")
        ) { map ->
            checkUpgrade(tag, map)
        }
    }

    private fun checkUpgrade(tag: String, map: Map<String, Map<String, String>>) {
        var channel = ApkChannelUtil.getChannel()

        val item = map["change_channel_cloudpc"]
        if (item != null) {
            // channel_list holds comma-separated from=to pairs, and entries lacking '=' or having
            // more than one are skipped, with the last duplicate key winning; for example
            // "a=b,c=d" maps channel "c" to "d", and an unmatched channel keeps its own name.
            val channels = item["channel_list"] as String?
            if (channels != null) {
                val channelMap = HashMap<String, String>()
                for (c in channels.split(",")) {
                    if (!c.contains("=")) continue
                    val kv = c.split("=")
                    if (kv.size != 2) continue
                    channelMap[kv[0]] = kv[1]
                }
                channel = channelMap[channel] ?: channel
            }
        }

        // The possibly remapped channel is checked through the service registered as "upgrade".
        ServiceLocator.getService("upgrade", UpgradeChecker::class.java)
            .checkUpgradeWithName(channel, object : UpgradeChecker.UpgradeListener {
                override fun onUpgrade(resp: UpgradeResponse) {
                    // Without a top activity the response is dropped and no dialog appears.
                    val activity = ActivityTracker.getTopActivity() ?: return
                    // The caller's tag is passed to the dialog right after the title string.
                    val title = tag
                    if (resp.hasUpgrade) {
                        DialogHelper.createConfirmDialog(
                            activity,
                            getResString(MiniGameStrings.upgradeDialogTitle),
                            title,
                            getResString(MiniGameStrings.upgradeDialogConfirm),
                            getResString(MiniGameStrings.upgradeDialogCancel),
                            View.OnClickListener {
                                // Confirm reruns the check for the same channel and shows a toast
                                // if the server then reports no upgrade.
                                ServiceLocator.getService("upgrade", UpgradeChecker::class.java)
                                    .checkUpgradeForChannel(
                                        channel,
                                        false,
                                        object : UpgradeChecker.UpgradeCallback {
                                            override fun onUpgradeResponse(response: UpgradeResponse) {
                                                if (!response.hasUpgrade) {
                                                    ToastUtils.showToastRes(MiniGameStrings.alreadyLatestVersion)
                                                }
                                            }
                                        }
                                    )
                                // The click is reported right after the recheck is started,
                                // without waiting for its response.
                                ReportServiceHolder.getService().userV2("qq_game_renew_click")
                            },
                            null
                        ).cancelable(false).show()
                        // The show event is reported after show is called; the dialog cannot be
                        // dismissed by cancelling.
                        ReportServiceHolder.getService().userV2("qq_game_renew_show")
                    } else {
                        DialogHelper.createAlertDialog(
                            activity,
                            getResString(MiniGameStrings.noUpgradeDialogTitle),
                            getResString(MiniGameStrings.noUpgradeDialogMessage)
                        ).cancelable(false).show()
                    }
                }

                override fun onError(code: Int, error: String) {
                    // Only the error text is shown; code is ignored and no dialog appears.
                    ToastUtils.showIconToast(error)
                }
            })
    }
}

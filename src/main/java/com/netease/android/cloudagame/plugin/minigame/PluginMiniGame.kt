/*
 * A plugin that sets up the QQ mini-game feature. install registers its services and account
 * callback, subscribes to the global event bus and writes the current server URL into MMKV;
 * uninstall only leaves the bus. Most entry points check isActive, which reads
 * BackPressListener.isBackHandled. When inactive, openPage only fetches channel config. When
 * active, it requests a start popup before launching, or toasts a hint if the feature is
 * unsupported. refresh prunes stale mini-game directories on an IO thread. The page callbacks
 * clear or load account data, and a kick event relaunches the app and shows a blocking alert.
 */
package com.netease.android.cloudagame.plugin.minigame

import android.app.Activity
import android.content.DialogInterface
import app.callback.BackPressListener
import app.callback.ChatCallback
import app.contract.PageCallback
import app.contract.UserInfoService
import app.device.CustomizeSettings
import app.minigame.MiniGameService
import app.res2.PluginBase
import app.res2.ServiceLocator
import app.threadpool.ThreadPool
import app.toast.ToastUtils
import app.ui.dialog.DialogCallback
import minigameres.MiniGameStrings
import com.netease.android.cloudgame.api.minigame.QQMiniGameAccountMMKV
import com.netease.android.cloudgame.api.minigame.QQMiniGameMMKV
import com.netease.android.cloudgame.api.push.data.ResponseKickQQGame
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.utils.AppLauncher
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.StorageUtil
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.getResString
import kotlin.io.deleteRecursively
import qqminigame.QQMiniGameModule
import logging.Logger

class PluginMiniGame: PluginBase(), DialogCallback, PageCallback {

    private val tag = "PluginMiniGame"

    /**
     * Lazy, so one MiniGameService is created on first use and shared by the registration in
     * install and the support check in openPage.
     */
    private val miniGameServiceLazy = lazy { MiniGameService() }
    private val miniGameService: MiniGameService
        get() = miniGameServiceLazy.value

    override fun install() {
        ServiceLocator.INSTANCE.register("qqminigame", QQMiniGameModule::class.java)
        registerService(MiniGameService::class.java, miniGameService)
        // This plugin becomes the account callback; its onPageSelected and onPageHide log an
        // account login and logout.
        ServiceLocator.getService(UserInfoService::class.java).registerAccountCallback(this, true)
        CustomizeSettings.fetchGroupSettings("QQ_games")

        // Registering lets the @Subscribe handler receive kick_qq_game events; uninstall reverses
        // only this step.
        EventBuses.globalBus.register(this)
        // The server URL is copied once at install, so MMKV keeps that value until install runs
        // again.
        QQMiniGameMMKV.getMmkv().putString(
            QQMiniGameMMKV.Key.server.name,
            ApiUrls.current.server)
    }

    override fun uninstall() {
        EventBuses.globalBus.unregister(this)
    }

    override fun isActive(): Boolean {
        return ServiceLocator.getService(BackPressListener::class.java).isBackHandled
    }

    override fun openPage(activity: Activity, source: String?) {
        // While inactive, no page opens: the service only fetches channel config, with the renew
        // text taken from remote settings or the string resource.
        if (!isActive()) {
            ServiceLocator.get("minigame", MiniGameService::class.java).fetchChannelConfig(
                CustomizeSettings.getStringOrDefault(
                    "QQ_games",
                    "renew_text",
                    getResString(MiniGameStrings.renewText)
                )
            )
            return
        }

        // The support check uses this plugin's lazy instance, while the popup request looks the
        // service up under "minigame".
        if (miniGameService.isQqMiniGameSupported()) {
            ServiceLocator.get("minigame", MiniGameService::class.java).requestStartPopup {
                // The launch runs only when the service invokes this callback after handling the
                // start popup.
                launchGameOrShowUnsupported(activity, source)
            }
        } else {
            ToastUtils.showToastText(
                CustomizeSettings.getStringOrDefault(
                    "QQ_games",
                    "function_close_hint",
                    getResString(MiniGameStrings.functionCloseHint)
                )
            )
        }
    }

    /**
     * dismiss forwards to ChatCallback.refresh and reset forwards to ChatCallback.dismiss, each
     * only while isActive is true.
     */
    override fun dismiss() {
        if (isActive()) {
            ServiceLocator.get("qqminigame", ChatCallback::class.java).refresh()
        }
    }

    override fun reset() {
        if (isActive()) {
            ServiceLocator.get("qqminigame", ChatCallback::class.java).dismiss()
        }
    }

    override fun refresh() {
        // interval in minutes
        val interval = CustomizeSettings.getIntOrDefault(
            "QQ_games",
            "clear_cache_interval",
            1440
        )
        // Scanning and recursive deletes run on the IO pool, so refresh returns at once.
        ThreadPool.instance.executeIo(Runnable {
            val cacheDir = StorageUtil.getMiniGameDir()
            cacheDir?.listFiles()?.forEach {
                // Example: with 1440 minutes at 60,000 ms each, the limit is 86,400,000 ms, so a
                // directory last modified 25 hours ago (90,000,000 ms) is deleted.
                val diff = System.currentTimeMillis() - it.lastModified()
                // Plain files directly in the folder are never deleted; only subdirectories age
                // out.
                if (it.isDirectory) {
                    Logger.info(tag, "mini game dir: ${it.absolutePath}, lastModifyInterval $diff")
                    if (diff > TimeUtils.minuteMillis() * interval) {
                        Logger.info(tag, "delete mini game dir: ${it.absolutePath}")
                        it.deleteRecursively()
                    }
                }
            }

            // The second cache folder follows the same age rule, and a null folder or listing is
            // skipped.
            val cache2Dir = StorageUtil.getMiniGameCacheDir()
            cache2Dir?.listFiles()?.forEach {
                val diff = System.currentTimeMillis() - it.lastModified()
                if (it.isDirectory) {
                    Logger.info(tag, "mini game cache dir: ${it.absolutePath}, lastModifyInterval $diff")
                    if (diff > TimeUtils.minuteMillis() * interval) {
                        Logger.info(tag, "delete mini game cache dir: ${it.absolutePath}")
                        it.deleteRecursively()
                    }
                }
            }
        })
    }

    override fun onPageHide() {
        Logger.info(tag, "account logout")
        // clearAll wipes every entry in the account MMKV store, not only a single key.
        QQMiniGameAccountMMKV.getMmkv().clearAll()
    }

    override fun onPageSelected(account: String) {
        Logger.info(tag, "account login $account")
        // The A/B test request goes out before the account info request, and both use the
        // "minigame" lookup.
        ServiceLocator.get("minigame", MiniGameService::class.java).requestAbTest()
        ServiceLocator.get("minigame", MiniGameService::class.java).requestAccountInfo()
    }

    @Subscribe("kick_qq_game")
    fun on(response: ResponseKickQQGame) {
        Logger.info(tag, "kick qq mini game, kickCode: ${response.kickCode}, kickMsg: ${response.kickMsg}")
        // The kick is logged in every case but handled only while isActive is true.
        if (!isActive()) return

        // The app is brought forward by its package name before the top activity is looked up, so
        // the alert appears over it.
        AppLauncher.launchApp(CGApp.getApplication().packageName)
        val activity = ActivityTracker.getTopActivity()
        if (activity != null) {
            // c端强迫下线弹窗提示
            val dialogInfo = DialogHelper.createAlertDialog(
                activity,
                "",
                response.kickMsg ?: "",
                getResString(MiniGameStrings.kickDialogButton),
                ""
            )
            // Not cancelable, so back or an outside tap cannot close it without the button.
            dialogInfo.cancelable(false)
            // The mini-game chat dialog is dismissed when the alert actually appears, not when it
            // is created.
            dialogInfo.setOnShowListener { onKickDialogShown(it) }
            dialogInfo.show()
        }
    }

    private fun onKickDialogShown(di: DialogInterface?) {
        ServiceLocator.get("qqminigame", ChatCallback::class.java).dismiss()
    }

    private fun launchGameOrShowUnsupported(activity: Activity, source: String?) {
        // Unsupported devices get a tip dialog with remote or default text; all others get the
        // ChatCallback dialog.
        if (DevicesUtils.isUnsupportedDevice()) {
            DialogHelper.createTipDialog(
                activity,
                CustomizeSettings.getStringOrDefault(
                    "QQ_games",
                    "unsupport_device_tip",
                    getResString(MiniGameStrings.unsupportDeviceTip)
                ),
                getResString(MiniGameStrings.unsupportDialogButton)
            ).show()
        } else {
            ServiceLocator.get("qqminigame", ChatCallback::class.java).showDialog(activity, source)
        }
    }
}

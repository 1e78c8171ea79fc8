/*
 * Implements UpgradeChecker's upgrade flows. A regular check opens the upgrade screen when the
 * server reports an upgrade. checkUpgradeWithName only reports the result to a listener. A
 * test-build check shows a dialog. A follow-up check after the prompt is dismissed either prompts
 * again or starts a background download. checkUpgradeForChannel and checkTestFlight return at once
 * on a test channel. Results arrive through asynchronous callbacks from UpgradeMgr.service or
 * SimpleHttp. launchUpgradeActivity is the shared gate that decides whether the upgrade screen may
 * open.
 */
package upgrade

import android.app.Activity
import app.contract.UpgradeChecker
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.UpgradeResponse
import com.netease.android.cloudgame.plugin.upgrade.UpgradeMgr
import com.netease.android.cloudgame.plugin.upgrade.model.TestUpgradeResponse
import com.netease.android.cloudgame.plugin.upgrade.ui.TestFlightUpgradeDialog
import com.netease.android.cloudgame.plugin.upgrade.ui.UpgradeActivity
import com.netease.android.cloudgame.utils.ApkChannelUtil
import com.netease.android.cloudgame.utils.VersionUtils
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getResString as getString
import checker.ActivityChecker
import logging.Logger
import router.Router
import app.res2.ServiceLocator
import app.toast.ToastUtils
import upgraderes.UpgradeStrings

/**
 * 实现 [UpgradeChecker] 接口，提供检查升级、内测版升级与静默升级等功能
 */
class UpgradeService : UpgradeChecker {
    private val tag = "UpgradeService"

    /**
     * Defaults to false. Only its getter and setter touch it, and no flow in this class reads it.
     */
    private var silentUpgradeEnabled = false  // 是否使能静默升级

    override fun checkUpgrade(callback: UpgradeChecker.UpgradeCallback?) {
        // A non-silent check, so even an ignored version is prompted.
        checkUpgradeForChannel(channel = ApkChannelUtil.getChannel(), false, callback)
    }

    override fun checkUpgradeForChannel(channel: String, silentCheck: Boolean, callback: UpgradeChecker.UpgradeCallback?) {
        // On a test channel the callback is never invoked.
        if (ApkChannelUtil.isTestChannel()) {
            return
        }

        // 请求升级
        UpgradeMgr.service.requestUpgrade(channel, object : UpgradeChecker.UpgradeCallback {
            override fun onUpgradeResponse(response: UpgradeResponse) {
                // Ignored versions are suppressed only when silentCheck is true. With silentCheck
                // false, an ignored version still opens the screen. The caller's callback runs
                // afterwards either way.
                val needIgnore = silentCheck && UpgradeMgr.service.isVersionIgnored(response)
                Logger.i(tag, "check upgrade, has upgrade ${response.hasUpgrade}, need ignore $needIgnore")
                if (response.hasUpgrade && !needIgnore) {
                    launchUpgradeActivity(response)
                }
                callback?.onUpgradeResponse(response)
            }
        })
    }

    /**
     * 升级提示
     *
     * @param channel 渠道号
     * @param callback 请求结果回调
     */
    override fun checkUpgradeWithName(channel: String, callback: UpgradeChecker.UpgradeListener?) {
        // This installed version code is later compared with the server's version to set
        // hasUpgrade.
        val versionCode = VersionUtils.getVersionCode()
        UpgradeRequest(versionCode, channel, callback, ApiUrls.buildUrl("/api/v1/versions/@current")).send()
    }

    /**
     * A GET request whose init block fills the query parameters and wires both callbacks, so
     * send() can follow construction directly.
     */
    private class UpgradeRequest(
        private val versionCode: Int,
        private val channel: String,
        private val callback: UpgradeChecker.UpgradeListener?,
        url: String
    ) : SimpleHttp.GetRequest<UpgradeResponse>(url) {
        init {
            params.put("version_code", versionCode)
            params.put("package_name", CGApp.getApplication().packageName)
            params.put("ncg_channel", channel)
            successCallback = SimpleHttp.ResponseCallback { applyUpgradeResponse(versionCode, callback, it) }
            errorCallback = SimpleHttp.ErrorCallback { errorCode, msg -> handleUpgradeError(callback, errorCode, msg) }
        }

        companion object {
            /**
             * Errors are only forwarded; unlike the test-build path, nothing is logged or toasted
             * here.
             */
            private fun handleUpgradeError(listener: UpgradeChecker.UpgradeListener?, code: Int, msg: String?) {
                // A null listener is skipped, and a missing msg is passed as an empty string.
                listener?.onError(code, msg ?: "")
            }

            /**
             * Null or empty tips are replaced by a default string. hasUpgrade is only ever set to
             * true here and never cleared. With installed 120 and server 121 it becomes true. With
             * server 120 the value is left as the server sent it.
             */
            private fun applyUpgradeResponse(versionCode: Int, listener: UpgradeChecker.UpgradeListener?, response: UpgradeResponse) {
                // 更新tip
                response.tips = if (response.tips.isNullOrEmpty()) getString(UpgradeStrings.upgrade_default_tips) else response.tips

                if (response.version > versionCode) {
                    response.hasUpgrade = true
                }
                listener?.onUpgrade(response)
            }
        }
    }

    override fun checkTestFlight(activity: Activity, callback: Callback?) {
        if (ApkChannelUtil.isTestChannel()) {
            return
        }
        // The parameters cover the same channel, version, package and commit that
        // isTestUpgradeValid later checks in the response.
        TestUpgradeRequest(ApiUrls.buildUrl("/api/v2/versions/testflight"))
            .putParam("ncg_channel", ApkChannelUtil.getChannel())
            .putParam("version_code", VersionUtils.getVersionCode())
            .putParam("package_name", CGApp.getApplication().packageName)
            .putParam("commit", CGApp.appInfo.gitRevision)
            .setSuccessCallback { showTestUpgrade(activity, callback, it) }
            .setErrorCallback { errorCode, msg -> onTestUpgradeFailed(callback, errorCode, msg) }
            .send()
    }

    private fun showTestUpgrade(activity: Activity, callback: Callback?, response: TestUpgradeResponse) {
        // A rejected response is handled like a request failure, through finishCallback.
        if (isTestUpgradeValid(response)) {
            TestFlightUpgradeDialog(activity, response).show()
        } else {
            finishCallback(callback)
        }
    }

    /**
     * Checks run in order and any failure returns false early. An equal versionCode passes, so a
     * build of the same version is still offered unless its revision matches the running commit.
     */
    private fun isTestUpgradeValid(response: TestUpgradeResponse): Boolean {
        // 匹配渠道号
        if (!response.channel.equalsNonEmpty(ApkChannelUtil.getChannel())) {
            return false
        }

        // 匹配版本号
        if (response.versionCode < VersionUtils.getVersionCode()) {
            return false
        }

        // 匹配 package
        if (!response.packageName.equalsNonEmpty(CGApp.getApplication().packageName)) {
            return false
        }

        // 与当前 commit 相同则不提示
        if (response.revision.equalsNonEmpty(CGApp.appInfo.gitRevision)) {
            return false
        }

        // 匹配白名单时间
        val now = System.currentTimeMillis() / 1000
        return !(response.validStartTime > now || response.validEndTime < now)
    }

    private fun onTestUpgradeFailed(callback: Callback?, errorCode: Int, msg: String?) {
        Logger.w(tag, "code $errorCode, msg $msg")
        finishCallback(callback)
    }

    /**
     * Each failed or rejected test check ends in exactly one of these: the caller's callback if
     * one was given, otherwise a toast.
     */
    private fun finishCallback(callback: Callback?) {
        if (callback == null) {
            ToastUtils.showToastRes(UpgradeStrings.testflight_unavailable)
        } else {
            callback.call()
        }
    }

    private class TestUpgradeRequest(url: String) : SimpleHttp.GetRequest<TestUpgradeResponse>(url)

    /**
     * Asks the server again after the upgrade prompt closes. Unlike checkUpgradeForChannel, it
     * always skips ignored versions and has no test-channel check.
     */
    override fun onUpgradeDismiss() {
        UpgradeMgr.service.requestUpgrade(ApkChannelUtil.getChannel(), object : UpgradeChecker.UpgradeCallback {
            override fun onUpgradeResponse(response: UpgradeResponse) {
                val needIgnore = UpgradeMgr.service.isVersionIgnored(response)
                Logger.i(tag, "checkSilentUpgrade, has upgrade ${response.hasUpgrade}, need ignore $needIgnore")
                if (!response.hasUpgrade || needIgnore) {
                    return
                }

                // 查看网络是否已切换为 wifi
                val isWifi = LifecycleBinder.isWifiConnected()
                // 查看当前是否位于游戏内
                val isTopGaming = ActivityChecker.isGamingActivity(ActivityTracker.getTopActivity())
                Logger.i(tag, "checkSilentUpgrade, is wifi: $isWifi, is top gaming ui: $isTopGaming")
                // Off wifi, the screen opens only when isMobileSilentExceeded is true, and
                // otherwise nothing happens. On wifi inside a gaming activity nothing happens. On
                // wifi elsewhere, the screen opens if isWifiSilentExceeded is true, and otherwise
                // the download starts in the background.
                if (!isWifi) {
                    // 流量更新
                    if (UpgradeMgr.service.isMobileSilentExceeded(response)) {
                        launchUpgradeActivity(response)
                    }
                } else if (!isTopGaming) {
                    // wifi 更新
                    if (UpgradeMgr.service.isWifiSilentExceeded(response)) {
                        launchUpgradeActivity(response)
                    } else {
                        // 静默更新
                        // 注册静默更新回调
                        val svc = ServiceLocator.get("upgrade", SilentUpgradeCallback::class.java)
                        UpgradeMgr.service.addCallback(svc)

                        // 静默下载
                        UpgradeMgr.service.startUpgrade(response, false)
                    }
                }
            }
        })
    }

    fun launchUpgradeActivity(response: UpgradeResponse) {
        val activity = ActivityTracker.getTopActivity()
        // All three conditions must hold. Otherwise the launch is only logged and dropped, never
        // retried.
        if (ActivityTracker.isForeground() &&
            !ActivityTracker.hasActivity(UpgradeActivity::class.java.name) &&
            !ActivityChecker.isGamingActivity(activity)
        ) {
            // The response reaches UpgradeActivity as the serializable extra "upgrade_resp"
            // through the router path.
            Router.getInstance().build("/upgrade/UpgradeActivity").withSerializable("upgrade_resp", response).navigation()
        } else {
            Logger.i(tag, "ignore launch, foreground:${ActivityTracker.isForeground()}, top:$activity")
        }
    }

    fun isSilentUpgradeEnabled(): Boolean {
        return silentUpgradeEnabled
    }

    fun setSilentUpgradeEnabled(enabledSilentUpgrade: Boolean) {
        this.silentUpgradeEnabled = enabledSilentUpgrade
    }
}

/*
 * Builds the settings screen by inflating a view binding, labelling each row and attaching
 * debounced click handlers. Those handlers open web pages or activities through the router, pass
 * some navigations to verifyLogin, or run network and IO work. onCreate sets up the rows shown to
 * every user, asks for the official QQ group config, and for a logged-in user also shows the
 * logout button and the account-only rows. The accountSectionInited flag links onCreate to
 * onDestroy, so the gaming view model is released only when it was read. Sign-out, cloud-mobile
 * reset and privacy-data lookups run asynchronously and report back through dialogs and toasts.
 */
package com.netease.android.cloudgame.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudpc.R
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.EmptyStateViewHolder
import com.netease.android.cloudgame.dialog.ApkInfoDialog
import com.netease.android.cloudgame.gaming.service.GamingService
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.LoginService
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.UpgradeResponse
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.utils.VersionUtils
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.optStringOrDefault
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setMultiClickListener
import ad.AdService
import app.ui.binding2.SettingsUiBinding
import app.device.CustomizeSettings
import app.device.CustomizeSettingsConfig
import app.contract.SessionState
import app.contract.UpgradeChecker
import app.contract.UserInfoService
import app.ui.dialog.DialogCallback
import app.login.LoginStore
import app.minigame.MiniGameService
import app.report.ReportServiceHolder
import router.Router
import app.res2.ServiceLocator
import app.threadpool.ThreadPool
import app.toast.ToastUtils
import org.json.JSONObject

/**
 * The ARouter annotation registers this activity under this path, so it can be opened with
 * Router.build on the same string.
 */
@Route(path = "/app/SettingActivity")
class SettingActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any click handler is attached; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: SettingsUiBinding
    /**
     * Written only in onCreate and read only in onDestroy.
     */
    private var accountSectionInited = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate before setContentView, because every row below is reached through viewBinding
        // rather than through findViewById.
        viewBinding = SettingsUiBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        (getNormalActionBar() as? EmptyStateViewHolder)?.setMessage(getResString(R.string.common_setting))

        val versionName = VersionUtils.getVersionName()
        val context = this@SettingActivity
        // Fills the version name from VersionUtils into the app_version_name format string.
        viewBinding.appVersion.text = formatResString(R.string.app_version_name, versionName)

        // Labels and wires every row for every user; initAccountSection later only reveals some of
        // these rows or adds handlers to account-only rows.
        initSettingItems()
        // The official QQ group click handler reads this same name pair; if no value is stored
        // there, that tap shows nothing.
        CustomizeSettingsConfig.fetchAndStore(
            "official_qq_num",
            "android_apk_new",
        )
        // Account rows are not set up for a logged-out user. onDestroy releases the gaming view
        // model only when the account section was set up here.
        if (LoginStore.getInstance().isLoggedIn()) {
            accountSectionInited = true
            initAccountSection()
        }

        // The handler is attached for every user, but only initAccountSection makes the button
        // visible.
        setDebouncedClickListener(viewBinding.logoutButton) {
            // Only the positive action is wired, and it goes to onSignOutClicked; the negative
            // action is null, so dismissing the dialog does nothing more.
            DialogHelper.createConfirmDialog(
                context,
                getResString(R.string.account_logout),
                getResString(R.string.account_logout_confirm),
                { onSignOutClicked(context, it) },
                null,
            ).show()
            // Reported as soon as the confirm dialog opens, whether or not the user confirms; the
            // confirmed path reports sign_out_sure separately.
            ReportServiceHolder.reporter().report("sign_out")
        }
    }

    /**
     * Sets titles and handlers for the rows that do not depend on login state. Several handlers
     * pass their navigation to verifyLogin as a continuation instead of running it directly.
     */
    private fun initSettingItems() {
        val context = this@SettingActivity
        viewBinding.settingGamepad.settingTitle.text = getResString(R.string.account_connect_gamepad)
        setDebouncedClickListener(viewBinding.settingGamepad.root) {
            ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
                // Full-screen gaming web pages take their address under the key "Url", while
                // /libenhance/WebViewActivity uses "URL"; each target needs its own spelling.
                val url = ApiUrls.buildUrl("#/gamepad")
                Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                    .withString("Url", url).navigation(context)
            }
        }

        viewBinding.settingNotify.settingTitle.text = getResString(R.string.account_notify_push)
        setDebouncedClickListener(viewBinding.settingNotify.root) {
            ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
                val url = ApiUrls.buildUrl("#/noticepush")
                Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                    .withString("Url", url).navigation(context)
            }
        }

        viewBinding.settingCustomRecommend.settingTitle.text =
            getResString(R.string.account_custom_recommend_service)
        setDebouncedClickListener(viewBinding.settingCustomRecommend.root) {
            ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
                startActivity(Intent(context, CustomRecommendActivity::class.java))
            }
        }

        // MiniGame
        viewBinding.settingClearMiniGameCache.root.setVisibility(
            if (ServiceLocator.get(DialogCallback::class.java).isActive()
                && ServiceLocator.getService("minigame", MiniGameService::class.java).isMiniGameEnabled()
            ) View.VISIBLE else View.GONE,
        )
        // The config value has the form cacheText##finishText. An empty value splits to [""], so
        // both texts fall back to resources. "Clear" yields one part, so only the finish text
        // falls back. "##Done" keeps the default title and uses "Done" as the finish toast.
        val miniGameSettings =
            CustomizeSettings.getStringOrDefault("QQ_games", "clear_cache", "")
        val miniGameSplit = miniGameSettings.split("##")
        val clearCacheText = if (miniGameSplit.isNotEmpty() && miniGameSplit[0].isNotEmpty()) miniGameSplit[0] else getResString(R.string.account_clear_minigame_cache)
        val clearFinishText = if (miniGameSplit.size > 1 && miniGameSplit[1].isNotEmpty()) miniGameSplit[1] else getResString(R.string.account_clear_minigame_finish)
        viewBinding.settingClearMiniGameCache.settingTitle.text = clearCacheText
        setDebouncedClickListener(viewBinding.settingClearMiniGameCache.root) {
            // reset runs on the main thread at tap time, before the IO work is queued.
            ServiceLocator.get(DialogCallback::class.java).reset()
            // The toast needs the main thread, which is why the result arrives through a
            // MainThreadCallback; the result value itself is ignored.
            val callback = object : ThreadPool.MainThreadCallback<Any?> {
                override fun onResult(result: Any?) {
                    ToastUtils.showToastText(clearFinishText)
                }
            }
            // clearMiniGameCache runs on an IO thread; when it returns, the callback shows
            // clearFinishText, which was captured when the rows were set up.
            ThreadPool.instance.executeIo({ clearMiniGameCache() }, callback)
        }

        viewBinding.settingResetCloudMobile.settingTitle.text = getResString(R.string.account_reset_cloud_mobile)
        setDebouncedClickListener(viewBinding.settingResetCloudMobile.root) {
            onResetCloudMobileClicked(context)
        }
        // This row and the switch-mode row below are made visible only in initAccountSection, and
        // only when a cloud PC exists and has not expired.
        viewBinding.settingResetCloudPcDisk.settingTitle.text = getResString(R.string.account_reset_cloud_pc_disk)
        setDebouncedClickListener(viewBinding.settingResetCloudPcDisk.root) {
            onResetCloudPcDiskClicked(context)
        }
        viewBinding.settingSwitchCloudPcMode.settingTitle.text = getResString(R.string.account_switch_cloud_pc_mode)
        setDebouncedClickListener(viewBinding.settingSwitchCloudPcMode.root) {
            onSwitchCloudPcModeClicked(context)
        }

        viewBinding.settingContract.settingTitle.text = getResString(R.string.account_user_contract)
        setDebouncedClickListener(viewBinding.settingContract.root) {
            // Absolute agreement pages go straight to the enhance web view instead of through
            // ApiUrls.buildUrl.
            val url = "https://webapp.example/license/yyx_cloudpc_agreement"
            Router.getInstance().build("/libenhance/WebViewActivity")
                .withString("URL", url).navigation(context)
        }

        viewBinding.settingPrivacy.settingTitle.text = getResString(R.string.account_user_privacy)
        setDebouncedClickListener(viewBinding.settingPrivacy.root) {
            val url = "https://webapp.example/license/yyx_cloudpc_privacy"
            Router.getInstance().build("/libenhance/WebViewActivity")
                .withString("URL", url).navigation(context)
        }

        viewBinding.settingSdkPrivacy.settingTitle.text = getResString(R.string.account_sdk_privacy)
        setDebouncedClickListener(viewBinding.settingSdkPrivacy.root) {
            val url = "https://webapp.example/license/yyx_cloudpc_sdkserver"
            Router.getInstance().build("/libenhance/WebViewActivity")
                .withString("URL", url).navigation(context)
        }

        // This title is a literal string, unlike the other rows, which load theirs from resources.
        viewBinding.parentControlMode.settingTitle.text = "青少年模式"
        setDebouncedClickListener(viewBinding.parentControlMode.root) {
            ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
                startActivity(Intent(context, ParentControlActivity::class.java))
            }
        }

        viewBinding.settingUpgrade.settingTitle.text = getResString(R.string.account_check_update)
        setDebouncedClickListener(viewBinding.settingUpgrade.root) {
            // While the session is not stopped, the ad service shows its own upgrade dialog.
            // Otherwise an upgrade check runs, and this callback reacts only when no upgrade
            // exists.
            if (!ServiceLocator.get(SessionState::class.java).isStopped()) {
                ServiceLocator.getService("ad", AdService::class.java).showUpgradeDialog(context)
            } else {
                val upgradeCallback = object : UpgradeChecker.UpgradeCallback {
                    override fun onUpgradeResponse(info: UpgradeResponse) {
                        // When an upgrade is available, this callback shows nothing itself.
                        if (!info.hasUpgrade) {
                            ToastUtils.showToastRes(R.string.common_check_upgrade_no_need)
                        }
                    }
                }
                ServiceLocator.getService("upgrade", UpgradeChecker::class.java).checkUpgrade(upgradeCallback)
            }
        }

        viewBinding.settingAbout.settingTitle.text = getResString(R.string.account_about_app)
        setDebouncedClickListener(viewBinding.settingAbout.root) {
            val url = ApiUrls.buildUrl("#/about")
            Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                .withString("Url", url).navigation(context)
        }

        viewBinding.settingLogoutOther.settingTitle.text = getResString(R.string.account_logout_other)
        setDebouncedClickListener(viewBinding.settingLogoutOther.root) {
            val url = ApiUrls.buildUrl("#/logout")
            Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                .withString("Url", url).navigation(context)
        }

        // official qq group
        setDebouncedClickListener(viewBinding.officialQqGroup) {
            // Read back from the group that onCreate fetched. The empty default together with the
            // null-or-empty check means a missing value shows no dialog.
            val targetQQNum = CustomizeSettingsConfig.getStringOrDefault(
                "official_qq_num",
                "android_apk_new",
                "",
            )
            if (!targetQQNum.isNullOrEmpty()) {
                // Shows the configured number in an alert with an OK button and no other action.
                DialogHelper.createAlertDialog(
                    context,
                    targetQQNum,
                    getResString(R.string.common_ok),
                    null,
                ).show()
            }
        }

        // multi click app icon to show apk info
        viewBinding.appIcon.setMultiClickListener(4) {
            // Four taps on the app icon open the APK info dialog.
            showApkInfoDialog(context, it)
        }
    }

    /**
     * Runs only for a logged-in user. It shows the logout button, reveals the cloud PC rows when
     * they apply, and wires the test-upgrade and privacy-collected rows.
     */
    private fun initAccountSection() {
        val context = this@SettingActivity
        viewBinding.logoutButton.visibility = View.VISIBLE

        // reset cloud pc
        val userInfo = ServiceLocator.getService("account", IAccountService::class.java).userInfoViewModel.userInfoLiveData.value
        val gamingViewModel = ServiceLocator.getService("gaming", GamingService::class.java).getGamingViewModel()
        // A null result or an expired cloud PC leaves both cloud PC rows as the layout defines
        // them.
        val cpInfo = gamingViewModel.getCloudPcInfo("cloud_pc")
        if (cpInfo != null && !cpInfo.isCloudPcExpired) {
            viewBinding.settingResetCloudPcDisk.root.visibility = View.VISIBLE
            viewBinding.settingSwitchCloudPcMode.root.visibility = View.VISIBLE
        }

        // test upgrade
        val testflight = CustomizeSettingsConfig.getInt("apk_testflight", "setting_entry", 0)
        // Any nonzero setting_entry value shows the test-upgrade row; the default 0 keeps it
        // unattached.
        if (testflight != 0) {
            viewBinding.settingTestUpgrade.root.visibility = View.VISIBLE
            viewBinding.settingTestUpgrade.settingTitle.text = getResString(R.string.account_check_test_upgrade)
            setDebouncedClickListener(viewBinding.settingTestUpgrade.root) {
                val upgradeChecker = ServiceLocator.getService("upgrade", UpgradeChecker::class.java)
                // The second argument is passed as null.
                upgradeChecker.checkTestFlight(context, null)
            }
        }

        // user privacy
        viewBinding.settingPrivacyCollected.root.visibility = View.VISIBLE
        // This row is shown to logged-in users only, and its handler is attached here rather than
        // in initSettingItems.
        viewBinding.settingPrivacyCollected.settingTitle.text = getResString(R.string.account_privacy_collected)
        setDebouncedClickListener(viewBinding.settingPrivacyCollected.root) {
            val service = ServiceLocator.get(UserInfoService::class.java)
            // On success the response body goes to openRedirectUrl; on failure only the message is
            // toasted and the code is dropped.
            service.fetchAccountInfo(
                { body -> openRedirectUrl(context, body) },
                { code, msg -> showErrorToast(code, msg) },
            )
        }
    }

    /**
     * Opens ApkInfoDialog on this activity; the tapped view is not used.
     */
    private fun showApkInfoDialog(
        context: SettingActivity,
        it: View,
    ) {
        val apkInfoDialog = ApkInfoDialog(context)
        apkInfoDialog.show()
    }

    /**
     * Reports the confirmation, marks prefetch done and shows a loading dialog before sending the
     * sign-out request. Both callbacks do the same three things: dismiss the dialog, refresh the
     * user and finish the activity. The screen therefore closes whether the server accepts or
     * rejects the sign-out.
     */
    private fun onSignOutClicked(
        context: SettingActivity,
        it: View,
    ) {
        ReportServiceHolder.reporter().report("sign_out_sure")
        val loginService = ServiceLocator.getService("account", LoginService::class.java)
        loginService.markPrefetchDone()
        val dialog = DialogHelper.createLoadingDialog(
            context,
            getResString(R.string.account_logout_ing),
            false,
        )
        dialog.show()
        val successCallback = { response: SimpleHttp.Response ->
            dialog.dismiss()
            val userInfoService = ServiceLocator.get(UserInfoService::class.java)
            userInfoService.refreshUser()
            context.finish()
        }
        val errorCallback = { code: Int, msg: String ->
            dialog.dismiss()
            val userInfoService = ServiceLocator.get(UserInfoService::class.java)
            userInfoService.refreshUser()
            context.finish()
        }
        val accountService = ServiceLocator.getService("account", AccountHttpService::class.java)
        accountService.signOut(successCallback, errorCallback)
    }

    /**
     * The confirm action sends the storage reset; the cancel action is null.
     */
    private fun showResetCloudMobileDialog() {
        DialogHelper.createConfirmDialogRes(
            this,
            R.string.common_tip_title,
            R.string.account_reset_cloud_mobile_tip,
            R.string.account_confirm_reset,
            R.string.common_cancel,
            { requestResetCloudMobileStorage(it) }, null,
        ).show()
    }

    /**
     * Opens the reset confirmation dialog.
     */
    private fun onResetCloudMobileClicked(context: SettingActivity) {
        context.showResetCloudMobileDialog()
    }

    /**
     * Opens the cloud PC reset page.
     */
    private fun onResetCloudPcDiskClicked(context: SettingActivity) {
        context.openResetCloudPc()
    }

    /**
     * Opens the cloud PC mode page.
     */
    private fun onSwitchCloudPcModeClicked(context: SettingActivity) {
        context.openCloudPcModel()
    }

    /**
     * Sends an HTTP DELETE to the cloud-mobile-storage endpoint through an anonymous subclass of
     * SimpleHttp.DeleteRequest, then routes the outcome to the success or failure handler below.
     */
    private fun requestResetCloudMobileStorage(v: View) {
        val url = ApiUrls.buildUrl("/api/v2/cloud-mobile-storage")
        object : SimpleHttp.DeleteRequest<SimpleHttp.Response>(url) {}
            .setSuccessCallback { response -> onResetCloudMobileSuccess(response) }
            .setErrorCallback { code, msg -> onResetCloudMobileFailure(code, msg) }
            .send()
    }

    /**
     * The response body is not read; any success shows the generic success toast.
     */
    private fun onResetCloudMobileSuccess(response: SimpleHttp.Response) {
        val message = R.string.common_action_success
        ToastUtils.showToastRes(message)
    }

    /**
     * Only the server message reaches the user; the error code is ignored.
     */
    private fun onResetCloudMobileFailure(code: Int, msg: String) {
        ToastUtils.showIconToast(msg)
    }

    /**
     * Throws a JSONException if the body is not a JSON object. When redirect_url is absent, the
     * default is null and nothing opens.
     */
    private fun openRedirectUrl(context: SettingActivity, body: String) {
        val json = JSONObject(body)
        val urlRedirect = json.optStringOrDefault("redirect_url", null)
        if (urlRedirect != null) {
            Router.getInstance().build("/libenhance/WebViewActivity")
                .withString("URL", urlRedirect).navigation(context)
        }
    }

    /**
     * Passes the bare fragment to WebViewLauncher.openFormattedUrl rather than building it with
     * ApiUrls.buildUrl as the other pages do.
     */
    private fun openResetCloudPc() {
        val url = "#/resetcloudpc"
        WebViewLauncher.openFormattedUrl(this, url)
    }

    /**
     * Opens the cloud PC mode page in the full-screen gaming web view, using the "Url" extra key.
     */
    private fun openCloudPcModel() {
        val url = ApiUrls.buildUrl("#/cloudpcmodel")
        Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
            .withString("Url", url).navigation(this)
    }

    /**
     * Used by the privacy-collected lookup; only the message is shown and the code is ignored.
     */
    private fun showErrorToast(code: Int, msg: String) {
        ToastUtils.showIconToast(msg)
    }

    /**
     * Called on the IO thread from the clear-cache handler; its return value goes unused by the
     * main-thread callback.
     */
    private fun clearMiniGameCache() {
        val dialogCallback = ServiceLocator.get(DialogCallback::class.java)
        dialogCallback.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released only when the account section read the gaming view model at creation.
        if (accountSectionInited) {
            // The flag matches the condition under which initAccountSection read this view model
            // in onCreate.
            ServiceLocator.getService("gaming", GamingService::class.java).getGamingViewModel().release()
        }
    }
}

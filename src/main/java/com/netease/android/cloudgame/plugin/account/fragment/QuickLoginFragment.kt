/*
 * Shows a one-tap phone login panel for a number prefilled through the carrier, and falls back to
 * the mobile-number input screen when that path isn't available or fails. onCreateView inflates
 * the binding and title bar, and onFirstVisible decides whether to skip straight to the input
 * screen or wait for the prefetch result. Once a result arrives, showPrefetchView fills in the
 * masked number, the carrier tip, the protocol text, the login buttons and an optional banner. The
 * login chain then runs runAfterProtocolCheck, startQuickLogin, optionally fetchMaskedMobile, then
 * fetchYidunToken and loginByToken, and ends by posting LoginSuccessEvent. The binding and the
 * single reused loading dialog are the state that all of these steps share.
 */
package com.netease.android.cloudgame.plugin.account.fragment

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.navigation.fragment.findNavController
import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.image.ImageRequestOptions
import com.netease.android.cloudgame.plugin.account.AccountColorRes
import com.netease.android.cloudgame.plugin.account.AccountDrawableRes
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.IdRes
import com.netease.android.cloudgame.plugin.account.LoginService
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import com.netease.android.cloudgame.plugin.export.data.LoginResultCallback
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.hideView
import com.netease.android.cloudgame.utils.show
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.isActivityAlive
import com.netease.android.cloudgame.utils.booleanOrFalse
import com.netease.android.cloudgame.utils.getColor as resolveColor
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import logging.Logger
import app.login.LoginStore
import events.LoginSuccessEvent
import app.contract.UserInfoService
import app.device.CustomizeSettings
import app.report.ReportServiceHolder
import app.verify.QuickLoginService
import app.res2.ServiceLocator
import account.binding.LoginQuickPanelBinding
import app.toast.ToastUtils
import span.ClickSpanUtil
import linktext.LinkTextHelper

/**
 * Setup runs in onFirstVisible rather than onViewCreated, so nothing beyond the title bar is wired
 * until the fragment is first shown.
 */
class QuickLoginFragment : LazyFragment() {

    /**
     * Assigned in onCreateView, so every other method touching the views assumes onCreateView has
     * already run; reading it earlier throws.
     */
    private lateinit var viewBinding: LoginQuickPanelBinding

    /**
     * Created on the first login attempt and reused after that; every success and failure path of
     * the login chain dismisses it.
     */
    private var loginDialog: Dialog? = null

    private val tag = "QuickLoginFragment"

    /**
     * Clickable spans left on the protocol text are detached here, and ClickSpanUtil instances are
     * released first, before the view hierarchy is torn down by super.
     */
    override fun onDestroyView() {
        val maskedText = viewBinding.protocolText.text
        // Spans are only walked when the stored text is a SpannableString; text of any other type
        // is left untouched.
        if (maskedText is SpannableString) {
            // getSpans returns an array copy, so removing each span inside the loop does not
            // disturb the iteration.
            maskedText.getSpans(0, maskedText.length, ClickableSpan::class.java).forEach { span ->
                if (span is ClickSpanUtil) {
                    span.release()
                }
                maskedText.removeSpan(span)
            }
        }
        super.onDestroyView()
    }

    override fun onFirstVisible() {
        super.onFirstVisible()

        // A nullable Boolean, where null is treated like false by booleanOrFalse below.
        val needPrefetchForLogin = ServiceLocator.getService("account", LoginService::class.java).getHintOnePass()
        Logger.info(tag, "isHintOnePass $needPrefetchForLogin")
        // Quick login is skipped (input opened with false) when prefetching already finished or
        // the hint is false or null. For example, hint = null gives booleanOrFalse() false, so the
        // fragment navigates away at once.
        if (ServiceLocator.getService("account", LoginService::class.java).isPrefetchDone() || !needPrefetchForLogin.booleanOrFalse()) {
            navigateToLoginInput(false)
            return
        }

        // 一键登录
        if (needPrefetchForLogin != null) {
            // Past the early return the hint is known to be true, so "state" here is reported as
            // 1.
            ReportServiceHolder.getService().userV2(
                "one_pass_login_show",
                mapOf(
                    "state" to (if (needPrefetchForLogin) 1 else 0),
                    "classification" to "one_pass"
                )
            )
        }
        // Choosing another phone opens the input screen with true, marking that the user came from
        // the quick-login panel.
        viewBinding.otherPhoneLogin.setDebouncedClickListener {
            if (needPrefetchForLogin != null) {
                ReportServiceHolder.getService().userV2(
                    "one_pass_phone_switch",
                    mapOf(
                        "state" to (if (needPrefetchForLogin) 1 else 0)
                    )
                )
            }
            navigateToLoginInput(true)
        }
        // The fragment is the lifecycle owner, so updates stop when it is destroyed. A null or
        // unsuccessful result falls back to the input screen with false; a success renders the
        // panel and sends two exposure reports.
        ServiceLocator.getService("account", LoginService::class.java).getMobileNumberData().observe(this) { prefetchResult ->
            Logger.info(tag, "prefetch result : ${prefetchResult?.getMaskNumber()}")
            if (prefetchResult == null || !prefetchResult.isSuccess()) {
                navigateToLoginInput(false)
            } else {
                showPrefetchView(prefetchResult)
                ReportServiceHolder.getService().userV2("login_show", mapOf("new_user" to ServiceLocator.getService(UserInfoService::class.java).getLoginType()))
                // 登录页曝光
                ReportServiceHolder.getService().userV2(
                    "cg_login_view",
                    mapOf("login_mode" to "one_click_login")
                )
            }
        }
    }

    /**
     * Switches from the loading state to the filled panel and wires every action on it; it runs
     * for each successful result the observer receives.
     */
    private fun showPrefetchView(prefetchResult: LoginResultCallback) {
        viewBinding.loadingView.hideView()
        viewBinding.mobileContainer.show()
        viewBinding.maskedMobileText.text = prefetchResult.getMaskNumber()
        // Operator codes 1, 2 and 3 map to names; any other code gives "", which leaves the
        // carrier tip at its layout default.
        val carrierName = getCarrierName(prefetchResult.getOperatorType())
        if (!carrierName.isBlank()) {
            viewBinding.carrierTip.text = formatResString(AccountStrings.account_st_tip_carrier, getCarrierName(prefetchResult.getOperatorType()))
        }
        // The same operator code picks the carrier protocol name inserted into the registration
        // protocol; an unknown code inserts an empty string.
        val accountName = when (prefetchResult.getOperatorType()) {
            1 -> formatResString(AccountStrings.account_st_account_name, getResString(AccountStrings.account_st_cucc_protocol))
            2 -> formatResString(AccountStrings.account_st_account_name, getResString(AccountStrings.account_st_cmcc_protocol))
            3 -> formatResString(AccountStrings.account_st_account_name, getResString(AccountStrings.account_st_ctcc_protocol))
            else -> ""
        }
        // This raw HTML string is reused: parsed here for the text view, and later handed to the
        // confirmation dialog by runAfterProtocolCheck.
        val protocolHtml = formatResString(AccountStrings.account_st_register_protocol, accountName)
        viewBinding.protocolText.text = Html.fromHtml(protocolHtml)
        // Links are tinted with the brand color, and a click opens the web view route with the URL
        // as the "URL" extra; an empty or null URL is ignored.
        LinkTextHelper.linkify(viewBinding.protocolText, false, resolveColor(AccountColorRes.color_brand), object : LinkTextHelper.LinkClickListener {
            override fun onLinkClick(view: View?, url: String?) {
                if (url.isNullOrEmpty()) {
                    return
                }
                Logger.info("PasswordLoginFragment", "click url $url")
                ARouter.getInstance().build("/libenhance/WebViewActivity")
                    .withString("URL", url)
                    .navigation(requireActivity())
            }
        })
        // The button is enabled only once a prefetched number is shown, so login can't start
        // without one.
        viewBinding.loginBtn.setTextColor(Color.WHITE)
        viewBinding.loginBtn.isEnabled = true
        viewBinding.loginBtn.setIsOn(true)
        viewBinding.loginOptions.show()
        // The login button and third-party entries both pass through the protocol check, so none
        // of them proceeds while the checkbox is off unless the user agrees in the dialog.
        viewBinding.loginBtn.setDebouncedClickListener {
            runAfterProtocolCheck(protocolHtml) {
                startQuickLogin()
            }
        }

        // Only the "wechat" and "qq" platforms start a login; any other platform value does
        // nothing even after agreement.
        viewBinding.thirdPartyLoginView.setOnLoginClickListener { uiBthEntry ->
            runAfterProtocolCheck(protocolHtml) {
                if (uiBthEntry.platform == "wechat") {
                    viewBinding.thirdPartyLoginView.loginWithWechat()
                } else if (uiBthEntry.platform == "qq") {
                    viewBinding.thirdPartyLoginView.loginWithQq()
                }
            }
        }

        // The banner appears only if isPlayingGame is true, the "login_switch" setting equals 1
        // and the banner URL is non-empty. For example, a switch of 0 hides the banner and ends
        // setup here.
        val hitNewUserBonus = ServiceLocator.getService(UserInfoService::class.java).isPlayingGame()
        val switch = CustomizeSettings.getIntOrDefault("new_user", "login_switch", 0)
        val bannerUrl = CustomizeSettings.getStringOrDefault("new_user", "log_in_img", "")
        Logger.info(tag, "hitNewUserBonus $hitNewUserBonus, funSwitch $switch, unlogin banner url:$bannerUrl")
        if (!hitNewUserBonus || switch != 1 || bannerUrl.isEmpty()) {
            viewBinding.bannerImage.visibility = View.GONE
            return
        }
        // When the image loads, the banner's aspect ratio is set from the drawable's intrinsic
        // size (750×300 gives "750:300"), and the title text and top logo are removed to make room
        // for it.
        ImageLoader.glideLoader.displayWithListener(
            requireContext(), viewBinding.bannerImage,
            ImageRequestOptions(bannerUrl).apply {
                this.resetSize()
            }
        ) { drawable ->
            viewBinding.bannerImage.visibility = View.VISIBLE
            viewBinding.titleBar.header.label.setText("")
            viewBinding.bannerImage.updateLayoutParams<ConstraintLayout.LayoutParams> {
                dimensionRatio = "${drawable.intrinsicWidth}:${drawable.intrinsicHeight}"
            }
            viewBinding.topLogo.visibility = View.GONE
            viewBinding.bannerImage.setImageDrawable(drawable)
        }
    }

    /**
     * Runs the action at once when the protocol checkbox is on. Otherwise it shows a protocol
     * dialog with an empty title, and agreeing there turns the checkbox on and then runs the same
     * action.
     */
    private fun runAfterProtocolCheck(protocolString: String, runnable: () -> Unit) {
        if (viewBinding.protocolCheckBox.isOn()) {
            runnable.invoke()
        } else {
            DialogHelper.createProtocolDialog(
                requireActivity(),
                "",
                protocolString,
                getResString(AccountStrings.account_st_protocol_agree_and_ok),
                getResString(AccountStrings.account_st_protocol_cancel),
                { _ ->
                    viewBinding.protocolCheckBox.setIsOn(true)
                    runnable.invoke()
                },
                null, object : LinkTextHelper.LinkClickListener {
                    override fun onLinkClick(view: View?, url: String?) {
                        if (url.isNullOrEmpty()) {
                            return
                        }
                        Logger.info(tag, "click url $url")
                        ARouter.getInstance().build("/libenhance/WebViewActivity")
                            .withString("URL", url)
                            .navigation(requireActivity())
                    }
                }
            ).show()
        }
    }

    /**
     * Maps operator codes 1, 2 and 3 to display names and anything else to "", which
     * showPrefetchView treats as "no tip".
     */
    private fun getCarrierName(carrierType: Int): String {
        return when (carrierType) {
            1 -> getResString(AccountStrings.account_st_cucc_account_name)
            2 -> getResString(AccountStrings.account_st_cmcc_account_name)
            3 -> getResString(AccountStrings.account_st_ctcc_account_name)
            else -> ""
        }
    }

    /**
     * Shows the loading dialog, then fetches a login token. If the pre-login state is no longer
     * valid, the number is prefetched again first and the token fetch happens in that callback.
     */
    private fun startQuickLogin() {
        val isValid = ServiceLocator.getService("yidun", QuickLoginService::class.java).isPreLoginValid()
        Logger.info(tag, "yidun token valid is $isValid")

        // The dialog is built once. A later attempt dismisses the existing one before showing it
        // again, so the non-null assertion below always has a value.
        if (loginDialog == null) {
            loginDialog = DialogHelper.createLoadingDialog(requireActivity(), getResString(AccountStrings.account_st_login_doing), false)
        } else {
            loginDialog?.dismiss()
        }
        loginDialog!!.show()

        // 无效则重新取号
        if (!isValid) {
            // Both callback arguments are ignored; only the success of the re-prefetch matters.
            // Its failure path is handled inside fetchMaskedMobile.
            fetchMaskedMobile { _, _ ->
                fetchYidunToken()
            }
        } else {
            fetchYidunToken()
        }
    }

    /**
     * Requests the one-pass token. An error shows a toast, closes the dialog and falls back to the
     * input screen with true.
     */
    private fun fetchYidunToken() {
        ServiceLocator.getService("yidun", QuickLoginService::class.java).requestOnePass(object : QuickLoginTokenListener {
            override fun onGetTokenError(ydToken: String?, errorMsg: String?) {
                Logger.warn(tag, "get token error, errorMsg: $errorMsg")
                ToastUtils.showToast(getResString(AccountStrings.account_st_login_failed))
                loginDialog?.dismiss()
                navigateToLoginInput(true)
            }

            override fun onGetTokenSuccess(ydToken: String?, accessCode: String?) {
                Logger.info(tag, "get token success")
                // The server login starts only when both token and access code are non-blank.
                if (!ydToken.isNullOrBlank() && !accessCode.isNullOrBlank()) {
                    loginByToken(ydToken, accessCode)
                }
            }
        })
    }

    /**
     * Exchanges the token and access code with the server. The success callback gets the user name
     * and always ends by posting LoginSuccessEvent; a failure toasts, closes the dialog and
     * returns to the input screen.
     */
    private fun loginByToken(ydToken: String, accessCode: String) {
        val httpService = ServiceLocator.getService("account", AccountHttpService::class.java)
        httpService.loginByYidunToken(ydToken, accessCode, { userName ->
            Logger.info(tag, "login success")

            val userInfoService = ServiceLocator.getService(UserInfoService::class.java)
            // The existing session is cleared before any post-login reporting or password checks
            // run.
            userInfoService.clearSession()

            // 登录成功
            ReportServiceHolder.getService().personalReport("login", mapOf("timestamp" to (System.currentTimeMillis()/1000)))

            // 上报设备信息
            ReportServiceHolder.getService().report("device_info")

            // The hint is read again here, so "state" reflects its value at login time; no report
            // is sent when it is null.
            val oldInfo = ServiceLocator.getService("account", LoginService::class.java).getHintOnePass()
            if (oldInfo != null) {
                ReportServiceHolder.getService().userV2(
                    "one_pass_registered",
                    mapOf(
                        "phone" to userName,
                        "classification" to "one_pass",
                        "state" to (if (oldInfo) 1 else 0)
                    )
                )
            }

            // 登录成功
            ReportServiceHolder.getService().userV2(
                "cg_login_succeed",
                mapOf("login_mode" to "one_click_login")
            )

            // With no user name there is no phone to check for a password, so login completes
            // right away.
            if (userName.isBlank()) {
                loginDialog?.dismiss()
                EventBuses.globalBus.post(LoginSuccessEvent(LoginStore.getInstance().getUid()))
                return@loginByYidunToken
            }

            // 校验手机号是否设置密码
            httpService.queryUserPwd(
                LoginInputMobileFragment.defaultCountryCode.code!!, userName, {
                    loginDialog?.dismiss()
                    // 已存在手机号需要弹密码设置页 or 前往设置密码页
                    if (it.isRegistered && it.hasPwd == false && it.ignorePwdPopup != true && activity.isActivityAlive()) {
                        ARouter.getInstance().build("/account/SetPasswordActivity")
                            .withInt("source_page", ActivityExtra.SetPasswordActivity.SourcePage.SET_PASSWORD_FROM_LOGIN.ordinal)
                            .withString("ct_code", LoginInputMobileFragment.defaultCountryCode.code!!)
                            .withString("phone", userName)
                            .withTransition(0, 0)
                            .navigation(activity)
                    }
                    // The success event is posted whether or not the set-password page was opened,
                    // and the query's error callback posts it too.
                    EventBuses.globalBus.post(LoginSuccessEvent(LoginStore.getInstance().getUid()))
                },
                { _, _ ->
                    loginDialog?.dismiss()
                    EventBuses.globalBus.post(LoginSuccessEvent(LoginStore.getInstance().getUid()))
                })
        }, { code, msg ->
            Logger.warn(tag, "login failed, code $code, msg $msg")
            ToastUtils.showToast(getResString(AccountStrings.account_st_login_failed))
            loginDialog?.dismiss()
            navigateToLoginInput(true)
        })
    }

    /**
     * The callback runs only on success, with the token and masked number. The error case is fully
     * handled here (dialog dismissed, toast, fallback with true), so callers never hear of it.
     */
    private fun fetchMaskedMobile(b: (phoneToken: String?, maskedMobileString: String?) -> Unit) {
        ServiceLocator.getService("yidun", QuickLoginService::class.java).prefetchMobileNumber(object : QuickLoginPreMobileListener {
            override fun onGetMobileNumberError(
                ydToken: String?,
                errorMsg: String?
            ) {
                Logger.warn(tag, "get mask mobile number error, errorMsg: $errorMsg")
                loginDialog?.dismiss()
                ToastUtils.showToast(getResString(AccountStrings.account_st_login_failed))
                navigateToLoginInput(true)
            }

            override fun onGetMobileNumberSuccess(
                ydToken: String?,
                mobileMaskNumber: String?
            ) {
                Logger.info(tag, " get mask mobile number success, mobileMaskNumber: $mobileMaskNumber")
                b.invoke(ydToken, mobileMaskNumber)
            }
        })
    }

    /**
     * The flag tells the input screen whether the user arrived from the quick-login panel: true
     * after a user switch or a failure, false when quick login was never offered.
     */
    private fun navigateToLoginInput(isFromQuickLogin: Boolean) {
        val nav = findNavController()
        nav.navigate(
            IdRes.action_quick_login_to_input_mobile,
            Bundle().apply {
                putBoolean(LoginInputMobileFragment.Argument.FROM_QUICK_LOGIN.name, isFromQuickLogin)
            }
        )
    }

    /**
     * The view is inflated without attaching to the container. The title bar is pushed below the
     * status bar and sized to the action-bar height, and its back icon finishes the whole
     * activity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = LoginQuickPanelBinding.inflate(inflater, container, false)
        val titleBar = viewBinding.titleBar
        val titleParams = titleBar.root.layoutParams as ConstraintLayout.LayoutParams
        titleParams.topMargin = ScreenUtils.getStatusBarHeight(context)
        titleParams.height = ScreenUtils.getActionBarHeight(context)
        titleBar.root.layoutParams = titleParams
        val topBack = titleBar.footer.icon
        topBack.setImageResource(AccountDrawableRes.ic_title_back)
        topBack.setBackgroundResource(AccountDrawableRes.bg_title_back)
        topBack.setDebouncedClickListener {
            requireActivity().finish()
        }
        // This title can later be cleared by the banner load callback in showPrefetchView.
        titleBar.header.label.text = getResString(AccountStrings.account_st_login)
        return viewBinding.root
    }
}

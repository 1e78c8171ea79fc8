/*
 * Handles the SMS-code step of phone login: the code typed by the user, with the country code and
 * phone from the fragment arguments, goes to AccountHttpService as a plain SMS login or, from the
 * bind page, a bind-and-login. Error codes 1122–1124 (and 3200 on login) open a captcha whose
 * ticket retries the request, while 1125 starts a cooling countdown. Two CountDownHelper instances
 * lock the resend and login buttons. Their remaining time and the verifying/logging-out flags live
 * in the activity-scoped LoginViewModel, so they survive pause and re-entry. A successful login
 * ends with a password check and a LoginSuccessEvent.
 */
package com.netease.android.cloudgame.plugin.account.fragment

import android.app.Dialog
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.commonui.view.CountDownHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.AccountDrawableRes
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.IdRes
import com.netease.android.cloudgame.plugin.account.LoginService
import com.netease.android.cloudgame.plugin.account.data.UserPwdResponse
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import com.netease.android.cloudgame.utils.InputValidator
import keyboard.KeyboardUtils
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.hideView
import com.netease.android.cloudgame.utils.isActivityAlive
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.show
import com.netease.nis.captcha.Captcha
import app.login.LoginStore
import app.verify.CaptchaService
import app.device.CustomizeSettings
import account.binding.SwitchFormBinding
import events.LoginSuccessEvent
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.contract.UserInfoService
import app.account.login.LoginViewModel

class LoginInputSmsFragment : LazyFragment() {

    /**
     * Keys for the arguments bundle; onFirstVisible reads each value using the constant's name as
     * the key string.
     */
    enum class Argument {
        // 国家码，不带加号
        COUNTRY_CODE,

        // 手机号
        PHONE_NUMBER,

        // 易盾令牌
        YIDUN_TICKET,

        // 手机号是否已注册
        PHONE_REGISTERED,

        // 是否已绑定后的登录
        IS_FROM_BIND_PAGE,
    }

    /**
     * Set in onCreateView; every later access uses !!, so any method that touches it must run
     * while the view exists.
     */
    private var binding: SwitchFormBinding? = null

    /**
     * Locks the resend button. It is created in onFirstVisible together with loginCountDownHelper,
     * so the countdown methods need that call to have run first.
     */
    private lateinit var smsCountDownHelper: CountDownHelper

    /**
     * Template formatted with the remaining seconds on each resend tick; resendSmsCode sets the
     * normal countdown text and the cooling paths set the cooling text.
     */
    private var countDownText: String? = null

    /**
     * Locks the login button during the cooling period that error 1125 starts.
     */
    private lateinit var loginCountDownHelper: CountDownHelper

    /**
     * Built by the first doLogin and reused afterwards; it is dismissed on each success, failure
     * and password-check outcome.
     */
    private var loadingDialog: Dialog? = null

    private var countryCode: String? = null

    private var phone: String? = null
    private var yidunTicket: String? = null
    private var phoneRegistered: Boolean = false
    /**
     * Guards checkPasswordLogin so only one queryUserPwd runs at a time; both of its callbacks
     * reset it.
     */
    private var requesting = false

    private var isFromBindPage = false

    private val viewModel: LoginViewModel by activityViewModels()

    private val TAG = "LoginInputSmsFragment"

    /**
     * Makes onFirstVisible auto-request an SMS code only once per fragment instance.
     */
    private var firstVisible = true

    /**
     * Cooling time in seconds from the customize settings, 200 when not configured; used both in
     * the cooling toasts and as the start count of either cooling countdown.
     */
    private val countDownSeconds = CustomizeSettings.getIntOrDefault(
        "yidun_signin_validate",
        "risk_control_cooling_time", 200
    )
    /**
     * Adapts the captcha callbacks to a single ticket callback. onValidated stores the result, or
     * "" when the check failed or returned null. onClose passes it on only for
     * VERIFY_SUCCESS_CLOSE; any other close drops it, so the pending retry never runs. If onClose
     * arrives without a prior onValidated, the callback receives null.
     */
    class VerifyCallback(
        private val callback: ((yidunTicket: String?) -> Unit)?
    ) : CaptchaService.CaptchaCallback {

        private var validateResult: String? = null

        override fun onValidated(valid: Boolean, validate: String?) {
            validateResult = if (valid && validate != null) {
                validate
            } else {
                ""
            }
        }

        override fun onClose(closeType: Captcha.CloseType) {
            if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                callback?.invoke(validateResult)
            }
        }
    }
    /**
     * Error callback of the password query made after login succeeded. Because the login is
     * already done, the dialog is closed and the success event is still posted.
     */
    private fun onUserInfoFailed(code: Int, msg: String?) {
        loadingDialog?.dismiss()
        EventBuses.globalBus.post(LoginSuccessEvent(LoginStore.getInstance().uid))
    }
    /**
     * Routes the error through handleLoginFail, which may start a captcha retry or the cooling
     * countdown.
     */
    private fun onLoginFailed(code: Int, msg: String?) {
        Logger.warn(TAG, "login failed, code $code, msg $msg")
        loadingDialog?.dismiss()
        handleLoginFail(code, msg)
    }
    /**
     * Does nothing without a phone or country code; the ticket may be "" when none is held.
     */
    private fun requestSmsCode(yidunTicket: String) {
        if (phone.isNullOrEmpty() || countryCode.isNullOrEmpty()) {
            return
        }
        val accountHttpService =
            ServiceLocator.getService(
                "account",
                AccountHttpService::class.java
            )

        accountHttpService.getSmsCode(
            countryCode ?: "",
            phone ?: "",
            yidunTicket,
            { onSmsCodeReceived(it) },
            { code, msg -> onSmsCodeError(code, msg) }
        )
    }

    /**
     * Success callback of getSmsCode. Clears isVerifying so the next resend skips the captcha and
     * fills the input when the response carries a non-empty string. It reports the one-pass hint
     * state as 1 or 0 only when LoginService returns one.
     */
    private fun onSmsCodeReceived(smsCodeWrapper: String) {
        Logger.info(TAG, "get sms code")
        viewModel.isVerifying = false
        if (smsCodeWrapper.isNotEmpty()) {
            binding!!.smsInput.setText(smsCodeWrapper)
        }

        val oneKeyLoginState = ServiceLocator.getService("account",
            LoginService::class.java).getHintOnePass()
        if(oneKeyLoginState!=null){
            ReportServiceHolder.getService().userV2("one_pass_msg",
                mapOf("phone" to (phone?:""), "state" to (if(oneKeyLoginState) 1 else 0)))
        }
    }
    private fun onSmsCodeError(errorCode: Int, errorMsg: String?) {
        handleRequestSmsCodeFail(errorCode, errorMsg)
    }
    /**
     * Shows the captcha on the current activity; the callback runs only after a successful close.
     */
    private fun verifyCaptcha(callback: ((yidunTicket: String?) -> Unit)) {
        ServiceLocator.getService("yidun", CaptchaService::class.java)
            .showCaptcha(requireActivity(), VerifyCallback(callback))
    }
    /**
     * Runs countDownSeconds ticks of one second each. Setting isLoggingOut makes the next login()
     * pass through the captcha first.
     */
    private fun startLoginCountDown() {
        loginCountDownHelper.setCount(countDownSeconds)
        loginCountDownHelper.start(1000L)

        viewModel.isLoggingOut = true
    }
    /**
     * Clears isLoggingOut before branching, so only a fresh 1125 puts login back behind the
     * captcha. Codes 3200 and 1122–1124 are reported and open a captcha, then doLogin retries with
     * the new ticket. Code 1125 is reported, shows the cooling tip with countDownSeconds and locks
     * the login button. Any other code is shown as "message [code]".
     */
    private fun handleLoginFail(errorCode: Int, errorMsg: String?) {
        Logger.info(TAG, "handleLoginFail: $errorCode, $errorMsg")

        viewModel.isLoggingOut = false
        when (errorCode) {
            3200,
            1122,
            1123,
            1124 -> {
                ReportServiceHolder.getService().userV2("yidun_verify_login_failed", mapOf("phone" to (phone?:""), "errorCode" to errorCode))
                verifyCaptcha {
                    this.doLogin(it)
                }
            }
            1125 -> {
                ReportServiceHolder.getService().userV2("yidun_verify_login_failed", mapOf("phone" to (phone?:""), "errorCode" to errorCode))
                ToastUtils.showIconToast(formatResString(AccountStrings.loginCoolingTip, countDownSeconds))
                startLoginCountDown()
            }
            else -> {
                ToastUtils.showIconToast("$errorMsg [${errorCode}]")
            }
        }

    }
    /**
     * Mirrors handleLoginFail for the SMS request. Codes 1122–1124 open a captcha, store its
     * ticket and request again. Code 1125 shows the cooling tip and starts the cooling countdown,
     * which sets isVerifying again. Other codes are toasted as "message [code]".
     */
    private fun handleRequestSmsCodeFail(errorCode: Int, errorMsg: String?) {
        Logger.info(TAG, "handleRequestSmsCodeFail: $errorCode, $errorMsg")
        viewModel.isVerifying = false

        when (errorCode) {
            1122,
            1123,
            1124 -> {
                ReportServiceHolder.getService().userV2("yidun_verify_captcha_failed", mapOf("phone" to (phone?:""), "errorCode" to errorCode))
                verifyCaptcha {
                    // Keeping the ticket lets a later resend reuse it when no captcha is needed.
                    this.yidunTicket = it
                    this.requestSmsCode(it ?: "")
                }
            }
            1125 -> {
                ReportServiceHolder.getService().userV2("yidun_verify_captcha_failed", mapOf("phone" to (phone?:""), "errorCode" to errorCode))
                ToastUtils.showIconToast(formatResString(AccountStrings.smsCoolingTip, countDownSeconds))
                startSmsCountDown()
            }
            else -> {

                ToastUtils.showIconToast("$errorMsg [$errorCode]")

            }
        }

    }
    /**
     * Uses the cooling text and countDownSeconds, for example 200 one-second ticks. Setting
     * isVerifying makes the next resend show a captcha before requesting.
     */
    private fun startSmsCountDown() {
        countDownText = getResString(AccountStrings.smsCoolingCountDown)
        smsCountDownHelper.setCount(countDownSeconds)
        smsCountDownHelper.start(1000L)

        viewModel.isVerifying = true
    }

    /**
     * Passes the same country code and phone to the password page under the keys "ctcode" and
     * "phone".
     */
    private fun switchToPasswordLogin(countryCode: String, phone: String) {
        ReportServiceHolder.getService().userV2("cg_login_mode_switch", mapOf("login_mode" to "password"))
        findNavController().navigate(IdRes.actionPasswordLogin,
            bundleOf(
                "ctcode" to countryCode,
                "phone" to phone
            ))
    }

    /**
     * After a 1125 cooling (isLoggingOut true), login needs a fresh captcha ticket; otherwise it
     * logs in with no ticket.
     */
    private fun login() {
        if (!viewModel.isLoggingOut) {
            doLogin(null)
        } else {
            verifyCaptcha {
                this.doLogin(it)
            }
        }
    }
    private fun onResendClick(v: View) {
        resendSmsCode()
    }
    /**
     * Starts the resend lock before the request is sent: 5 seconds in dev builds, 60 otherwise.
     * When isVerifying is false, the held yidunTicket (or "") is reused. When it is true, a
     * captcha is shown first and its result replaces the ticket.
     */
    private fun resendSmsCode() {
        countDownText = getResString(AccountStrings.smsCountDown)
        smsCountDownHelper.setCount(
            if (CGApp.appInfo.isDev) {
                5
            } else {
                60
            }
        )
        smsCountDownHelper.start(1000L)
        if (!viewModel.isVerifying) {
            requestSmsCode(yidunTicket ?: "")
        } else {
            verifyCaptcha {
                this.yidunTicket = it
                this.requestSmsCode(it ?: "")
            }
        }
    }
    /**
     * Records the pause time and the remaining time of each countdown, turning seconds into
     * milliseconds; for example, 37 seconds left saves 37000. The login countdown is kept in the
     * email fields.
     */
    private fun saveCountDownStates() {
        // 保存倒计时时间
        viewModel.smsStart = SystemClock.elapsedRealtime()
        viewModel.smsDuration = smsCountDownHelper.pausedRemaining * 1000L

        viewModel.emailStart = SystemClock.elapsedRealtime()
        viewModel.emailDuration = loginCountDownHelper.pausedRemaining * 1000L
    }

    /**
     * Does nothing while the login cooldown runs, so typing cannot re-enable a locked button.
     * Otherwise the button is on exactly when the SMS input is non-empty.
     */
    private fun updateLoginButton() {
        if (!loginCountDownHelper.isCountingDown) {
            if (binding!!.smsInput.text.isNullOrEmpty()) {
                binding!!.loginButton.setIsOn(false)
                binding!!.loginButton.isEnabled = false
            } else {
                binding!!.loginButton.setIsOn(true)
                binding!!.loginButton.isEnabled = true
            }
        }
    }
    /**
     * With the default country code the phone must pass InputValidator.isValidPhone; any other
     * country code only needs a non-blank phone. A valid number returns after starting the query,
     * or without one if a query is already in flight. Anything else falls through to the
     * invalid-phone toast.
     */
    private fun checkPasswordLogin(countryCode: String?, phone: String?) {
        if (!countryCode.isNullOrBlank()) {
            if ((countryCode == LoginInputMobileFragment.defaultCountryCode.code && InputValidator.isValidPhone(phone)) ||
                (countryCode != LoginInputMobileFragment.defaultCountryCode.code && !phone.isNullOrBlank())
            ) {
                if (!requesting) {
                    requesting = true
                    val accountHttpService =
                        ServiceLocator.getService(
                            "account",
                            AccountHttpService::class.java
                        )
                    accountHttpService.queryUserPwd(
                        countryCode,
                        phone!!,
                        { response -> onPasswordCheckResult(countryCode, phone, response) },
                        { code, msg -> onPasswordCheckError(code, msg) }
                    )
                }
                return
            }
        }
        ToastUtils.showToastRes(AccountStrings.invalidPhone)
    }
    /**
     * A result that arrives before isFirstVisibleDispatched() is true is dropped after clearing
     * requesting. Only hasPwd == true switches to the password page; false or null shows the
     * no-password tip.
     */
    private fun onPasswordCheckResult(
        countryCode: String,
        phone: String,
        response: UserPwdResponse
    ) {
        requesting = false
        if (!isFirstVisibleDispatched()) {
            return
        }

        if (response.hasPwd == true) {
            switchToPasswordLogin(countryCode, phone)
        } else {
            ToastUtils.showToastRes(AccountStrings.noPasswordSet)
        }
    }
    private fun onPasswordCheckError(code: Int, msg: String?) {
        requesting = false
        ToastUtils.showIconToast("$msg [$code]")

    }

    /**
     * Reads the SMS input and returns silently if it, the phone or the country code is empty. The
     * loading dialog is built once and otherwise dismissed before being shown again. From the bind
     * page, the pending account must have non-blank data, or an error toast ends the attempt
     * before any request. Both paths share the success and failure callbacks, and the ticket is
     * null on a plain first attempt.
     */
    private fun doLogin(yidunTicket: String?) {
        val sms = binding!!.smsInput.text?.toString() ?: ""
        Logger.info(TAG, "doLogin, countryCode $countryCode, phone $phone")
        if (countryCode.isNullOrEmpty() || phone.isNullOrEmpty() || sms.isEmpty()) {
            return
        }

        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createLoadingDialog(
                requireActivity(),
                getResString(AccountStrings.loggingIn),
                false
            )
        } else {
            loadingDialog!!.dismiss()
        }

        val onLoginSuccess = SimpleHttp.ResponseCallback<String> { this.onLoginSuccess(it) }
        val onLoginFailed = SimpleHttp.ErrorCallback { code, msg -> this.onLoginFailed(code, msg) }
        if (isFromBindPage) {
            if (viewModel.pendingAccount?.data.isNullOrBlank()) {
                ToastUtils.showErrorToastRes(AccountStrings.bindInfoMissing)
                return
            }
            loadingDialog?.show()
            ServiceLocator.getService("account", AccountHttpService::class.java)
                .bindAndLoginBySms(
                    countryCode!!, phone!!, sms, yidunTicket,
                    viewModel.pendingAccount!!,
                    onLoginSuccess, onLoginFailed
                )
        } else {
            loadingDialog!!.show()
            ServiceLocator.getService("account", AccountHttpService::class.java)
                .loginBySms(
                    countryCode!!, phone!!, sms, yidunTicket,
                    onLoginSuccess, onLoginFailed
                )
        }
    }
    /**
     * Clears the user-info session, then sends the login and device reports and a success report
     * tagged with the pending account's platform (bind page) or "sms_code". Outside the bind flow,
     * with a known phone, it queries the password state before posting LoginSuccessEvent.
     * Otherwise the event is posted right away.
     */
    private fun onLoginSuccess(loginToken: String) {
        Logger.info(TAG, "login success")

        ServiceLocator.getService(UserInfoService::class.java).clearSession()
        ReportServiceHolder.getService().personalReport(
            "login",
            mapOf("timestamp" to System.currentTimeMillis() / 1000)
        )
        ReportServiceHolder.getService()
            .personalReport("device_info")
        if(isFromBindPage){
            ReportServiceHolder.getService().userV2("cg_login_succeed", mapOf("login_mode" to (viewModel.pendingAccount?.platform?:"")))
        }else{
            val oneKeyLoginState = ServiceLocator.getService("account",
                LoginService::class.java).getHintOnePass()
            if(oneKeyLoginState!=null){
                ReportServiceHolder.getService().userV2("one_pass_registered",
                    mapOf("phone" to (phone?:""), "classification" to "msg", "state" to (if(oneKeyLoginState) 1 else 0)))
            }
            ReportServiceHolder.getService().userV2("cg_login_succeed", mapOf("login_mode" to "sms_code"))
        }
        if (countryCode.isNullOrBlank() || phone.isNullOrBlank() || isFromBindPage) {
            loadingDialog?.dismiss()
            EventBuses.globalBus.post(LoginSuccessEvent(LoginStore.getInstance().uid))
        }else {
            val accountHttpService =
                ServiceLocator.getService(
                    "account",
                    AccountHttpService::class.java
                )
            accountHttpService.queryUserPwd(
                countryCode!!, phone!!,
                { response -> onRegisteredCheck(response) },
                { code, msg -> onUserInfoFailed(code, msg) }
            )
        }


    }

    /**
     * Opens SetPasswordActivity, with no transition animation, only when all of these hold: the
     * account is registered, hasPwd is explicitly false, the popup is not ignored and the activity
     * is alive. The success event is posted in every case.
     */
    private fun onRegisteredCheck(
        response: UserPwdResponse
    ) {
        loadingDialog?.dismiss()

        if (response.isRegistered && response.hasPwd == false && response.ignorePwdPopup != true
            && activity.isActivityAlive()
        ) {
            ARouter.getInstance().build("/account/SetPasswordActivity")
                .withInt(
                    "source_page",
                    ActivityExtra.SetPasswordActivity.SourcePage.SET_PASSWORD_FROM_LOGIN
                        .ordinal
                )
                .withString("ct_code", countryCode)
                .withString("phone", phone)
                .withTransition(0, 0)
                .navigation(activity)
        }
        EventBuses.globalBus.post(LoginSuccessEvent(LoginStore.getInstance().uid))

    }
    /**
     * Inflates the form layout and places the top panel below the status bar at action bar height.
     * The back icon finishes the host activity.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SwitchFormBinding.inflate(inflater, container, false)

        // 填充状态栏
        val panelView = binding!!.panel.root
        val params = panelView.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = ScreenUtils.getStatusBarHeight(context)
        params.height = ScreenUtils.getActionBarHeight(context)
        panelView.layoutParams = params

        (binding!!.panel.footer)
            .icon
            .run {
                this.setImageResource(AccountDrawableRes.iconBack)
                this.setBackgroundResource(AccountDrawableRes.iconBackBackground)
                setDebouncedClickListener { requireActivity().finish() }
            }
        binding!!.panel.header.label.text = getResString(AccountStrings.login)

        return binding!!.root
    }

    /**
     * Saves both countdowns into the view model before leaving, so onFirstVisible can resume them.
     */
    override fun onPause() {
        super.onPause()
        saveCountDownStates()

        KeyboardUtils.hideKeyboard(binding!!.root)
    }
    /**
     * Reads the arguments, builds both countdown helpers and their listeners, wires the inputs and
     * buttons, then resumes saved countdowns or auto-requests a code.
     */
    override fun onFirstVisible() {
        super.onFirstVisible()

        countryCode = arguments?.getString(Argument.COUNTRY_CODE.name)
        phone = arguments?.getString(Argument.PHONE_NUMBER.name)
        yidunTicket = arguments?.getString(Argument.YIDUN_TICKET.name)
        phoneRegistered = arguments?.getBoolean(Argument.PHONE_REGISTERED.name) ?: false
        isFromBindPage = arguments?.getBoolean(Argument.IS_FROM_BIND_PAGE.name, false) ?: false
        Logger.info(
            TAG,
            "countryCode $countryCode, phone $phone, yidunTicket $yidunTicket, registered $phoneRegistered, needAgree ${viewModel.enabled}"
        )


        smsCountDownHelper = CountDownHelper(binding!!.resendButton)

        loginCountDownHelper = CountDownHelper(binding!!.loginButton)

        binding!!.smsInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The typed code is kept in viewModel.accountId so it can be restored when a
                // cooling countdown resumes.
                viewModel.accountId = s?.toString()
                updateLoginButton()
            }
        })

        binding!!.resendButton.setOnClickListener(this::onResendClick)
        if (isFromBindPage) {
            binding!!.passwordLoginLayout.hideView()
        } else {
            binding!!.passwordLoginLayout.show()
            binding!!.passwordLogin.setDebouncedClickListener {
                checkPasswordLogin(countryCode, phone)
            }
        }

        binding!!.loginHelp.setDebouncedClickListener {
            WebViewLauncher.openFormattedUrl(requireContext(), "#/loginhelp")
        }
        smsCountDownHelper.setListener(object : CountDownHelper.CountDownListener {
            override fun onTick(remaining: Int) {
                Logger.debug(TAG, "sms count down $remaining")
                // A tick with 0 remaining is left to onFinish, which re-enables the button and
                // restores the get-code text.
                if (remaining > 0) {
                    binding!!.resendButton.setIsOn(false)
                    binding!!.resendButton.isEnabled = false
                    binding!!.resendButton.text = countDownText?.format(remaining)
                }
            }

            override fun onFinish() {
                binding!!.resendButton.isEnabled = true
                binding!!.resendButton.setIsOn(true)
                binding!!.resendButton.text = getResString(AccountStrings.getVerifyCode)
            }
        })

        loginCountDownHelper.setListener(object : CountDownHelper.CountDownListener {
            override fun onTick(remaining: Int) {
                Logger.debug(TAG, "login count down $remaining")
                if (remaining > 0) {
                    binding!!.loginButton.setIsOn(false)
                    binding!!.loginButton.isEnabled = false
                    binding!!.loginButton.text = formatResString(AccountStrings.loginCountDown, remaining)
                }
            }

            // Restores the button state from the input instead of simply enabling it.
            override fun onFinish() {
                updateLoginButton()
                binding!!.loginButton.text = getResString(AccountStrings.login)
            }
        })

        binding!!.loginButton.setDebouncedClickListener {
            KeyboardUtils.hideKeyboard(requireActivity())
            login()
        }

        // Clears the view model session before returning to the phone entry page.
        binding!!.changePhone.setDebouncedClickListener {
            viewModel.clearSession()
            findNavController().popBackStack()
        }

        val smsRemaining = viewModel.smsRemaining
        val emailRemaining = viewModel.emailRemaining

        // A saved SMS countdown resumes only when no captcha ticket came with the arguments. For
        // example, 45500 ms left restarts at 45 seconds with the cooling text, and the saved code
        // is put back with the cursor at its end.
        if (yidunTicket.isNullOrBlank() && smsRemaining > 0) {
            countDownText = getResString(AccountStrings.smsCoolingCountDown)
            smsCountDownHelper.setCount((smsRemaining / 1000).toInt())
            smsCountDownHelper.start(1000L)

            if (!viewModel.accountId.isNullOrBlank()) {
                binding!!.smsInput.run {
                    setText(viewModel.accountId ?: "")
                    setSelection(viewModel.accountId?.length ?: 0)
                }
            }
        } else {
            if (!yidunTicket.isNullOrBlank()) {
                // 有易盾令牌时必然可以再次获取验证码
                viewModel.isVerifying = false
            }

            // 第一次进入页面则自动请求验证码，否则手动获取
            if (firstVisible) {
                firstVisible = false
                resendSmsCode()
            }
        }

        // The login cooling countdown resumes whether or not a ticket was passed, with
        // milliseconds cut down to whole seconds.
        if (emailRemaining > 0) {
            loginCountDownHelper.setCount((emailRemaining / 1000).toInt())
            loginCountDownHelper.start(1000L)
        }
    }

    /**
     * Runs each time the page is switched in, showing for example "+1 5550100" from the values
     * read in onFirstVisible.
     */
    override fun onSwitchIn() {
        super.onSwitchIn()

        binding!!.phoneText.text = "+${countryCode ?: ""} ${phone ?: ""}"
    }
}

/*
 * Runs the password step of phone login: it shows the phone number passed in the arguments, takes
 * a password, and on submit asks the account service for a salt, key and IV. The password is
 * salted, hashed, suffixed with server random text and DES-encrypted before login is called. Some
 * login failures reopen the captcha and retry with its token. The cooldown failure starts a
 * countdown on the login button and sets viewModel.switching, so the next attempt needs a captcha
 * first. Password text and cooldown state live in the activity-scoped LoginViewModel, which lets a
 * recreated view restore both in onFirstVisible after onDestroyView saved them.
 */
package com.netease.android.cloudgame.plugin.account.fragment

import android.app.Dialog
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import account.binding.SwitchEditBinding
import app.account.login.LoginViewModel
import app.device.CustomizeSettings
import app.contract.UserInfoService
import app.login.LoginStore
import events.LoginSuccessEvent
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.verify.CaptchaService
import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.commonui.view.CountDownHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.AccountColorRes
import com.netease.android.cloudgame.plugin.account.AccountDrawableRes
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.data.UserPwdResponse
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import keyboard.KeyboardUtils
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.HashUtils
import com.netease.android.cloudgame.utils.DesUtil
import com.netease.android.cloudgame.utils.colorDrawable
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.getDrawable as roundRectDrawable
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.nis.captcha.Captcha
import logging.Logger

class PasswordLoginFragment : LazyFragment() {

    companion object {
        private const val TAG = "PasswordLoginFragment"
        const val PASSWORD_MAX_LEN = 16
    }

    private val viewModel: LoginViewModel by activityViewModels()

    private lateinit var viewBinding: SwitchEditBinding
    private var ctCode: String? = null
    private var phone: String? = null
    private var loadingDialog: Dialog? = null
    private lateinit var loginCountDownHelper: CountDownHelper

    /**
     * Cooling value from remote customize settings, 200 when unset; startLoginCountDown uses it as
     * the countdown count and the cooling toast shows it.
     */
    private val coolingTime = CustomizeSettings.getIntOrDefault("yidun_signin_validate", "pwd_risk_control_cooling_time", 200)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title root is pushed below the status bar and stretched to screen height; the footer
        // icon acts as a back button that finishes the hosting activity.
        viewBinding = SwitchEditBinding.inflate(inflater, container, false).also {
            val rootView = it.titleBinding.root
            val layoutParams = rootView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = ScreenUtils.getStatusBarHeight(context)
            layoutParams.height = ScreenUtils.getScreenHeight(context)
            rootView.layoutParams = layoutParams
            it.titleBinding.footer.icon.apply {
                setImageResource(AccountDrawableRes.iconBack)
                setBackgroundResource(AccountDrawableRes.backButtonBg)
                setDebouncedClickListener {
                    requireActivity().finish()
                }
            }
            it.titleBinding.header.label.setText(formatResString(AccountStrings.loginText))
        }
        // Both values must be non-blank, or the number is not shown and requestPasswordLogin
        // returns without doing anything.
        ctCode = arguments?.getString("ctcode")
        phone = arguments?.getString("phone")
        return viewBinding.rootView
    }

    override fun onDestroyView() {
        // Cooldown state is saved before super tears the view down, while the countdown helper is
        // still usable.
        recordLoginAttemptTime()
        super.onDestroyView()
        KeyboardUtils.hideKeyboard(viewBinding.rootView)
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        viewBinding.inputField.apply {
            onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                onPasswordFocusChanged(view, hasFocus)
            }
            // Filters run in this order, so input is capped at PASSWORD_MAX_LEN (16) characters
            // before the other two filters see it.
            filters = arrayOf(
                    InputFilter.LengthFilter(PASSWORD_MAX_LEN),
                    PasswordCharFilter(),
                    NoChineseEmojiFilter()
            )
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Mirrors every edit into the view model so the text survives view recreation
                    // and is put back at the end of onFirstVisible.
                    viewModel.accessToken = s?.toString()
                    updateLoginButtonState()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
        viewBinding.switchButton.apply {
            loginCountDownHelper = CountDownHelper(this)
            loginCountDownHelper.setListener(object : CountDownHelper.CountDownListener {
                override fun onTick(time: Int) {
                    Logger.debug(TAG, "login count down $time")
                    // Each tick with time above zero keeps the button off and disabled and shows
                    // the seconds left; a zero tick changes nothing and onFinish restores the
                    // label.
                    if (time > 0) {
                        setIsOn(false)
                        isEnabled = false
                        setText(formatResString(AccountStrings.countDownFormat, time))
                    }
                }

                override fun onFinish() {
                    updateLoginButtonState()
                    setText(formatResString(AccountStrings.loginText))
                }
            })
        }
        // 密码眼睛
        viewBinding.inputField.transformationMethod = PasswordTransformationMethod.getInstance()
        viewBinding.iconView.setOnClickListener {
            onVisibilityToggled(it)
        }

        // Focus is requested 300 ms later through the app handler; requestPasswordFocus checks
        // attachment because the view may be gone by then.
        if (!phone.isNullOrBlank() && !ctCode.isNullOrBlank()) {
            viewBinding.valueText.text = "+${ctCode.orEmpty()} ${phone.orEmpty()}"
            CGApp.getHandler().postDelayed({ requestPasswordFocus() }, 300)
        }

        viewBinding.switchButton.setDebouncedClickListener {
            doLogin()
        }

        viewBinding.descText.setDebouncedClickListener {
            // 选择验证码登录
            ReportServiceHolder.getService().userV2(
                    "cg_login_mode_switch",
                    mapOf("login_mode" to "sms_code")
            )
            // 返回上一页
            activity?.onBackPressed()
        }
        viewBinding.nameText.setDebouncedClickListener {
            // 忘记密码
            ARouter.getInstance().build("/account/SetPasswordActivity")
                    .withInt("source_page",
                            ActivityExtra.SetPasswordActivity.SourcePage.FORGET.ordinal)
                    .withString("ct_code", ctCode)
                    .withString("phone", phone)
                    .navigation(context)
        }
        
        // 恢复冷却时间状态
        val remaining = viewModel.cooldownRemaining
        // The view model keeps milliseconds and the helper is given whole seconds, so 45300 ms
        // resumes at 45 and the fraction is dropped.
        if (remaining > 0) {
            loginCountDownHelper.setCount((remaining / 1000).toInt())
            loginCountDownHelper.start(1000)
        }
        
        // Restores the saved password with the cursor at its end; setText also fires the watcher,
        // which rewrites the same token and refreshes the button.
        if (!viewModel.accessToken.isNullOrBlank()) {
            viewBinding.inputField.setText(viewModel.accessToken)
            viewBinding.inputField.setSelection(viewModel.accessToken?.length.intOrZero())
        }
    }

    private fun updateLoginButtonState() {
        // While a countdown runs, the tick listener owns the button state, so text edits must not
        // re-enable it.
        if (loginCountDownHelper.isCountingDown()) {
            return
        }
        val pwd = viewBinding.inputField.text?.toString().orEmpty()
        // Login is allowed only for 8 or more characters; 7 leaves the button off and disabled, 8
        // turns it on. Together with the length filter this gives 8 to 16.
        viewBinding.switchButton.setIsOn(pwd.length > 7)
        viewBinding.switchButton.isEnabled = pwd.length > 7
    }

    private fun doLogin() {
        // switching is set true only by startLoginCountDown and reset by handleLoginFail, so after
        // a cooldown the next tap shows the captcha before logging in.
        if (!viewModel.switching) {
            requestPasswordLogin()
        } else {
            verifyCaptcha { validate ->
                requestPasswordLogin(validate)
            }
        }
    }

    private fun requestPasswordLogin(captchaValidate: String? = null) {
        val password = viewBinding.inputField.text?.toString()
        // Missing phone, country code or password ends the attempt silently, before any dialog is
        // shown.
        if (phone.isNullOrBlank() || ctCode.isNullOrBlank() || password.isNullOrBlank()) {
            return
        }
        // One dialog is reused across attempts; an existing one is dismissed first so show is
        // never stacked.
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createDialog(requireActivity(), formatResString(AccountStrings.loading), false)
        } else {
            loadingDialog?.dismiss()
        }
        loadingDialog?.show()

        val accountService = ServiceLocator.get("account", AccountHttpService::class.java)
        // Two calls run in sequence: queryUserPwd supplies the salt, key, IV and random text, and
        // only its success path calls loginWithPassword. Every failure branch dismisses the dialog
        // and reports a reason.
        accountService.queryUserPwd(ctCode!!, phone!!, SimpleHttp.ResponseCallback { resp: UserPwdResponse ->
            val hexSalt = resp.pwdLoginSalt
            if (hexSalt.isNullOrBlank()) {
                ToastUtils.showIconToastRes(AccountStrings.loginFailed)
                loadingDialog?.dismiss()
                ReportServiceHolder.getService().userV2("password_login_failed", mapOf("reason" to 3))
                return@ResponseCallback
            }

            val key = resp.pwdEncryptKey
            // The encrypt key must be non-blank and the IV a positive number, or the attempt is
            // reported as reason 3.
            if (key.isNullOrBlank() || resp.pwdEncryptIv <= 0L) {
                ToastUtils.showIconToastRes(AccountStrings.loginFailed)
                loadingDialog?.dismiss()
                ReportServiceHolder.getService().userV2("password_login_failed", mapOf("reason" to 3))
                return@ResponseCallback
            }

            // The hex salt string is prefixed to the plain password, that string is hashed, the
            // server random text is appended, and the result is DES-encrypted with the returned
            // key and IV.
            val saltSha = hexSalt.plus(password)
            val encryptStr = HashUtils.digest(saltSha) + resp.loginRandomText
            val pwd = DesUtil.encrypt(encryptStr, key, resp.pwdEncryptIv)

            // A blank cipher text is treated like a bad server response.
            if (pwd.isNullOrBlank()) {
                ToastUtils.showIconToastRes(AccountStrings.loginFailed)
                loadingDialog?.dismiss()
                ReportServiceHolder.getService().userV2("password_login_failed", mapOf("reason" to 3))
                return@ResponseCallback
            }

            // On success the stored session is cleared, a LoginSuccessEvent with the current uid
            // goes on the global bus, and login, device and mode reports are sent.
            accountService.loginWithPassword(ctCode!!, phone!!, pwd, captchaValidate, { _ ->
                Logger.info(TAG, "login success")
                ServiceLocator.getService(UserInfoService::class.java).clearSession()
                EventBuses.globalBus.post(LoginSuccessEvent(LoginStore.getInstance().getUid()))
                val s = ReportServiceHolder.getService()
                s.personalReport("login", mapOf("timestamp" to (System.currentTimeMillis() / 1000)))
                s.personalReport("device_info")
                s.userV2("cg_login_succeed", mapOf("login_mode" to "password"))
                loadingDialog?.dismiss()
            }, { errorCode, msg ->
                handleLoginFail(errorCode, msg)
                // The report reason is 1 for 33512, 2 for 33515 and 3 for any other code, for
                // example 1125 gives 3.
                val reason = when (errorCode) {
                    33512 -> 1
                    33515 -> 2
                    else -> 3
                }
                ReportServiceHolder.getService().userV2("password_login_failed", mapOf("reason" to reason))
                loadingDialog?.dismiss()
            })

        }, { code: Int, msg: String? ->
            ToastUtils.showIconToast(msg)
            // A failed salt query shows the server message and reports reason 3.
            loadingDialog?.dismiss()
            ReportServiceHolder.getService().userV2("password_login_failed", mapOf("reason" to 3))
        })
    }

    /**
     * The caller's block runs only when the captcha closes after a successful verification, with
     * the token kept by CaptchaVerifyCallback; closing it any other way drops the attempt.
     */
    private fun verifyCaptcha(callback: (String) -> Unit) {
        val captchaService = ServiceLocator.get("yidun", CaptchaService::class.java)

        captchaService.showCaptcha(requireActivity(), CaptchaVerifyCallback(callback))
    }

    /**
     * Starts the cooldown and marks that the next login must pass the captcha first.
     */
    private fun startLoginCountDown() {
        loginCountDownHelper.setCount(coolingTime)
        loginCountDownHelper.start(1000)
        viewModel.switching = true
    }

    private fun handleLoginFail(code: Int, msg: String?) {
        Logger.info(TAG, "handleLoginFail: $code, $msg")
        // switching is cleared on every failure; only the 1125 branch sets it again through
        // startLoginCountDown.
        viewModel.switching = false
        when (code) {
            // These codes open the captcha straight away and retry the same login with its token.
            3200, 1122, 1123, 1124 -> {
                ReportServiceHolder.getService().userV2("password_yidun_verify_login_failed", mapOf("phone" to phone.orEmpty(), "errorCode" to code))
                verifyCaptcha { validate ->
                    requestPasswordLogin(validate)
                }
            }
            // Code 1125 shows the cooling tip and locks the button for the cooling time.
            1125 -> {
                ReportServiceHolder.getService().userV2("password_yidun_verify_login_failed", mapOf("phone" to phone.orEmpty(), "errorCode" to code))
                ToastUtils.showIconToast(formatResString(AccountStrings.loginCoolingTip, coolingTime))
                startLoginCountDown()
            }
            else -> {
                ToastUtils.showIconToast(msg)
            }
        }
    }

    /**
     * Focus switches the panel between the focused rounded background and the plain color, and
     * shows or hides the keyboard to match.
     */
    private fun onPasswordFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            viewBinding.panel.setBackground(
                roundRectDrawable(AccountDrawableRes.inputBgFocused)
            )
            KeyboardUtils.showKeyboard(view)
        } else {
            viewBinding.panel.setBackground(
                colorDrawable(AccountColorRes.inputBgNormal)
            )
            KeyboardUtils.hideKeyboard(view)
        }
    }

    private fun onVisibilityToggled(view: View) {
        // The icon's selected state is the toggle: selected shows plain text, unselected masks it.
        view.isSelected = !view.isSelected
        if (view.isSelected) {
            // 展示文本
            viewBinding.inputField.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            // 显示密文
            viewBinding.inputField.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        // 设置光标位置
        viewBinding.inputField.setSelection(viewBinding.inputField.text?.length.intOrZero())
    }

    private fun requestPasswordFocus() {
        if (viewBinding.inputField.isAttachedToWindow) {
            viewBinding.inputField.requestFocus()
        }
    }

    /**
     * 记录登录尝试时间和冷却时间状态
     */
    private fun recordLoginAttemptTime() {
        // A lazy fragment destroyed before it was first visible never created the helper, so
        // nothing is saved.
        if (!::loginCountDownHelper.isInitialized) return
        viewModel.cooldownStart = SystemClock.elapsedRealtime()
        // The save time and the remaining seconds, stored as milliseconds, let the view model work
        // out cooldownRemaining for the next view.
        viewModel.cooldownDuration = loginCountDownHelper.getPausedRemaining() * 1000L
    }

    class NoChineseEmojiFilter : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Any CJK ideograph in the inserted text rejects the whole insertion, because
            // returning an empty string drops all of source.
            if (source != null && Regex("[\u4E00-\u9FA5]+").containsMatchIn(source)) {
                return ""
            }
            for (i in start until end) {
                val type = source?.getOrNull(i)?.let { Character.getType(it) }
                // Surrogate halves, as in emoji outside the basic plane, and other-symbol
                // characters also reject the whole insertion; null keeps source unchanged.
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    return ""
                }
            }
            return null
        }
    }

    class CaptchaVerifyCallback(private val callback: ((String) -> Unit)?)
        : CaptchaService.CaptchaCallback {
        /**
         * Holds the token between onValidated and onClose; it stays empty when verification failed
         * or sent no message.
         */
        private var validate: String = ""
        override fun onValidated(validate: Boolean, message: String?) {
            this.validate = if (validate && message != null) message else ""
        }

        override fun onClose(closeType: Captcha.CloseType) {
            // Only a success close passes the token on, which may be empty if onValidated reported
            // failure.
            if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                callback?.invoke(this.validate)
            }
        }
    }
}

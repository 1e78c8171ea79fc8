/*
 * Runs the SMS-code step of a password set, reset or change flow, sharing phone number, request id
 * and results with other screens through the activity-scoped SetPasswordViewModel. The right
 * switch requests a code through AccountHttpService: the code fills the input on success, and some
 * failure codes lead to a captcha via CaptchaService whose token is sent with a new request. The
 * left switch verifies the typed code and then navigates to the new-password screen. A
 * CountDownHelper built on the left switch paces resends; its listener locks and unlocks the right
 * switch, and the remaining time is saved in onDestroyView and resumed in onFirstVisible. Every
 * listener and the helper are created in onFirstVisible, after onCreateView has inflated the
 * binding.
 */
package com.netease.android.cloudgame.plugin.account.fragment

import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.commonui.view.CountDownHelper
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.IdRes
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.nis.captcha.Captcha
import app.account.login.SetPasswordViewModel
import app.device.CustomizeSettings
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.verify.CaptchaService
import account.binding.SwitchPairBinding
import logging.Logger
import androidx.navigation.fragment.NavHostFragment

class SetPasswordInputSmsCodeFragment: LazyFragment() {

    private lateinit var mViewBinding: SwitchPairBinding
    private val viewModel: SetPasswordViewModel by activityViewModels()
    /**
     * Created in onFirstVisible, so any code that reaches it earlier would throw;
     * saveCountDownState checks isInitialized for that reason.
     */
    private lateinit var countDownHelper: CountDownHelper
    /**
     * Blocks overlapping verify requests; set before the call and cleared in both the success and
     * failure callbacks.
     */
    private var verifying = false
    /**
     * Format string picked by whichever path last started a countdown; onTick fills it with the
     * remaining count, for example 42, to make the right switch's text.
     */
    private var buttonText: String? = null
    /**
     * Set only when the cooling-time failure starts the wait countdown and cleared by any code
     * success or failure; resendSmsCode reads it to decide whether a captcha must come before the
     * next request.
     */
    private var countingDown = false
    // 获取防风控冷却时间
    private val coolingTime = CustomizeSettings.getIntOrDefault("yidun_signin_validate", "pwd_risk_control_cooling_time", 200)
    companion object {
        private const val TAG = "SetPasswordInputMobileFragment"
    }

    /**
     * 发送验证码
     */
    private fun requestSmsCode(validateToken: String? = null) {
        Logger.info(TAG, "requestSmsCode")
        val phone = viewModel.accountName
        // These early returns fire neither callback, so countingDown keeps its previous value.
        if (phone.isNullOrBlank()) {
            return
        }
        val requestId = viewModel.requestId
        if (requestId.isNullOrEmpty()) {
            return
        }
        // An empty string is sent when there is no captcha token; success goes to
        // onSmsCodeReceived and failure to handleRequestSmsCodeFail.
        ServiceLocator.getService("account", AccountHttpService::class.java).run {
            getSmsCode(
                requestId,
                phone,
                validateToken ?: "",
                {
                    onSmsCodeReceived(it)
                },
                { responseCode, msg ->
                    handleRequestSmsCodeFail(code = responseCode, msg = msg)
                }
            )
        }
    }

    private fun updateSendButtonState() {
        // The verify switch is on and clickable only while the input holds non-blank text; this is
        // re-run after the countdown ends because the helper is built on this switch.
        val enabled = mViewBinding.inputField.text?.toString().isNullOrBlank().not()
        mViewBinding.leftSwitch.setIsOn(enabled)
        mViewBinding.leftSwitch.isEnabled = enabled
    }

    /**
     * 收到短信验证码
     */
    private fun onSmsCodeReceived(smsCode: String) {
        // Cleared before the visibility check so a late response still resets the flag.
        countingDown = false
        if (!isFirstVisibleDispatched()) {
            return
        }
        val code = smsCode
        Logger.info(TAG, "get sms code")
        // An empty code leaves the field alone; otherwise the cursor goes to the end, e.g.
        // "123456" puts the selection at 6, and the text change triggers updateSendButtonState.
        if (code.isNotEmpty()) {
            mViewBinding.inputField.setText(smsCode)
            mViewBinding.inputField.setSelection(smsCode.length)
        }
    }

    /**
     * 请求验证码失败处理，部分错误码弹出滑块
     */
    private fun handleRequestSmsCodeFail(code: Int, msg: String?) {
        Logger.info(TAG, "handleRequestSmsCodeFail: $code, $msg")
        countingDown = false
        when (code) {
            // Reports the failure, shows the cooling time, then starts a wait countdown of
            // coolingTime; because this sets countingDown, the next resend shows a captcha first.
            1125 -> {
                // 防风控错误码
                ReportServiceHolder.getService().userV2(
                    "password_yidun_verify_captcha_failed",
                    mapOf("phone" to (viewModel.accountName ?: ""), "errorCode" to code)
                )
                ToastUtils.showIconToast(formatResString(AccountStrings.sms_code_cooling_tip, coolingTime))
                startCountDown()
            }

            // Reports the same event, then shows a captcha and retries the request with the
            // validate token it returns.
            1122, 1123, 1124 -> {
                ReportServiceHolder.getService().userV2(
                    "password_yidun_verify_captcha_failed",
                    mapOf("phone" to (viewModel.accountName ?: ""), "errorCode" to code)
                )
                showCaptcha { validate ->
                    requestSmsCode(validate ?: "")
                }
            }

            else -> {
                // Any other code is shown as the server message with the code in brackets.
                ToastUtils.showIconToast("$msg [$code]")
            }
        }
    }

    /**
     * 展示滑块
     * @param callback 校验成功回调
     */
    private fun showCaptcha(callback: ((String?) -> Unit)?) {
        // requireActivity throws if the fragment is no longer attached when this runs.
        ServiceLocator.getService("yidun", CaptchaService::class.java).showCaptcha(requireActivity(),
            CaptchaValidateCallback(callback))
    }

    /**
     * Keeps the token from onValidated until the captcha closes and hands it on only when the
     * close type is VERIFY_SUCCESS_CLOSE; any other close drops it and never calls back.
     */
    private class CaptchaValidateCallback(private val onSuccess: ((String?) -> Unit)?) : CaptchaService.CaptchaCallback {

        /**
         * Stays null if onClose arrives with no prior onValidated, and then the success callback
         * receives null.
         */
        private var validateToken: String? = null
        override fun onValidated(result: Boolean, token: String?) {
            validateToken = if (result && token != null) {
                token
            } else {
                ""
            }
        }

        override fun onClose(type: Captcha.CloseType?) {
            when (type) {
                // 人机验证成功
                Captcha.CloseType.VERIFY_SUCCESS_CLOSE -> {
                    onSuccess?.invoke(validateToken)
                }
                else -> { }
            }
        }
    }

    /**
     * 开始倒计时
     */
    private fun startCountDown() {
        countingDown = true
        buttonText = getResString(AccountStrings.sms_code_wait_countdown_format)
        // 启动倒计时
        countDownHelper.count = coolingTime
        countDownHelper.start(1000)
    }

    /**
     * 输入框自动获取焦点
     */
    private fun focusInputIfAttached() {
        // Needed because the focus call is posted with a delay and the view may be detached by
        // then.
        if (mViewBinding.inputField.isAttachedToWindow) {
            mViewBinding.inputField.requestFocus()
        }
    }

    /**
     * The resend switch is locked and the interval countdown started before the request, so it
     * stays locked whatever the request's outcome.
     */
    private fun resendSmsCode() {
        buttonText = getResString(AccountStrings.sms_code_countdown_format)
        mViewBinding.rightSwitch.setIsOn(false)
        mViewBinding.rightSwitch.isEnabled = false
        // 如果是审核包则设置发送短信的时间间隔为 5 秒
        val intervalTime = if (CGApp.appInfo.isDev) {
            5
        } else {
            if (CGApp.appInfo.isDebug) {
                60
            } else {
                60
            }
        }
        countDownHelper.count = intervalTime
        countDownHelper.start(1000)
        // After a cooling-time failure, a captcha must pass before the code is requested again.
        if (countingDown) {
            showCaptcha { validate ->
                requestSmsCode(validate)
            }
        } else {
            requestSmsCode()
        }
    }

    /**
     * Empty string when the field has no text.
     */
    private val inputCode: String
        get() {
            return mViewBinding.inputField.text?.toString() ?: ""
        }

    /**
     * 保存倒计时状态
     */
    private fun saveCountDownState() {
        if (!::countDownHelper.isInitialized) {
            return
        }
        // Stores the pause moment and the remaining time in milliseconds, e.g. 37 seconds left
        // gives durationMillis 37000, for onFirstVisible to resume.
        viewModel.startElapsedMillis = SystemClock.elapsedRealtime()
        viewModel.durationMillis = countDownHelper.getPausedRemaining() * 1000L
    }

    /**
     * State is saved before super tears the view down.
     */
    override fun onDestroyView() {
        // 保存倒计时状态
        saveCountDownState()
        super.onDestroyView()
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        // The title follows the sourcePage ordinal; only FORGET also changes the action bar, and
        // an unmatched value keeps the layout's title.
        when (viewModel.sourcePage) {
            ActivityExtra.SetPasswordActivity.SourcePage.FORGET.ordinal -> {
                (activity as? BaseActivity)?.normalActionBar?.setMessage(
                    getResString(AccountStrings.forget_password_action_bar_title)
                )
                mViewBinding.titleText.text = getResString(AccountStrings.forget_password_sms_title)
            }
            ActivityExtra.SetPasswordActivity.SourcePage.SET_PASSWORD_FROM_LOGIN.ordinal,
                ActivityExtra.SetPasswordActivity.SourcePage.SET_PASSWORD_FROM_MINE_PAGE.ordinal,
                ActivityExtra.SetPasswordActivity.SourcePage.SET_PASSWORD_FROM_EXIT_GAME.ordinal -> {
                mViewBinding.titleText.text = getResString(AccountStrings.set_password_sms_title)
            }
            ActivityExtra.SetPasswordActivity.SourcePage.MODIFY_PASSWORD_FROM_MINE_PAGE.ordinal -> {
                mViewBinding.titleText.text = getResString(AccountStrings.modify_password_sms_title)
            }
        }

        val requestId = viewModel.requestId ?: ""
        val accountName = viewModel.accountName ?: ""
        // For example, requestId "1" and accountName "555" show "+1 555".
        mViewBinding.subtitleText.text = "+$requestId $accountName"
        // Must exist before the listeners below and the resume step, which all use it.
        countDownHelper = CountDownHelper(mViewBinding.leftSwitch)

        mViewBinding.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateSendButtonState()
            }
        })

        mViewBinding.rightSwitch.setDebouncedClickListener {
            resendSmsCode()
        }

        // Ignores clicks when the request id, account name or code is blank, or while a
        // verification is in flight.
        mViewBinding.leftSwitch.setDebouncedClickListener {
            val code = inputCode
            val requestId = viewModel.requestId
            if (requestId.isNullOrBlank()) {
                return@setDebouncedClickListener
            }
            val accountName = viewModel.accountName
            if (accountName.isNullOrBlank() || code.isBlank() || verifying) {
                return@setDebouncedClickListener
            }
            verifying = true
            ServiceLocator.getService("account", AccountHttpService::class.java)
                .verifySmsCode(requestId, accountName, code,
                    SimpleHttp.ResponseCallback<String> { reset ->
                        verifying = false
                        if (!isFirstVisibleDispatched()) {
                            return@ResponseCallback
                        }
                        // The code and the returned string are stored for the next screen before
                        // navigating; failure only clears the flag and shows nothing.
                        viewModel.verifyCode = code
                        viewModel.redirectUrl = reset
                        NavHostFragment.findNavController(this).navigate(IdRes.to_input_new_password)
                    },
                    { _, _ ->
                        verifying = false
                    })
        }

        countDownHelper.setListener(object: CountDownHelper.CountDownListener {
            override fun onFinish() {
                mViewBinding.rightSwitch.isEnabled = true
                mViewBinding.rightSwitch.setIsOn(true)
                updateSendButtonState()
            }
            override fun onTick(count: Int) {
                Logger.verbose(TAG, "count down $count")
                // A tick at zero leaves the switch alone; onFinish re-enables it instead.
                if (count > 0) {
                    mViewBinding.rightSwitch.setIsOn(false)
                    mViewBinding.rightSwitch.isEnabled = false
                    mViewBinding.rightSwitch.text = buttonText?.let { String.format(it, count) }
                }
            }
        })
        // 延迟获取焦点
        CGApp.getHandler().postDelayed({
            focusInputIfAttached()
        }, 300)
        val remainingMillis = viewModel.remainingMillis
        if (remainingMillis > 0) {
            // 继续倒计时
            buttonText = getResString(AccountStrings.sms_code_wait_countdown_format)
            // Whole seconds only, e.g. 42700 ms resumes at 42, and the wait format is used
            // whichever format was shown before.
            countDownHelper.count = (remainingMillis / 1000).toInt()
            countDownHelper.start(1000)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated here because onFirstVisible and every other member read this binding.
        mViewBinding = SwitchPairBinding.inflate(inflater, container, false)
        return mViewBinding.rootView
    }

}

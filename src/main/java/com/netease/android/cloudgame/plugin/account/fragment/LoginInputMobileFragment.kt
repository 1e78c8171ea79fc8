/*
 * Runs the phone-number step of both login and phone binding: the user picks a country code, types
 * a number and presses next, and the fragment then moves to the SMS or password step. Pressing
 * next goes through the privacy consent check (skipped when binding), then an anti-spam check,
 * then a registration check, and finally either a captcha or navigation to the SMS fragment. The
 * results gathered along the way (registerResult, yidunTicket) are carried into the navigation
 * arguments. onFirstVisible must run before any click handler fires, because it creates the
 * adapter and countdown helper that they use.
 */
package com.netease.android.cloudgame.plugin.account.fragment

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.commonui.view.CodeNameItem
import com.netease.android.cloudgame.commonui.view.CountDownHelper
import com.netease.android.cloudgame.commonui.view.NameCodeAdapter
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.image.ImageRequestOptions
import com.netease.android.cloudgame.plugin.account.LoginService
import com.netease.android.cloudgame.plugin.account.R
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.plugin.account.http.RegisterCheckResponse
import com.netease.android.cloudgame.plugin.yidun.IPluginYidun.YidunAntispamScene
import com.netease.android.cloudgame.utils.InputValidator
import keyboard.KeyboardUtils
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor as getColorRes
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.hideView
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.show
import com.netease.nis.captcha.Captcha
import app.verify.CaptchaService
import app.verify.WatchManService
import app.report.ReportServiceHolder
import com.alibaba.android.arouter.launcher.ARouter
import linktext.LinkTextHelper
import span.ClickSpanUtil
import logging.Logger
import app.login.LoginStore
import app.toast.ToastUtils
import app.device.CustomizeSettings
import app.device.CustomizeSettingsConfig
import app.contract.UserInfoService
import androidx.navigation.fragment.NavHostFragment
import app.res2.ServiceLocator
import account.binding.LoginFormBinding
import app.account.login.LoginViewModel

/**
 * The view is built in onCreateView, but all listeners and state are wired lazily in
 * onFirstVisible. Every asynchronous callback checks isFirstVisibleDispatched() before it touches
 * navigation or captcha UI.
 */
class LoginInputMobileFragment : LazyFragment() {

    companion object {

        /**
         * Used as the initial spinner entry and as the fallback when the adapter is empty. Its
         * code is the one that triggers strict phone validation in the click handler and in
         * checkHasPassword.
         */
        val defaultCountryCode = CodeNameItem().apply {
            code = "86"
            name = "中国"
        }
    }

    /**
     * The enum names are the argument keys this fragment reads with getBoolean.
     */
    enum class Argument {
        FROM_QUICK_LOGIN,
        IS_PHONE_BIND,
    }

    private val TAG = "LoginInputMobileFragment"

    /**
     * Assigned in onCreateView and read through binding, which throws if it is still null.
     */
    private var _binding: LoginFormBinding? = null
    private val binding: LoginFormBinding get() = _binding!!
    /**
     * Scoped to the activity, so enabled is shared with other fragments of the same activity.
     * While enabled is true, checkPrivacyThen shows the consent dialog before continuing.
     */
    private val viewModel by activityViewModels<LoginViewModel>()
    /**
     * Drives the cooldown text on agreeSwitch (the next button) after repeated captcha failures.
     */
    private lateinit var countDownHelper: CountDownHelper
    /**
     * Overwritten in onFirstVisible from CustomizeSettingsConfig; 120 is the fallback there too.
     */
    private var calmDownSeconds = 120 // 防刷验证的冷却时间
    /**
     * Counts failed captcha validations within one captcha session; onClose resets it to 0
     * whenever the dialog closes.
     */
    private var failCount = 0
    /**
     * While true, typing in the input field does not re-enable the next button; the countdown's
     * onFinish clears it.
     */
    private var isCalmingDown = false
    /**
     * Set from the captcha's validate string and passed to the SMS fragment; it stays null if no
     * captcha was shown.
     */
    private var yidunTicket: String? = null
    /**
     * Keeps checkHasPassword to one queryUserPwd request at a time; both the success and error
     * callbacks reset it.
     */
    private var isRequesting = false
    private var isPhoneBind = false

    private lateinit var countryCodeAdapter: NameCodeAdapter
    /**
     * Latest checkRegister result; its registered flag is forwarded to the SMS step when present.
     */
    private var registerResult: RegisterCheckResponse? = null
    /**
     * Created on the first captcha check and reused afterwards.
     */
    private var loadingDialog: Dialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = LoginFormBinding.inflate(inflater, container, false)
        // Pushes the panel below the status bar and sizes it to the full screen height.
        binding.panel.root.layoutParams = (binding.panel.root.layoutParams as ConstraintLayout.LayoutParams).apply {
            topMargin = ScreenUtils.getStatusBarHeight(context)
            height = ScreenUtils.getScreenHeight(context)
        }
        val backImage = binding.panel.footer.icon
        backImage.setImageResource(R.drawable.layout_base_ic_back_white)
        backImage.setBackgroundResource(R.drawable.layout_base_ic_back_bg)
        // The back icon finishes the whole activity rather than popping the navigation stack.
        backImage.setDebouncedClickListener {
            requireActivity().finish()
        }
        binding.panel.header.label.text =
            formatResString(R.string.account_login_title_mobile)
        return binding.root
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        // Read once on first visibility; it decides the button label, which option views are
        // shown, and the navigation targets used later.
        isPhoneBind = arguments?.getBoolean(Argument.IS_PHONE_BIND.name, false) ?: false
        binding.forgetText.text = formatResString(if (isPhoneBind) R.string.account_bind_phone else R.string.account_to_login_pwd)
        countryCodeAdapter = NameCodeAdapter(requireActivity())
        // Seeds the spinner with a copy of the default code, so there is a selection before
        // fetchCountryCodes returns and replaces the list.
        countryCodeAdapter.replaceItems(listOf(
            CodeNameItem().apply {
                code = defaultCountryCode.code
                name = defaultCountryCode.name
            }
        ))
        // The helper is bound to the next button, so its ticks are written onto that button's
        // text.
        countDownHelper = CountDownHelper(binding.agreeSwitch)
        binding.regionSpinner.adapter = countryCodeAdapter
        // The callback replaces the whole list; the item at the stored selectedIndex may then be a
        // different country.
        ServiceLocator.getService("account", AccountHttpService::class.java).fetchCountryCodes {
            countryCodeAdapter.replaceItems(it)
            Logger.i(TAG, "country code list ${it.size}")
        }
        // 读取上次登录的手机号
        val lastMobile = LoginStore.getInstance().getLastLoginMobile()
        Logger.i(TAG, "last login mobile: $lastMobile, ${viewModel.enabled}")
        calmDownSeconds = CustomizeSettingsConfig.getInt(
            "yi_dun_login_validate", "calm_down_seconds", 120
        )
        binding.regionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // getSelectedCountryCode reads selectedIndex, so the spinner choice only matters
                // through this assignment.
                countryCodeAdapter.selectedIndex = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
        binding.inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The next button is usable only while the field holds text and no cooldown runs.
                binding.agreeSwitch.setIsOn(!s.isNullOrEmpty() && !isCalmingDown)
                binding.agreeSwitch.isEnabled = !s.isNullOrEmpty() && !isCalmingDown
            }

        })
        // For the default code, the number must pass InputValidator.isValidPhone. For any other
        // code, onNext runs without local validation, and doLogin only rejects an empty number.
        binding.agreeSwitch.setDebouncedClickListener {
            // getSelectedCountryCode can return null when getItem yields null; the click is then
            // ignored silently.
            val code = getSelectedCountryCode() ?: return@setDebouncedClickListener
            if (code.code == defaultCountryCode.code) {
                if (!InputValidator.isValidPhone(getPhone())) {
                    ToastUtils.showIconToastRes(R.string.account_please_enter_valid_phone)
                } else {
                    onNext()
                }
            } else {
                onNext()
            }
        }
        // QQ and WeChat login both go through the privacy consent first. Any other platform value
        // does nothing.
        binding.thirdPartyView.setOnLoginClickListener {
            checkPrivacyThen {
                if (it.platform == "qq") {
                    binding.thirdPartyView.loginWithQq()
                } else if (it.platform == "wechat") {
                    binding.thirdPartyView.loginWithWechat()
                }
            }
        }
        // onFinish restores the button from the current field text rather than from its previous
        // state. For example, if the field was cleared during the cooldown, the button stays off.
        countDownHelper.listener = object :CountDownHelper.CountDownListener {
            override fun onFinish() {
                isCalmingDown = false
                binding.agreeSwitch.isEnabled = !getPhone().isNullOrEmpty()
                binding.agreeSwitch.setIsOn(!getPhone().isNullOrEmpty())
                binding.agreeSwitch.text =  formatResString(R.string.next)
            }

            override fun onTick(count: Int) {
                Logger.d(TAG, "count down $count")
                // The final tick with count 0 does not overwrite the text; onFinish sets it back
                // to the next label.
                if (count > 0) {
                    binding.agreeSwitch.text =
                        formatResString(R.string.ycg_run_state_verifying, count)
                }
            }
        }
        // Login mode shows the privacy switch, the password-login links and third-party login.
        // Bind mode hides them in the else branch below.
        if (!isPhoneBind) {
            binding.optionGroup.show()
            // Both texts lead to the password-login path; checkHasPassword validates the number
            // before any request.
            listOf(binding.footerText, binding.hintText).forEach { view ->
                view.setDebouncedClickListener {
                    checkHasPassword()
                }
            }
            binding.switchImage.setOnSwitchChangeListener(object :
                SwitchImageView.OnSwitchChangeListener {
                override fun onSwitchChange(
                    switchButton: View,
                    byUser: Boolean,
                    isOn: Boolean
                ) {
                    // The switch and viewModel.enabled are kept as opposites: switch on means
                    // consent given, so enabled becomes false.
                    viewModel.enabled = !isOn
                }

            })
            // The privacy tip is HTML from remote settings, with a local string as fallback.
            // linkify then turns its links into clickable spans that open in the web view route.
            binding.titleText.text = Html.fromHtml(CustomizeSettings.getStringOrDefault("privacy_config_cloudpc", "login_privacy_tip",
                getString(R.string.account_privacy_login_desc)))
            LinkTextHelper.linkify(binding.titleText, false, getColorRes(R.color.colorPrimary), object :
                LinkTextHelper.LinkClickListener {
                override fun onLinkClick(widget: View?, url: String?) {
                    // Links with no URL are ignored.
                    if (url.isNullOrEmpty()) {
                        return
                    }
                    Logger.i(TAG, "click url $url")
                    ARouter.getInstance().build("/libenhance/WebViewActivity").withString("URL", url)
                        .navigation(requireActivity())
                }

            })
            // Syncs the switch with the shared view model, so consent given elsewhere in the
            // activity shows here.
            binding.switchImage.setIsOn(!viewModel.enabled)
            // Setting the text fires afterTextChanged, which enables the next button unless a
            // cooldown is running.
            if (lastMobile.isNotEmpty()) {
                binding.inputText.setText(lastMobile)
            }
            val hintOnePass = ServiceLocator.getService("account", LoginService::class.java).getHintOnePass()
            // The report is sent only when a hint value exists; true is sent as state 1 and false
            // as 0.
            if (hintOnePass != null) {
                ReportServiceHolder.get().report(
                    "one_pass_login_show",
                    mapOf("state" to if (hintOnePass) 1 else 0, "classification" to "msg")
                )
            }
            val fromQuickLogin = arguments?.getBoolean(Argument.FROM_QUICK_LOGIN.name, false) ?: false
            val hitNewUserBonus = ServiceLocator.getService(UserInfoService::class.java).isPlayingGame()
            val funSwitch = CustomizeSettings.getIntOrDefault("new_user", "login_switch", 0)
            val backImageUrl = CustomizeSettings.getStringOrDefault("new_user", "log_in_img", "")
            Logger.i(TAG, "hitNewUserBonus $hitNewUserBonus, funSwitch = $funSwitch, unlogin banner url:$backImageUrl, from quick login $fromQuickLogin")

            // The banner shows only when all four conditions hold. Otherwise the else branch hides
            // it and keeps the footer link visible.
            if (!fromQuickLogin && hitNewUserBonus && funSwitch == 1 && backImageUrl.isNotEmpty()) {
                binding.backImage.visibility = View.VISIBLE
                // When the image arrives, the header title is cleared. The view's aspect ratio is
                // set from the drawable's intrinsic size, for example a 750x400 image gives
                // "750:400".
                ImageLoader.glideLoader
                    .displayWithListener(
                        requireContext(), binding.backImage,
                        ImageRequestOptions(backImageUrl).apply {
                            resetSize()
                        }) {
                        binding.panel.header.label.text = ""
                        binding.backImage.layoutParams =
                            (binding.backImage.layoutParams as ConstraintLayout.LayoutParams).apply {
                                dimensionRatio =
                                    "${it.intrinsicWidth}:${it.intrinsicHeight}"
                            }
                        binding.backImage.setImageDrawable(it)
                    }
                binding.hintText.visibility = View.GONE
                binding.footerText.visibility = View.VISIBLE

                val screenSize = ScreenUtils.getScreenSize(context)
                // Tightens bottom margins on screens shorter than about 16:9 in portrait. For
                // example, 1080x1800 gives 1.67, so margins shrink to 36dp and 10dp, while
                // 1080x2340 gives 2.17 and the layout is unchanged. The x > 0 check avoids
                // division by zero.
                if (screenSize.x > 0 && screenSize.y.toFloat() / screenSize.x < 1.78) {
                    binding.switchImage.layoutParams = (binding.switchImage.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        bottomMargin = 36.dpToPx()
                    }
                    binding.thirdPartyView.layoutParams = (binding.thirdPartyView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        bottomMargin = 10.dpToPx()
                    }
                }
            } else {
                binding.footerText.visibility = View.VISIBLE
                binding.hintText.visibility = View.GONE
                binding.backImage.visibility = View.GONE
            }
            // View-shown events are reported only when the user did not arrive from quick login.
            if (!fromQuickLogin) {
                ReportServiceHolder.get()
                    .report("login_show", mapOf("new_user" to ServiceLocator.getService(UserInfoService::class.java).getLoginType()))
                ReportServiceHolder.get()
                    .report("cg_login_view", mapOf("login_mode" to "sms_code"))
            }
        } else {
            binding.optionGroup.hideView()
            binding.footerText.hideView()
            binding.hintText.hideView()
        }
    }

    /**
     * Hides the keyboard, stops the countdown and clears the cooldown flag when the view goes
     * away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        KeyboardUtils.hideKeyboard(binding.root)
        countDownHelper.pause()
        isCalmingDown = false
        // Only login mode linkifies the title, so only then are there clickable spans to release
        // and remove.
        if (!isPhoneBind) {
            (binding.titleText.text as? SpannableString)?.apply {
                getSpans(0, length, ClickableSpan::class.java).forEach {
                    (it as? ClickSpanUtil)?.release()
                    removeSpan(it)
                }
            }

        }
    }

    /**
     * Shows the loading dialog, then runs the anti-spam check for the login scene. On success the
     * returned data goes to doLogin, which dismisses the dialog once checkRegister answers. On
     * failure the dialog is dismissed and the message is shown with its code.
     */
    private fun startCaptchaCheck() {
        // The dialog is created once. On later calls it is dismissed before show() is called
        // again.
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createLoadingDialog(requireActivity(), formatResString(R.string.account_loading), false)
        } else {
            loadingDialog!!.dismiss()
        }
        loadingDialog!!.show()
        ServiceLocator.getService("yidun", WatchManService::class.java)
            .checkAntiSpam(YidunAntispamScene.SCENE_LOGIN.ordinal, { data ->
                Logger.i(TAG, "yidun antispam: $data")
                // doLogin runs only when isFirstVisibleDispatched() is true; otherwise the loading
                // dialog is left as it is.
                if (isFirstVisibleDispatched()) {
                    doLogin(data)
                }
            }, { cd, msg ->
                loadingDialog?.dismiss()
                ToastUtils.showToast("$msg [$cd]")
            })
    }

    /**
     * Returns an empty string when the field has no text, never null.
     */
    private fun getPhone() = binding.inputText.text?.toString() ?: ""

    /**
     * With an empty adapter, the default code is returned. Otherwise the item at selectedIndex is
     * returned, cast to a nullable CodeNameItem.
     */
    private fun getSelectedCountryCode() = if (countryCodeAdapter.isEmpty) {
        defaultCountryCode
    } else {
        countryCodeAdapter.getItem(countryCodeAdapter.selectedIndex) as CodeNameItem?
    }

    /**
     * Sends country code, phone and anti-spam data to checkRegister. The response then picks the
     * next step: captcha when needVerify is set, otherwise straight to SMS.
     */
    private fun doLogin(anticheatData: String?) {
        val countryCode = getSelectedCountryCode()
        val phone = getPhone()
        Logger.i(TAG, "doLogin, countryCode $countryCode, phone $phone")
        // On this early return the loading dialog shown by startCaptchaCheck is not dismissed.
        if (countryCode == null || phone.isEmpty()) {
            return
        }
        ServiceLocator.getService("account", AccountHttpService::class.java)
            .checkRegister(countryCode.code ?: "", phone, anticheatData, {
                Logger.i(
                    TAG,
                    "registered ${it.registered}, need verify ${it.needVerify}, need agree ${it.needAgree}"
                )
                // Stored before the visibility check, so navigateToSmsLogin can still read it
                // after a captcha round.
                registerResult = it
                loadingDialog?.dismiss()
                if (!isFirstVisibleDispatched()) {
                    return@checkRegister
                }
                if (it.needVerify) {
                    showCaptchaVerify()
                } else {
                    navigateToSmsLogin()
                }
            }, { _, msg ->
                loadingDialog?.dismiss()
                ToastUtils.showToast(msg)
            })
    }

    /**
     * Bind mode and login mode use different actions, and bind mode also flags the target as
     * coming from the bind page. The country code falls back to an empty string when none is
     * selected.
     */
    private fun navigateToSmsLogin() {
        val nav = NavHostFragment.findNavController(this@LoginInputMobileFragment)
        val resId = if (isPhoneBind) {
            R.id.cg_action_to_bind_sms
        } else {
            R.id.cg_action_to_login_sms
        }
        nav.navigate(resId, Bundle().apply {
            putString(
                LoginInputSmsFragment.Argument.COUNTRY_CODE.name,
                getSelectedCountryCode()?.code ?: ""
            )
            putString(LoginInputSmsFragment.Argument.PHONE_NUMBER.name, getPhone())
            putString(LoginInputSmsFragment.Argument.YIDUN_TICKET.name, yidunTicket)
            // PHONE_REGISTERED is put only when a registration result exists, so the SMS fragment
            // may find the key absent.
            registerResult?.let {
                putBoolean(LoginInputSmsFragment.Argument.PHONE_REGISTERED.name, it.registered)
            }
            if (isPhoneBind) {
                putBoolean(LoginInputSmsFragment.Argument.IS_FROM_BIND_PAGE.name, true)
            }
        })
    }

    /**
     * onValidated records the ticket and counts failures. onClose decides what happens next:
     * navigate on a successful close, or start the cooldown after enough failures.
     */
    private fun showCaptchaVerify() {
        ServiceLocator.getService("yidun", CaptchaService::class.java)
            .showCaptcha(requireActivity(), object : CaptchaService.CaptchaCallback {
                override fun onValidated(result: Boolean, validate: String?) {
                    // A failed validation still overwrites yidunTicket with whatever validate
                    // holds.
                    if (!result) {
                        failCount++
                    }
                    yidunTicket = validate
                }

                override fun onClose(type: Captcha.CloseType) {
                    // If the visibility check fails, this returns early and failCount is not
                    // reset.
                    if (!isFirstVisibleDispatched()) {
                        return
                    }
                    when (type) {
                        Captcha.CloseType.VERIFY_SUCCESS_CLOSE -> {
                            navigateToSmsLogin()
                        }

                        else -> {
                            // Seven or more failures in one captcha session lock the next button
                            // for calmDownSeconds. For example, with the default 120 the helper
                            // counts down from 120 with a 1000 ms tick, showing the verifying
                            // label with the count each second.
                            if (failCount >= 7) {
                                isCalmingDown = true
                                binding.agreeSwitch.setIsOn(false)
                                binding.agreeSwitch.isEnabled = false
                                countDownHelper.setCount(calmDownSeconds)
                                countDownHelper.start(1000L)
                            }
                        }
                    }
                    // The counter restarts for every captcha session, whether it ended in success,
                    // cooldown or a plain close.
                    failCount = 0
                }

            })
    }

    /**
     * Validates the number locally, asks the server whether it has a password, and goes to
     * password login only after privacy consent.
     */
    private fun checkHasPassword() {
        val code = getSelectedCountryCode()?.code
        val phone = getPhone()
        // A blank code is rejected. Code "86" needs a valid phone, and any other code just needs a
        // non-blank number. For example, code "1" with "  " shows the toast, while code "1" with
        // "123" proceeds.
        if (code.isNullOrBlank() || (code == defaultCountryCode.code && !InputValidator.isValidPhone(
                getPhone()
            )) || (code != defaultCountryCode.code && getPhone().isBlank())
        ) {
            ToastUtils.showToastRes(R.string.account_input_valid_phone)
            return
        }
        // Extra taps while a query is running are dropped without feedback.
        if (isRequesting) {
            return
        }
        isRequesting = true
        ServiceLocator.getService("account", AccountHttpService::class.java).queryUserPwd(code, phone, { resp ->
            isRequesting = false
            if (isFirstVisibleDispatched()) {
                // hasPwd is compared with true, so both null and false lead to the not-set toast.
                if (resp.hasPwd == true) {
                    checkPrivacyThen {
                        navigateToPasswordLogin(code, phone)
                    }
                } else {
                    ToastUtils.showToastRes(R.string.account_phone_not_set_pwd)
                }
            }
        }, { code, msg ->
            isRequesting = false
            // The error lambda's code parameter shadows the outer country code; this toast shows
            // the error code.
            ToastUtils.showIconToast("$msg [$code]")
        })
    }

    /**
     * The switch event is reported even if navigation is then skipped.
     */
    private fun navigateToPasswordLogin(countryCode: String, phone: String) {
        ReportServiceHolder.get()
            .report("cg_login_mode_switch", mapOf("login_mode" to "password"))
        val nav = NavHostFragment.findNavController(this@LoginInputMobileFragment)
        // Navigating with an action the current destination lacks would throw in the Navigation
        // library. For example, after the user has already moved on, the call is skipped instead.
        if (nav.currentDestination?.getAction(R.id.cg_action_to_login_pwd) == null) {
            return
        }
        nav.navigate(
            R.id.cg_action_to_login_pwd, bundleOf(
                "ctcode" to countryCode,
                "phone" to phone
            )
        )
    }

    /**
     * When consent is still pending (enabled is true), the dialog's agree button marks consent in
     * the shared view model, turns the switch on, and only then runs the action. Declining runs
     * nothing.
     */
    private fun checkPrivacyThen(runnable: Runnable) {
        if (viewModel.enabled) {
            DialogHelper.showCommonDialog(
                requireActivity(),
                "",
                CustomizeSettings.getStringOrDefault("privacy_config_cloudpc", "login_privacy_dialog_tip",
                    formatResString(R.string.account_read_privacy)),
                formatResString(R.string.account_agree),
                formatResString(R.string.account_think_more),
                {
                    // Setting this first means later calls to checkPrivacyThen skip the dialog.
                    viewModel.enabled = false
                    binding.switchImage.setIsOn(true)
                    runnable.run()
                }, null, object : LinkTextHelper.LinkClickListener {
                    override fun onLinkClick(widget: View?, url: String?) {
                        if (url.isNullOrEmpty()) {
                            return
                        }
                        Logger.i(TAG, "click url $url")
                        ARouter.getInstance().build("/libenhance/WebViewActivity").withString("URL", url)
                            .navigation(requireActivity())
                    }

                }
            ).show()
        } else {
            // Consent was already given, so the action runs immediately and synchronously.
            runnable.run()
        }
    }

    /**
     * Binding skips the privacy dialog and goes straight to the anti-spam check.
     */
    private fun onNext() {
        Logger.i(TAG, "doNext ${viewModel.enabled}")
        if (isPhoneBind) {
            startCaptchaCheck()
        } else {
            checkPrivacyThen {
                startCaptchaCheck()
            }
        }
    }

}

/*
 * Lets the player choose how many minutes a PC game should keep running on hang-up, and starts it
 * with a server request. onCreate wires the views and asks the server for the remaining hang-up
 * time. It also posts a deferred step that shows a one-time notice and then a possible pay tip.
 * Each edit, and each time-left reply, runs checkInput. That sets the error line and enables the
 * start button when the input is within both the configured maximum and the remaining minutes. A
 * successful start ends the host activity, after an optional confirmation dialog.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import app.contract.UserInfoService
import app.device.CustomizeSettings
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import resources.R
import app.toast.ToastUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.gaming.net.HangUpTimeResp
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.InputValidator
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.ceilToInt
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getFormattedString
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger

/**
 * gameCode is used when fetching the left time and when reporting the start event; it is not one
 * of the start request's parameters.
 */
class HangupSettingDialog(val gameCode: String, activity: Activity) : BaseDialog2(activity) {

    private lateinit var hangUpEdit: EditText
    private lateinit var startButton: Button
    private lateinit var payButton: Button
    private lateinit var tipText: TextView
    private lateinit var errorText: TextView

    private val TAG = "HangupSettingDialog"
    /**
     * The typed number is compared directly against this limit. It falls back to 0 when the
     * setting is absent, and then every positive entry fails the maximum check.
     */
    private val maxHangUpTime = CustomizeSettings.getIntOrDefault("PCgame_onhook", "max_time", 0)
    /**
     * Remaining minutes from the server. It stays 0 until fetchLeftTime succeeds, so before then
     * any positive entry is reported as not enough.
     */
    private var leftMinutes = 0

    init {
        setContentView(R.layout.hangup_setting)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hangUpEdit = findViewById(R.id.gaming_hang_up_edit)
        startButton = findViewById(R.id.gaming_hang_up_start_btn)
        payButton = findViewById(R.id.gaming_pay_btn)
        payButton.text = getString(R.string.dialog_hang_up_pay)
        tipText = findViewById(R.id.gaming_hang_up_tip)
        // Shows zero remaining until the left-time reply replaces the text.
        tipText.text = getFormattedString(R.string.gaming_hang_up_left, 0)
        errorText = findViewById(R.id.gaming_hang_up_error_text)
        hangUpEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Trimmed text is validated on every edit. Together with the left-time reply, this
                // is where the start button's enabled state gets set.
                checkInput(s?.toString()?.trim() ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        this.payButton.setDebouncedClickListener {
            // Opens the pay page with paytype pc and the coin tab, the same target as the pay
            // prompt in showPayTipDialog.
            WebViewLauncher.openFormattedUrl(hostActivity, "#/pay?paytype=%s&tab=%s", "pc", "coin")
        }
        this.startButton.setDebouncedClickListener {
            // The start event is reported before the request is sent, so it is logged even if the
            // server rejects the hang-up.
            ReportServiceHolder.getService().userV2("start_onhook", hashMapOf("gamecode" to gameCode))
            // Sends operate_type 1 with the typed number. toInt relies on checkInput having
            // enabled the button only after its numeric check passed.
            val request = StartHangUpRequest(ApiUrls.buildUrl("/api/v2/game-hang-up"))
                .putParam("operate_type", 1)
                .putParam("hang_up_time", hangUpEdit.text.toString().trim().toInt())
                .setSuccessCallback {
                    Logger.info(TAG, "hangup success")
                    val d = DialogHelper.createLayoutDialog(hostActivity, R.layout.hangup_success)
                    // The success dialog is shown unless the PC_HANGUP_SUCCESS_NOT_REMIND check
                    // returns true. The dialog is not cancelable, so its confirm button is the way
                    // out.
                    if (!ServiceLocator.get(UserInfoService::class.java).saveAccountFlag(AccountKey.PC_HANGUP_SUCCESS_NOT_REMIND, false)) {
                        d.findViewById<View>(R.id.hang_up_success_confirm).setDebouncedClickListener {
                            // Ticking the not-remind option stores true under the same key, so
                            // later successes go straight to finishing the activity.
                            val notRemind = d.findViewById<RadioButton>(R.id.hang_up_success_not_remind).isChecked
                            if (notRemind) {
                                ServiceLocator.get(UserInfoService::class.java).saveAccountBoolean(AccountKey.PC_HANGUP_SUCCESS_NOT_REMIND, true)
                            }
                            d.dismiss()
                            // finish is posted to the handler so it runs after the dismiss and the
                            // click callback complete.
                            CGApp.getHandler().post {
                                hostActivity.finish()
                            }
                        }
                        d.setCancelable(false)
                        d.show()
                    } else {
                        CGApp.getHandler().post {
                            hostActivity.finish()
                        }
                    }
                }
                .setErrorCallback { errCode, errMsg ->
                    Logger.warn(TAG, "startHangUp failed, errCode $errCode, errMsg $errMsg")
                    // An empty server message falls back to a generic failure string.
                    if (errMsg.isNullOrEmpty()) {
                        ToastUtils.showIconToastRes(R.string.dialog_hang_up_fail)
                    } else {
                        ToastUtils.showIconToast(errMsg)
                    }
                }
            request.send()
        }
        // The left-time request runs alongside the deferred dialogs below. Its reply re-validates
        // whatever is already typed.
        fetchLeftTime()

        // Posting defers the dialogs until after onCreate returns. The first-run flag is written
        // before the notice is shown, so the notice appears once and the pay tip follows when it
        // is dismissed. Later opens go straight to the pay tip.
        CGApp.getHandler().post {
            // 第一次开启挂机时提示
            val preKey = AccountKey.PC_HANGUP_NEW_USER_HAS_SHOW
            if (!ServiceLocator.get(UserInfoService::class.java).saveAccountFlag(preKey, false)) {
                ServiceLocator.get(UserInfoService::class.java).saveAccountBoolean(preKey, true)
                val message = CustomizeSettings.getStringOrDefault("PCgame_onhook", "first_openonhook", "")
                DialogHelper.createDialog(hostActivity, "", message, getString(R.string.dialog_ok), "", null, null, null, dp(150),
                    hostActivity.window.decorView.systemUiVisibility).apply {
                    setOnDismissListener {
                        showPayTipDialog()
                    }
                }.show()
            } else {
                showPayTipDialog()
            }
        }
    }

    /**
     * Checks run in order and the first failing one wins. For example, with a maximum of 600 and
     * 100 minutes left, 700 shows the maximum message while 300 shows not enough. Blank input
     * clears the error but still disables start. The numeric check comes before toInt, which
     * throws on non-digit text.
     */
    private fun checkInput(inputValue: String) {
        when {
            inputValue.isBlank() -> {
                setErrorMessage(null)
                startButton.isEnabled = false
            }
            !InputValidator.isNumeric(inputValue) -> {
                setErrorMessage(getString(R.string.dialog_hang_up_illegal))
                startButton.isEnabled = false
            }
            inputValue.toInt() > maxHangUpTime -> {
                setErrorMessage(CustomizeSettings.getStringOrDefault("PCgame_onhook", "max_time_tips", getString(R.string.dialog_hang_up_max)))
                startButton.isEnabled = false
            }
            inputValue.toInt() > leftMinutes -> {
                setErrorMessage(getString(R.string.dialog_hang_up_not_enough))
                startButton.isEnabled = false
            }
            else -> {
                setErrorMessage(null)
                startButton.isEnabled = true
            }
        }
    }

    /**
     * Null and empty messages are treated alike: both clear the error line and restore the normal
     * edit background.
     */
    private fun setErrorMessage(errorMsg: String?) {
        if (errorMsg.isNullOrEmpty()) {
            errorText.text = ""
            hangUpEdit.background = getDrawable(R.drawable.hang_up_edit_bg_normal)
        } else {
            errorText.text = errorMsg
            hangUpEdit.background = getDrawable(R.drawable.hang_up_edit_bg_error)
        }
    }

    private fun fetchLeftTime() {
        val request = LeftTimeRequest(ApiUrls.buildUrl("/api/v2/game-hang-up?game_code=%s", gameCode))
            .setSuccessCallback {
                Logger.info(TAG, "hang up left time ${it.leftTime}")
                // The server reports seconds. Dividing by 60f before ceilToInt gives whole
                // minutes, e.g. 120 seconds becomes 2.
                leftMinutes = (it.leftTime / 60f).ceilToInt()
                tipText.text = getFormattedString(R.string.gaming_hang_up_left, leftMinutes)
                // Re-validates the current text, since anything typed before the reply was checked
                // against a leftMinutes of 0.
                checkInput(hangUpEdit.text.toString())
            }
            .setErrorCallback { code, msg ->
                Logger.warn(TAG, "code $code, msg $msg")
                // On failure leftMinutes keeps its previous value, and only a toast is shown.
                ToastUtils.showIconToast(msg)
            }
        request.send()
    }

    /**
     * Does its work only when the IS_PC_VIP check returns false. The tip text depends on the
     * PC_COIN_FIRST_RECHARGE check. An empty or missing tip leaves this dialog open; a non-empty
     * one replaces it with the pay prompt.
     */
    private fun showPayTipDialog(){
        val key = AccountKey.IS_PC_VIP
        if (!ServiceLocator.get(UserInfoService::class.java).saveAccountFlag(key, false)) {
            val payPcTip:String? = if (ServiceLocator.get(UserInfoService::class.java).saveAccountFlag(AccountKey.PC_COIN_FIRST_RECHARGE, false)) {
                CustomizeSettings.getString("PCgame_onhook", "firstbuy_openonhook")
            } else {
                CustomizeSettings.getString("PCgame_onhook", "free_openonhook")
            }
            if (!payPcTip.isNullOrEmpty()) {
                DialogHelper.createDialog(hostActivity, "", payPcTip, getString(R.string.dialog_hang_up_go_pay), getString(R.string.string_cancel),
                    View.OnClickListener {
                        WebViewLauncher.openFormattedUrl(hostActivity, "#/pay?paytype=%s&tab=%s", "pc", "coin")
                    },
                    null,
                    null,
                    dp(150),
                    hostActivity.window.decorView.systemUiVisibility)
                    .show()
                // This dialog is dismissed right after the pay prompt is shown, so the user leaves
                // the hang-up settings without starting.
                dismiss()
            }
        }

    }

    /**
     * Typed requests: the left-time one parses HangUpTimeResp, while the start one uses the
     * generic response type.
     */
    class LeftTimeRequest(url: String): SimpleHttp.Request<HangUpTimeResp>(url)

    class StartHangUpRequest(url: String): SimpleHttp.Request<SimpleHttp.Response>(url)
}

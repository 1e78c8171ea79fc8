/*
 * Runs an overlay window where a mobile cloud-game player picks how many minutes to hang up, then
 * starts the hang-up on the server. show(params) stores the callback and fetches the remaining
 * time. If fewer than 60 are left, it opens a remote-configured failure dialog instead. Otherwise
 * it fills the window, sets the minute limit and makes the window visible. A TextWatcher checks
 * typed minutes against that limit and enables or disables the start button. Pressing it, after a
 * confirm dialog when recording is visible, posts the start request, hides the window and answers
 * through HangUpCallback, possibly after a follow-up dialog. The fields isVip, tipText, gameCode,
 * maxMinutes, gameHangUpTime and canHangUp are shared state: the fetch writes them and the
 * listeners read them, so input is only checked against real limits once a fetch has succeeded.
 */
package com.netease.android.cloudgame.gaming.view.notify

import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import app.activityresult.ApplicationHolder
import app.binding3.RelativeLayoutBinding
import app.contract.UserInfoService
import app.device.CustomizeSettings
import app.device.CustomizeSettingsConfig
import app.device.IndependentConfig
import app.report.ReportServiceHolder
import app.resources.ColorRes
import app.resources.DrawableIds
import app.resources.LayoutRes
import app.resources.ResourceIdsPrimary
import app.resources.ViewIds
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.videorecord.ui.RecordView2
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.net.HangUpTimeResp
import com.netease.android.cloudgame.gaming.net.MobileHangUpResp
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.utils.InputValidator
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.getResDrawable
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger
import java.util.HashMap
import kotlin.math.ceil

@Suppress("unused")
class MobileHangUpHandler(private val container: ViewGroup) {
    private val context: Context = container.context
    /**
     * attachToRoot is true, so the layout is added to the container as soon as the handler is
     * built; its root starts gone, and the window shows once the hang-up time has been fetched.
     */
    private val binding: RelativeLayoutBinding = RelativeLayoutBinding.inflate(LayoutInflater.from(context), container, true)

    /**
     * Holds one show request; post() sends this object on the global event bus, and show(params)
     * reads it back through the getters.
     */
    class HangUpParams(
        private val gameCode: String,
        private val isVip: Boolean,
        private val tipText: String,
        private val callback: HangUpCallback?
    ) {
        fun getGameCode(): String {
            return gameCode
        }

        fun isVip(): Boolean {
            return isVip
        }

        fun getTipText(): String {
            return tipText
        }

        fun getCallback(): HangUpCallback? {
            return callback
        }

        fun post() {
            EventBuses.globalBus.post(this)
        }
    }

    /**
     * Receives an empty MobileHangUpResp only after the start request succeeds, and never on fetch
     * or start failure.
     */
    interface HangUpCallback {
        fun onResult(resp: MobileHangUpResp)
    }

    // 查询剩余挂机时长
    private class HangUpTimeRequest(url: String) : SimpleHttp.GetRequest<HangUpTimeResp>(url)

    // 开始挂机
    private class HangUpRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

    /**
     * Upper limit for typed minutes. It starts at 0 and is set only when a fetch returns at least
     * 60, so before that any positive entry counts as too long.
     */
    private var maxMinutes = 0
    private var isVip = false
    /**
     * Copied from the fetch response and used only in the non-VIP "exceeds limit" tip.
     */
    private var gameHangUpTime = 0
    /**
     * Replaced on each accepted show(params) call, before the fetch, so a failed fetch still
     * leaves the new callback in place.
     */
    private var callback: HangUpCallback? = null
    /**
     * When false, the watcher only switches the input background and never enables the start
     * button.
     */
    private var canHangUp = true
    private var tipText: String = ""
    private var gameCode: String = ""

    init {
        // 背景
        binding.root.setDebouncedClickListener {
            // Tapping the root closes the window without any request or callback.
            hideWindow()
        }

        // 挂机按钮
        binding.contentBinding.hangUpStart.setDebouncedClickListener {
            // While the recording UI is visible, the user must confirm first. The first listener
            // refreshes the recording buttons and closes the window. The second starts the hang-up
            // with the typed minutes and reports the click.
            if (ServiceLocator.getService("videorecord", RecordView2::class.java).isRecordingVisible()) {
                // When no activity can be found from the container's context, no dialog opens and
                // the click has no effect.
                getActivity(container.context)?.let { activity ->
                    DialogHelper.createTwoButtonDialog(
                        activity,
                        context.getString(ResourceIdsPrimary.hang_up_recording_title),
                        context.getString(ResourceIdsPrimary.hang_up_recording_content),
                        context.getString(ResourceIdsPrimary.hang_up_recording_positive),
                        context.getString(ResourceIdsPrimary.hang_up_recording_negative),
                        View.OnClickListener { _: View? ->
                            ServiceLocator.getService("videorecord", RecordView2::class.java)
                                .updateButtons(true, isVip, false)
                            hideWindow()
                        },
                        View.OnClickListener {
                            // toInt assumes the watcher's checks: the start button is enabled only
                            // when InputValidator.isNumeric accepts the text and the value is no
                            // more than maxMinutes.
                            startHangUp(binding.contentBinding.hangUpTimeInput.text.toString().toInt())
                            // 上报挂机统计
                            ApplicationHolder.getReportService().userV2("hang_up_start_click", HashMap<String, Any>().apply {
                                put("game_code", gameCode)
                                put("is_vip", isVip)
                                put("game_type", "mobile")
                            })
                        }
                    ).show()
                }
            } else {
                startHangUp(binding.contentBinding.hangUpTimeInput.text.toString().toInt())
                // 上报挂机统计
                ApplicationHolder.getReportService().userV2("hang_up_start_click", HashMap<String, Any>().apply {
                    put("game_code", gameCode)
                    put("is_vip", isVip)
                    put("game_type", "mobile")
                })
            }
        }

        // 到期文案
        binding.contentBinding.hangUpExpire.setDebouncedClickListener {
            // 点击后跳转页面
            if (ServiceLocator.getService(UserInfoService::class.java).isAccountBound()) {
                // Bound accounts open a link from the hang_up_setting config. Other accounts open
                // the pay page with paytype set to mobile. The failure dialog's second button
                // routes the same way.
                val url = CustomizeSettings.getString("hang_up_setting", "time_run_out_vip")
                ServiceLocator.getService(IPluginLink::class.java).openLink(context, url)
            } else {
                WebViewLauncher.openFormattedUrl(context, "#/pay?paytype=%s", "mobile")
            }
            // 上报统计
            ReportServiceHolder.getService().userV2("hang_up_window_time", HashMap<String, Any>().apply {
                put("game_code", gameCode)
            })
        }

        // 挂机时长
        binding.contentBinding.hangUpTimeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Runs on every edit. It sets the tip text, the input background and the start
            // button's enabled state together, so all three always reflect the latest text.
            override fun afterTextChanged(str: Editable?) {
                val s = str?.toString() ?: ""

                // In the cannot-hang-up state, blank input shows the normal background and
                // anything else shows the error background. The tip and the button are left as
                // they are.
                if (!canHangUp) {
                    binding.contentBinding.hangUpTimeInput.setBackground(getResDrawable(if (s.isBlank()) DrawableIds.hang_up_input_normal else DrawableIds.hang_up_input_error))
                } else {
                    // Blank input clears the tip and disables start, so the caller never reaches
                    // toInt on an empty string.
                    if (s.isBlank()) {
                        binding.contentBinding.hangUpStart.setEnabled(false)
                        binding.contentBinding.hangUpTimeInput.setBackground(getResDrawable(DrawableIds.hang_up_input_normal))
                        binding.contentBinding.hangUpTip.setText("")
                        return
                    }

                    if (!InputValidator.isNumeric(s)) {
                        binding.contentBinding.hangUpTip.setText(getResString(ResourceIdsPrimary.hang_up_time_invalid))
                        binding.contentBinding.hangUpTimeInput.setBackground(getResDrawable(DrawableIds.hang_up_input_error))
                        binding.contentBinding.hangUpStart.setEnabled(false)
                        return
                    }

                    val time = s.toInt()
                    // Example: with maxMinutes 3, typing 5 shows the VIP tip (tipText only) or the
                    // non-VIP tip (tipText and gameHangUpTime), marks the input as an error and
                    // disables start. Typing 3 clears the tip and enables start.
                    if (time > maxMinutes) {
                        if (isVip) {
                            binding.contentBinding.hangUpTip.setText(formatResString(ResourceIdsPrimary.hang_up_time_exceed_vip, tipText))
                        } else {
                            binding.contentBinding.hangUpTip.setText(formatResString(ResourceIdsPrimary.hang_up_time_exceed, tipText, gameHangUpTime))
                        }
                        binding.contentBinding.hangUpTimeInput.setBackground(getResDrawable(DrawableIds.hang_up_input_error))
                        binding.contentBinding.hangUpStart.setEnabled(false)
                    } else {
                        binding.contentBinding.hangUpTip.setText("")
                        binding.contentBinding.hangUpTimeInput.setBackground(getResDrawable(DrawableIds.hang_up_input_normal))
                        binding.contentBinding.hangUpStart.setEnabled(true)
                    }
                }
            }
        })
    }

    private fun showWindow() {
        // Reports hang_up_window_show only when the window goes from hidden to visible, so a
        // repeat call while it is already shown sends no second report.
        if (binding.root.visibility == View.INVISIBLE || binding.root.visibility == View.GONE) {
            binding.root.visibility = View.VISIBLE

            // 上报统计
            ReportServiceHolder.getService().userV2("hang_up_window_show", HashMap<String, Any>().apply {
                put("game_code", gameCode)
            })
        }
    }

    private fun hideWindow() {
        binding.root.visibility = View.GONE
    }

    /**
     * Only GONE counts as hidden here. show(params) uses this check to ignore requests while the
     * window is up.
     */
    private fun isWindowVisible(): Boolean {
        return binding.root.visibility != View.GONE
    }

    fun getContainer(): ViewGroup {
        return container
    }

    private fun show(gameCode: String, isVip: Boolean, tipText: String) {
        val userInfoService = ServiceLocator.getService(UserInfoService::class.java)
        // Reads the pay corner tip stored for the account, defaulting to empty. Later it is shown
        // only to non-VIP users, and only when it is not empty.
        val corner = userInfoService.loadAccountString(AccountKey.PAY_MOBILE_CORNER_TIP, "")
        this.fetchHangUpTimeAndShow(gameCode, isVip, tipText, corner)
    }

    fun show(params: HangUpParams) {
        // Ignoring calls while the window is up keeps the stored callback and state from being
        // replaced mid-session.
        if (isWindowVisible()) {
            return
        }
        
        callback = params.getCallback()
        this.show(params.getGameCode(), params.isVip(), params.getTipText())
    }

    private fun fetchHangUpTimeAndShow(gameCode: String, isVip: Boolean, tipText: String, corner: String) {
        // Stored before the request so the watcher, the click reports and both response paths use
        // this call's values.
        this.isVip = isVip
        this.tipText = tipText
        this.gameCode = gameCode

        // The game code is formatted into the query string of the remaining-time GET.
        val url: String = ApiUrls.buildUrl("/api/v2/game-hang-up?game_code=%s", gameCode)
        HangUpTimeRequest(url)
            .setSuccessCallback { resp: HangUpTimeResp ->
                if (resp.leftTime < 60) {
                    // With fewer than 60 left, the window is not shown. A corner dialog is built
                    // instead, with title and button texts from the hang_up_function_failure
                    // config, picking VIP or non-VIP keys; missing values become empty strings.
                    getActivity(container.context)?.let { activity ->
                        val title: String? = if (isVip) {
                            CustomizeSettingsConfig.getRawValue("hang_up_function_failure", "vip_hang_up_function_failure_text")
                        } else {
                            CustomizeSettingsConfig.getRawValue("hang_up_function_failure", "hang_up_function_failure_text")
                        }
                        val button2: String? = if (isVip) {
                            CustomizeSettingsConfig.getRawValue("hang_up_function_failure", "vip_hang_up_function_failure_button2")
                        } else {
                            CustomizeSettingsConfig.getRawValue("hang_up_function_failure", "hang_up_function_failure_button2")
                        }
                        val button1: String? = if (isVip) {
                            CustomizeSettingsConfig.getRawValue("hang_up_function_failure", "vip_hang_up_function_failure_button1")
                        } else {
                            CustomizeSettingsConfig.getRawValue("hang_up_function_failure", "hang_up_function_failure_button1")
                        }
                        // Only non-VIP users see the corner tip on the failure dialog, matching
                        // the window's corner rule below.
                        val corner2: String = if (isVip) "" else corner

                        DialogHelper.createCornerDialog(
                            activity,
                            "",
                            title ?: "",
                            button2 ?: "",
                            button1 ?: "",
                            View.OnClickListener {
                                // The second button routes like the expire text: a configured link
                                // for bound accounts, otherwise the mobile pay page.
                                if (ServiceLocator.getService(UserInfoService::class.java).isAccountBound()) {
                                    val url = CustomizeSettings.getString("hang_up_setting", "time_run_out_vip")
                                    ServiceLocator.getService(IPluginLink::class.java).openLink(context, url)
                                } else {
                                    WebViewLauncher.openFormattedUrl(context, "#/pay?paytype=%s", "mobile")
                                }
                                // 上报统计
                                ApplicationHolder.getReportService().userV2("hang_up_function_failure_button2_click", HashMap<String, Any>().apply {
                                    put("game_code", gameCode.nullToEmpty())
                                })
                            },
                            View.OnClickListener {
                                // 上报统计
                                ApplicationHolder.getReportService().userV2("hang_up_function_failure_button1_click", HashMap<String, Any>().apply {
                                    put("game_code", gameCode.nullToEmpty())
                                })
                            },
                            corner2
                        ).show()
                    }
                } else {
                    // Divides by 60 and rounds up. For example, leftTime 150 gives ceil(2.5) = 3,
                    // and leftTime 60 gives 1. Because this branch needs at least 60, the result
                    // is at least 1.
                    val availableMinutes = ceil(resp.leftTime / 60f).toInt()
                    gameHangUpTime = resp.gameHangUpTime

                    var text: CharSequence = formatResString(ResourceIdsPrimary.hang_up_left_time, availableMinutes)

                    // 设置挂机时长文字颜色
                    val highlightStart = 11
                    // The highlight starts at a fixed offset of 11 and spans the minute number
                    // plus its unit suffix. For 3 minutes the suffix text has length 3, so the
                    // span covers offsets 11 up to 14.
                    val highlightEnd = highlightStart + "${availableMinutes}分钟".length
                    val spannableStringBuilder = SpannableStringBuilder(text)
                    spannableStringBuilder.setSpan(ForegroundColorSpan(getResColor(ColorRes.hang_up_highlight)), highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    text = spannableStringBuilder

                    binding.contentBinding.hangUpLeftTime.setText(text, TextView.BufferType.SPANNABLE)

                    // The corner view is only ever set visible here, never hidden, so it stays
                    // showing for later calls on the same handler.
                    if (!isVip && corner.isNotEmpty()) {
                        binding.contentBinding.hangUpCorner.visibility = View.VISIBLE
                        binding.contentBinding.hangUpCorner.text = corner
                    }

                    // 判断是否是云游戏时长剩余0分钟的情况
                    if (resp.leftTime <= 0) {
                        text = if (isVip) {
                            formatResString(ResourceIdsPrimary.hang_up_no_time_vip, tipText)
                        } else {
                            if (resp.conditionType == 3) {
                                formatResString(ResourceIdsPrimary.hang_up_no_time_condition, tipText, tipText, resp.gameHangUpTime)
                            } else {
                                formatResString(ResourceIdsPrimary.hang_up_time_exceed, tipText, resp.gameHangUpTime)
                            }
                        }
                        binding.contentBinding.hangUpTip.setText(text)

                        canHangUp = false
                        binding.contentBinding.hangUpStart.setEnabled(false)
                    } else {
                        // From here the watcher checks typed minutes against this rounded-up
                        // value, for example 3 when leftTime is 150.
                        maxMinutes = availableMinutes
                    }

                    // Shown only after the texts and limits are set, so the user never sees stale
                    // values from an earlier call.
                    showWindow()
                }
            }.setErrorCallback { code: Int, msg: String? ->
                ToastUtils.showIconToastRes(ResourceIdsPrimary.hang_up_fetch_failed)
                // On failure the window stays hidden and the callback is not called; the user only
                // sees a toast.
                Logger.warn(TAG, "fetchHangUpTimeAndShow failed, code = $code, msg = $msg")
            }.send()
    }

    private fun startHangUp(time: Int) {
        Logger.info(TAG, "startHangUp, time = $time")

        // 上报挂机统计
        ApplicationHolder.getReportService().userV2("hang_up_start_click", HashMap<String, Any>().apply {
            put("game_code", gameCode)
            put("is_vip", isVip)
            put("game_type", "mobile")
        })

        // POSTs operate_type 1 with the chosen minutes as hang_up_time.
        val url = ApiUrls.buildUrl("/api/v2/game-hang-up")
        HangUpRequest(url)
            .putParam("operate_type", 1)
            .putParam("hang_up_time", time)
            .setSuccessCallback {
                Logger.info(TAG, "startHangUp success, time = $time, callback: $callback")
                // The window closes before any follow-up dialog or callback, so the caller's
                // onResult runs with the overlay already gone.
                hideWindow()

                // The no-remind radio below stores the string "true" under this key, and it is
                // read back here as a boolean. Once it is set, the follow-up dialog is skipped and
                // the callback fires at once.
                val click = IndependentConfig.getBooleanOrDefault("mobile_hang_up_after", false)
                if (!click) {
                    getActivity(container.context)?.let { activity ->
                        DialogHelper.createCustomDialog(activity, LayoutRes.hang_up_after_dialog).apply {
                            findViewById<View>(ViewIds.hang_up_after_confirm).setDebouncedClickListener {
                                val radio = findViewById<RadioButton>(ViewIds.hang_up_after_no_remind)
                                if (radio.isChecked) {
                                    IndependentConfig.putString("mobile_hang_up_after", "true")
                                }
                                dismiss()
                                // The caller gets onResult after confirm, or when the back key
                                // cancels the dialog (set below). Touching outside cannot close it.
                                callback?.onResult(MobileHangUpResp())
                            }
                            setOnCancelListener { callback?.onResult(MobileHangUpResp()) }
                            setCanceledOnTouchOutside(false)
                            show()
                        }
                    } ?: run {
                        // When no activity is available, the follow-up dialog is skipped so the
                        // caller still receives onResult.
                        callback?.onResult(MobileHangUpResp())
                    }
                } else {
                    callback?.onResult(MobileHangUpResp())
                }
            }.setErrorCallback { errCode: Int, errMsg: String ->
                ToastUtils.showIconToastRes(ResourceIdsPrimary.hang_up_start_failed)
                // On start failure the window stays open and no callback fires, so the user can
                // retry from the same window.
                Logger.warn(TAG, "startHangUp failed, errCode $errCode, errMsg $errMsg")
            }.send()
    }

    companion object {
        private const val TAG: String = "MobileHangUpHandler"
    }
}

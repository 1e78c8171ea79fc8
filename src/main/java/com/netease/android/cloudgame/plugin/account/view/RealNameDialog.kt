/*
 * Collects a user's real name and ID card number, submits them to the account real-name endpoint,
 * and reports the result through a Boolean callback. onCreate wires the inputs, the close button
 * and the scene-specific texts, and both text watchers re-run updateAuthButton. The submit button
 * calls submitRealName, whose success path marks the account as verified, calls back true and
 * dismisses. Cancelling calls back false, and the dismiss listener closes the loading dialog and
 * clears the callback so it cannot fire again later.
 */
package com.netease.android.cloudgame.plugin.account.view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.activityresult.ApplicationHolder
import app.device.CustomizeSettingsConfig
import app.res2.ServiceLocator
import app.toast.ToastUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.MaxHeightScrollView
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.AccountColorRes
import com.netease.android.cloudgame.plugin.account.AccountDrawableRes
import com.netease.android.cloudgame.plugin.account.AccountKvService
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.IdRes
import com.netease.android.cloudgame.plugin.account.LayoutRes
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.isPortraitOrientation
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor
import androidx.core.text.HtmlCompat
import richtext.HtmlTagHandler
import linktext.LinkTextHelper
import richtext.TextViewSpanHelper
import org.json.JSONObject
import logging.Logger

/**
 * scene chooses the close-tip text, the HTML tips and the report source. showCloseTips set to
 * false makes the close button cancel at once, without a confirmation.
 */
class RealNameDialog(
    activity: Activity,
    private val scene: IAccountService.RealNameScene? = null,
    private val sourceTag: String? = null,
    private val showCloseTips: Boolean = true
) : BaseDialog2(activity) {
    private val LOG_TAG = "RealNameDialog"
    /**
     * Receives true after a successful submit and false on cancel. It is set to null on dismiss.
     */
    private var callback: ParamCallback<Boolean>? = null
    private lateinit var nameEdt: EditText
    private lateinit var idCardEdt: EditText
    private lateinit var authBtn: Button
    /**
     * Created on each submit click and closed by the dismiss listener.
     */
    private var loadingDialog: Dialog? = null
    private var closeTips: String? = null
    private var htmlText: String? = null
    /**
     * Returns this so the call can be chained, for example
     * RealNameDialog(activity).setCallback(cb).show().
     */
    fun setCallback(callback: ParamCallback<Boolean>?): RealNameDialog {
        this.callback = callback
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setLayoutRes(LayoutRes.realNameDialog)
        setCancelOnTouchOutside(false)
        super.onCreate(savedInstanceState)

        nameEdt = findViewById(IdRes.nameEdt)
        // Both fields share the same watcher logic, so every edit to either field re-checks
        // whether the submit button may be enabled.
        nameEdt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateAuthButton()
            }
        })
        idCardEdt = findViewById(IdRes.idCardEdt)
        idCardEdt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateAuthButton()
            }
        })
        authBtn = findViewById(IdRes.authBtn)
        // The click is debounced to limit repeated submissions. The button is enabled by
        // updateAuthButton only while both fields are non-empty.
        authBtn.setDebouncedClickListener {
            loadingDialog = DialogHelper.createLoadingDialog(activity, AccountStrings.realNameSubmitting.getResString(), false)
            submitRealName()
        }
        val maxHeightScrollView = findViewById<MaxHeightScrollView>(IdRes.scrollView)
        // The tips area is capped at 150dp in portrait and 50dp in landscape.
        maxHeightScrollView.setMaxHeight(if (hostActivity.isPortraitOrientation()) 150.dpToPx() else 50.dpToPx())

        // Android delivers the cancel callback before the dismiss that follows cancel(), so the
        // false result is sent before the dismiss listener clears callback.
        setOnCancelListener {
            callback?.call(false)
        }
        // Also runs after a successful submit, because the success path calls dismiss().
        setOnDismissListener {
            loadingDialog?.dismiss()
            callback = null
        }

        // Each known scene reads its own key in the "realname" config group, falling back to the
        // built-in close tip. A null or other scene uses the built-in string directly.
        val tips = when (scene) {
            IAccountService.RealNameScene.SCENE_OPEN_GAME -> CustomizeSettingsConfig.getStringOrDefault("realname", "open_game_close_tips", AccountStrings.realNameCloseTips.getResString())
            IAccountService.RealNameScene.SCENE_REQUEST_CONTROL -> CustomizeSettingsConfig.getStringOrDefault("realname", "request_control_close_tips", AccountStrings.realNameCloseTips.getResString())
            IAccountService.RealNameScene.SCENE_CREATE_LIVE_ROOM -> CustomizeSettingsConfig.getStringOrDefault("realname", "liveroom_close_tips", AccountStrings.realNameCloseTips.getResString())
            else -> AccountStrings.realNameCloseTips.getResString()
        }
        closeTips = tips
        
        // The request-control scene reads html_control_text, and every other scene, including
        // null, reads html_popup_text. The result may be null.
        val html = when (scene) {
            IAccountService.RealNameScene.SCENE_REQUEST_CONTROL -> CustomizeSettingsConfig.getRawValue("realname", "html_control_text")
            else -> CustomizeSettingsConfig.getRawValue("realname", "html_popup_text")
        }
        htmlText = html

        val closeBtn = findViewById<ImageView>(IdRes.closeBtn)
        // With tips turned off or an empty tip text, the dialog cancels immediately. Otherwise a
        // confirmation dialog is shown, and its supplied callback cancels this dialog. Links in
        // the tip open a web view only when their tag is non-empty.
        closeBtn.setOnClickListener { v ->
            if (!showCloseTips || closeTips.isNullOrEmpty()) {
                cancel()
                return@setOnClickListener
            }
            DialogHelper.createConfirmDialog(hostActivity, "", closeTips ?: "", AccountStrings.closeTipsPositive.getResString(), AccountStrings.closeTipsNegative.getResString(), null, { _ ->
                cancel()
            }, object : LinkTextHelper.LinkClickListener {
                override fun onLinkClick(v: View?, tag: String?) {
                    Logger.info(LOG_TAG, "click real name close tips text url $tag")
                    if (!tag.isNullOrEmpty()) {
                        WebViewLauncher.openWebView(hostActivity, tag)
                    }
                }
            }).show()
        }

        // The tips view is filled only for non-empty HTML. Images come through TextViewSpanHelper,
        // and extra tags are handled by HtmlTagHandler. Links are then styled with the link colour
        // and open the tag URL in a web view.
        html?.let {
            if (it.isNotEmpty()) {
                val tv = findViewById<TextView>(IdRes.tipsTv)
                val imageGetter = TextViewSpanHelper(tv)
                val tagHandler = HtmlTagHandler()
                val spanned = HtmlCompat.fromHtml(it, 0, imageGetter, tagHandler)
                tv.text = spanned
                LinkTextHelper.linkify(tv, true, getColor(AccountColorRes.linkColor), object : LinkTextHelper.LinkClickListener {
                    override fun onLinkClick(v: View?, tag: String?) {
                        Logger.info(LOG_TAG, "click real name tips text url $tag")
                        if (!tag.isNullOrEmpty()) {
                            WebViewLauncher.openWebView(hostActivity, tag)
                        }
                    }
                })
            }
        }

        // The show event is reported with "from" set to the scene source. A null source, possible
        // for SCENE_OPEN_GAME without a sourceTag, becomes "".
        ApplicationHolder.getReportService().userV2("verified_show", hashMapOf<String, Any>("from" to (getSceneSource() ?: "")))
    }

    /**
     * Maps the scene to its report value. Open-game passes through the caller's sourceTag, the
     * other two scenes use fixed names, and a null or other scene gives "".
     */
    private fun getSceneSource(): String? {
        return when (scene) {
            IAccountService.RealNameScene.SCENE_OPEN_GAME -> sourceTag
            IAccountService.RealNameScene.SCENE_REQUEST_CONTROL -> "control_request"
            IAccountService.RealNameScene.SCENE_CREATE_LIVE_ROOM -> "liveroom_open"
            else -> ""
        }
    }

    /**
     * For example, a name of "A" with an empty ID field disables the button and shows the disabled
     * background. Entering any ID character enables it.
     */
    private fun updateAuthButton() {
        val hasName = !nameEdt.text.isNullOrEmpty()
        val hasIdCard = !idCardEdt.text.isNullOrEmpty()

        if (hasName && hasIdCard) {
            authBtn.isEnabled = true
            authBtn.setBackgroundResource(AccountDrawableRes.authBtnEnabledBg)
        } else {
            authBtn.isEnabled = false
            authBtn.setBackgroundResource(AccountDrawableRes.authBtnDisabledBg)
        }
    }

    /**
     * Sends the two field values as the parameters "name" and "id_card_num".
     */
    private fun submitRealName() {
        val url = ApiUrls.buildUrl("/api/v2/users/@me/realname-info")
        val request = RealNameRequest(url)
            .putParam("name", nameEdt.text.toString())
            .putParam("id_card_num", idCardEdt.text.toString())
            .setStringCallback { response ->
                var msg: String
                // HAS_REALNAME is stored as "true" before the response is parsed. A non-JSON
                // response still counts as success and shows the default success text. The
                // server's errmsgcn field, when present, replaces that text.
                try {
                    // Update status
                    val kvService = ServiceLocator.getService("account", AccountKvService::class.java)
                    kvService.putValue(AccountKey.HAS_REALNAME.name, "true")
                    val json = JSONObject(response)
                    msg = json.optString("errmsgcn", AccountStrings.realNameSuccess.getResString())
                } catch (e: Exception) {
                    Logger.error(LOG_TAG, e)
                    msg = AccountStrings.realNameSuccess.getResString()
                }
                val finalMsg = msg
                // UI work is posted to the app handler. The callback gets true before dismiss(),
                // because the dismiss listener sets callback to null.
                CGApp.getHandler().post {
                    ToastUtils.showErrorToast(finalMsg)
                    ApplicationHolder.getReportService().userV2("verified_submit")
                    callback?.call(true)
                    dismiss()
                }
            }
            .setErrorCallback { code, error ->
                Logger.warn(LOG_TAG, "realname failed, code $code, msg $error")
                ToastUtils.showIconToast(error)
            }
            .send()
    }

    /**
     * Request type whose response is delivered as a raw String to setStringCallback.
     */
    class RealNameRequest(url: String) : SimpleHttp.Request<String>(url)
}

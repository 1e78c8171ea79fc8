/*
 * Shows two login panels side by side and runs a third-party login with QQ or WeChat for the
 * screen that hosts them. A panel click stores the chosen account as pendingAccount on a
 * LoginViewModel shared with the hosting activity, then hands it to the caller's listener. The
 * caller must then call loginWithQq or loginWithWechat, whose SDK callback writes the auth payload
 * into pendingAccount.data and starts loginFromView. A successful login may check password status
 * and open password setup. Every outcome except a login error ends by posting LoginSuccessEvent.
 */
package com.netease.android.cloudgame.plugin.account.view

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.navigation.findNavController
import account.binding.DualPanelBinding
import app.account.login.LoginViewModel
import app.activity2.RoomActivityListener
import app.contract.ResultListener
import app.contract.UserInfoService
import logging.Logger
import app.login.LoginStore
import events.LoginSuccessEvent
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import router.Router
import app.toast.ToastUtils
import app.wechat.WechatAuthListener
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.plugin.account.IdRes
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.data.UserPwdResponse
import com.netease.android.cloudgame.plugin.account.data.ThirdPartyLoginWay
import com.netease.android.cloudgame.plugin.account.fragment.LoginInputMobileFragment
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.SetPasswordActivity.SourcePage
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.utils.PayloadJson
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.isActivityAlive
import com.netease.android.cloudgame.utils.optStringOrDefault
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import org.json.JSONObject

class ThirdPartyLoginView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Inflated with this view as parent, so the two panels become its children.
     */
    private val binding = DualPanelBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Built lazily on the first login and reused for later attempts; stays null if no activity can
     * be found from the context.
     */
    private var loadingDialog: Dialog? = null

    // 使用所在 Activity 的 ViewModel
    private val mViewModel: LoginViewModel by ViewModelLazy(
        LoginViewModel::class,
        { findFragmentActivity(context)?.viewModelStore ?: ViewModelStore() },
        {
            (findFragmentActivity(context) as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: ViewModelProvider.AndroidViewModelFactory.getInstance(CGApp.getApplication())
        }
    )

    init {
        orientation = HORIZONTAL
        setupLayout()
    }

    private fun setupLayout() {
        binding.leftPanel.apply {
            isVisible = false
            // The cast requires the panel's parent to give it margin layout params; assigning them
            // back makes the new 40dp start margin take effect.
            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.marginStart = 40.dpToPx()
            layoutParams = params
        }
        // Both panels start hidden.
        binding.rightPanel.apply {
            isVisible = false
        }
    }

    fun setOnLoginClickListener(clickListener: (ThirdPartyLoginWay) -> Unit) {
        binding.rightPanel.setDebouncedClickListener {
            // pendingAccount must be set before the listener runs, because the login callbacks
            // later write the auth payload into this same object.
            mViewModel.pendingAccount = mViewModel.wechatAccount
            ReportServiceHolder.service.userV2(
                "cg_login_mode_switch",
                mapOf("login_mode" to mViewModel.wechatAccount.platform)
            )
            clickListener(mViewModel.wechatAccount)
        }
        binding.leftPanel.setDebouncedClickListener {
            mViewModel.pendingAccount = mViewModel.qqAccount
            ReportServiceHolder.service.userV2(
                "cg_login_mode_switch",
                mapOf("login_mode" to mViewModel.qqAccount.platform)
            )
            clickListener(mViewModel.qqAccount)
        }
    }

    fun loginWithQq() {
        // Returns without any feedback when the host activity is not a BaseActivity.
        val ctx = getActivity(context) as? BaseActivity ?: return
        ServiceLocator.get("qqsdk", RoomActivityListener::class.java)
            .onEnterRoom(ctx, object : ResultListener {
                override fun onResult(requestCode: Int, data: String?, msg: String?) {
                    // Results that arrive after the view has left the window are dropped, so no
                    // toast or login follows.
                    if (!isAttachedToWindow) return
                    // Only -2 and 0 are handled; any other code is ignored with no message.
                    when (requestCode) {
                        -2 -> {
                            ToastUtils.showToastRes(AccountStrings.authFailed)
                        }
                        0 -> {
                            if (msg.isNullOrBlank()) {
                                ToastUtils.showToastRes(AccountStrings.authFailed)
                                return
                            }
                            // The QQ payload goes through PayloadJson.convert, while the WeChat
                            // branch stores msg unchanged. If pendingAccount is null, nothing is
                            // stored and loginFromView shows the missing-info toast.
                            mViewModel.pendingAccount?.data = PayloadJson.convert(msg)
                            loginFromView()
                        }
                    }
                }
            }, false)
    }

    fun loginWithWechat() {
        ServiceLocator.get("wechatsdk", WechatAuthListener::class.java)
            .onAccountUpdated(object : ResultListener {
                override fun onResult(requestCode: Int, data: String?, msg: String?) {
                    if (!isAttachedToWindow) return
                    when (requestCode) {
                        -2 -> {
                            ToastUtils.showToastRes(AccountStrings.authFailed)
                        }
                        0 -> {
                            if (msg.isNullOrBlank()) {
                                ToastUtils.showToastRes(AccountStrings.authFailed)
                                return
                            }
                            mViewModel.pendingAccount?.data = msg
                            loginFromView()
                        }
                    }
                }
            }, false)
    }

    private fun loginFromView() {
        // Covers both a missing pendingAccount and one with no auth payload, such as a loginWith
        // call made before any panel was clicked.
        if (mViewModel.pendingAccount?.data == null) {
            ToastUtils.showToastRes(AccountStrings.loginInfoMissing)
            return
        }

        // On a repeat attempt the existing dialog is dismissed before show, so it is never stacked
        // twice. Without an activity there is no dialog, but the request is still sent.
        if (loadingDialog == null) {
            val ctx = getActivity(context)
            if (ctx != null) {
                loadingDialog = DialogHelper.createDialog(
                    ctx,
                    getResString(AccountStrings.loginLoading), false
                )
            }
        } else {
            loadingDialog?.dismiss()
        }
        loadingDialog?.show()
        ServiceLocator.get("account", AccountHttpService::class.java).loginByAccount(
            mViewModel.pendingAccount!!,
            { onLoginSuccess(it) },
            { code, msg -> onLoginError(code, msg) }
        )
    }

    /**
     * uuid holds the login response body, which is expected to be a JSON object.
     */
    private fun onLoginSuccess(uuid: String) {
        Logger.i(TAG, "login success")
        ServiceLocator.get(UserInfoService::class.java).clearSession()

        // 上报埋点
        val service = ReportServiceHolder.service
        service.personalReport(
            "login",
            mapOf("timestamp" to System.currentTimeMillis() / 1000)
        )
        service.personalReport("device_info")
        val loginMode = mViewModel.pendingAccount?.platform ?: ""
        service.userV2(
            "cg_login_succeed",
            mapOf(
                "login_mode" to loginMode
            )
        )

        var ctcode: String? = null
        var phone: String? = null
        // A body that is not JSON is only logged; both fields stay null and the code takes the
        // early-return branch below.
        try {
            val json = JSONObject(uuid)
            ctcode = json.optStringOrDefault("ctcode", null)
            phone = json.optStringOrDefault("phone", null)
        } catch (e: Exception) {
            Logger.e(TAG, "parse login json object fail", e)
        }
        // Without both a country code and a phone number, no password query is made and the login
        // is finished at once.
        if (ctcode.isNullOrBlank() || phone.isNullOrBlank()) {
            loadingDialog?.dismiss()
            EventBuses.globalBus.post(LoginSuccessEvent(LoginStore.getInstance().uid))
            return
        }
        ServiceLocator.get("account", AccountHttpService::class.java)
            .queryUserPwd(
                ctcode, phone,
                { onUserPwdResponse(ctcode, phone, it) },
                { code, msg -> onUserPwdError(code, msg) }
            )
    }

    /**
     * Called after the password query succeeds, following onLoginSuccess.
     */
    private fun onUserPwdResponse(ctcode: String?, phone: String?, response: UserPwdResponse) {
        loadingDialog?.dismiss()
        val activity = getActivity(context)
        // All three conditions must hold. hasPwd must be exactly false, so null skips the prompt,
        // while a null ignorePwdPopup still allows it.
        if (response.isRegistered == true
            && response.hasPwd == false
            && response.ignorePwdPopup != true
        ) {
            if (activity.isActivityAlive()) {
                // 跳转设置密码
                Router.getInstance().build("/account/SetPasswordActivity")
                    .withInt("source_page", SourcePage.SET_PASSWORD_FROM_LOGIN.ordinal)
                    .withString("ct_code", ctcode)
                    .withString("phone", phone)
                    .withTransition(0, 0)
                    .navigation(activity)
            }
        }
        // Posted whether or not the set-password screen was opened.
        EventBuses.globalBus.post(LoginSuccessEvent(LoginStore.getInstance().uid))
    }

    /**
     * A failed password query does not fail the login; it only skips the password prompt.
     */
    private fun onUserPwdError(code: Int, msg: String?) {
        loadingDialog?.dismiss()
        EventBuses.globalBus.post(LoginSuccessEvent(LoginStore.getInstance().uid))
    }

    private fun onLoginError(error: Int, errMsg: String?) {
        loadingDialog?.dismiss()
        // The dialog is dismissed first, so a detached view still loses its spinner. The return
        // after navigating means code 4100 shows no toast.
        if (error == 4100) {
            if (!isAttachedToWindow) return
            // 先绑定手机, 再登录
            findNavController().navigate(
                IdRes.loginInputMobileFragment, bundleOf(
                    LoginInputMobileFragment.Argument.IS_PHONE_BIND.name to true
                )
            )
            return
        }
        // Shows the message followed by the code in brackets, for example "timeout [500]". A null
        // message is rendered as the text "null".
        ToastUtils.showIconToast("$errMsg [$error]")
    }

    companion object {
        private const val TAG = "ThirdPartyLoginView"
    }
}

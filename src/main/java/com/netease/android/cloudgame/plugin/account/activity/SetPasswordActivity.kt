/*
 * Entry screen for setting or changing a password: it settles which country code and phone number
 * the flow uses, stores them in SetPasswordViewModel, then installs the navigation graph that
 * hosts the actual steps. A logged-in user's own profile data wins, and the intent values serve as
 * fallback when the profile lacks them or the request fails.
 */
package com.netease.android.cloudgame.plugin.account.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.navigation.Navigation
import com.alibaba.android.arouter.facade.annotation.Route
import app.account.login.SetPasswordViewModel
import app.contract.UserInfoService
import app.login.LoginStore
import app.res2.ServiceLocator
import app.toast.ToastUtils
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.IdRes
import com.netease.android.cloudgame.plugin.account.LayoutRes
import com.netease.android.cloudgame.plugin.account.StringRes
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.isActivityAlive

@Route(path = "/account/SetPasswordActivity")
class SetPasswordActivity : BaseActivity() {
    private val viewModel by viewModels<SetPasswordViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.setPasswordLayout)
        val intent = intent
        // A missing extra yields -1, and a null intent leaves sourcePage null.
        viewModel.sourcePage = intent?.getIntExtra("source_page", -1)
        val loginCtCode = intent?.getStringExtra("ct_code")
        val loginPhone = intent?.getStringExtra("phone")
        if (LoginStore.getInstance().isLoggedIn) {
            // The callbacks may run after onCreate returns, so each first checks the activity is
            // still alive before navigating.
            ServiceLocator.getService(UserInfoService::class.java).getMyUserInfo({ response ->
                if (!isActivityAlive()) return@getMyUserInfo
                // 使用登录后获取的用户信息
                val ctCode = response.ctCode
                val phone = response.phone
                // Both fields must be non-blank to be used; if either is missing, the whole pair
                // from the intent is used instead, never a mix.
                if (ctCode.isNullOrBlank() || phone.isNullOrBlank()) {
                    // 失败则使用上个页面的数据
                    verifyAndNavigate(loginCtCode, loginPhone)
                } else {
                    verifyAndNavigate(response.ctCode, response.phone)
                }
            }, { _, _ ->
                if (!isActivityAlive()) return@getMyUserInfo
                verifyAndNavigate(loginCtCode, loginPhone)
            })
        } else {
            verifyAndNavigate(loginCtCode, loginPhone)
        }

        // Reads only the view model's source flags, so it does not depend on whether the account
        // lookup has finished.
        getNormalActionBar()?.setLeftVisible(!viewModel.isFromLogin)
        getNormalActionBar()?.setMessage(getResString(
            if (!viewModel.isFromLogin && !viewModel.isFromMinePage && !viewModel.isFromExitGame) {
                AccountStrings.set_password_title
            } else {
                AccountStrings.change_password_title
            }
        ))
    }

    private fun verifyAndNavigate(ctCode: String?, phone: String?) {
        // Blank data ends the screen with a toast, so no graph is ever set for an unknown account.
        if (ctCode.isNullOrBlank() || phone.isNullOrBlank()) {
            ToastUtils.showToastRes(AccountStrings.invalidAccountInfo)
            finish()
            return
        }
        viewModel.requestId = ctCode
        viewModel.accountName = phone
        val navController = Navigation.findNavController(this, IdRes.fragmentContainer)
        // The start destination is changed on the inflated graph before setGraph installs it, so
        // login flows begin at their own step.
        val navGraph = navController.navInflater.inflate(StringRes.stringId).apply {
            setStartDestination(
                if (viewModel.isFromLogin) {
                    IdRes.loginStartDestination
                } else {
                    IdRes.defaultStartDestination
                }
            )
        }
        navController.setGraph(navGraph, null)
    }
}

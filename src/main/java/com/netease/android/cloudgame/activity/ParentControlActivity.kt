/*
 * Shows the teenager-mode screen: a switch loaded from the PARENT_CONTROL_SWITCH account flag and
 * an advanced-settings row, both driven by two URLs read from CustomizeSettings under
 * "teenager_switch". When the detail URL is empty, a user toggle is applied at once through
 * setAutoLogin and pendingSwitchSave makes onDestroy refresh the user info. Otherwise the toggle
 * opens the detail page in a full-screen web view, and pendingWebView makes onResume reload the
 * user info and reset the switch from its parentControlSwitch field.
 */
package com.netease.android.cloudgame.activity

import app.contract.UserInfoService
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.device.CustomizeSettings
import app.ui.binding2.ParentControlSettingBinding
import router.Router
import app.res2.ServiceLocator
import app.toast.ToastUtils

class ParentControlActivity : BaseActivity() {
    private val binding by lazy {
        ParentControlSettingBinding.inflate(layoutInflater)
    }

    /**
     * Set when a toggle hands off to the web page; read and cleared in onResume.
     */
    private var pendingWebView = false
    /**
     * Set when a toggle was applied locally; read and cleared in onDestroy.
     */
    private var pendingSwitchSave = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        getNormalActionBar()?.setMessage("青少年模式")
        val teenagerSwitchDetailUrl = CustomizeSettings.getString("teenager_switch", "setting_detail")
        val teenagerSwitchSuperiorInfoUrl = CustomizeSettings.getString("teenager_switch", "setting_superior")
        // setCheckedDirectly is used both here and for the server refresh in onResume; the
        // listener below acts only on changes marked fromUser.
        binding.settingSwitchButton.setCheckedDirectly(
            ServiceLocator.get(UserInfoService::class.java)
                .saveAccountFlag(AccountKey.PARENT_CONTROL_SWITCH, false)
        )
        binding.settingSwitchButton.setOnCheckedChangeListener { button, isChecked, fromUser ->
            if (fromUser) {
                // A null or empty detail URL means no web page is configured, so the new state is
                // applied locally.
                if (teenagerSwitchDetailUrl.isNullOrEmpty()) {
                    pendingSwitchSave = true
                    ServiceLocator.get(UserInfoService::class.java).setAutoLogin(isChecked)
                    ToastUtils.showToastText("设置成功")
                    return@setOnCheckedChangeListener
                }
                // The switch keeps the user's new position until the next onResume replaces it
                // with the server value.
                pendingWebView = true
                Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                    .withString("Url", teenagerSwitchDetailUrl)
                    .navigation(this)
            }
        }
        binding.parentControlMore.settingTitle.text = "高级设置"
        // The row is shown only when the advanced URL is non-empty, so its click handler navigates
        // only with a real URL.
        binding.parentControlMore.root.visibility = if (teenagerSwitchSuperiorInfoUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.parentControlMore.root.setDebouncedClickListener {
            Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                .withString("Url", teenagerSwitchSuperiorInfoUrl)
                .navigation(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (pendingSwitchSave) {
            pendingSwitchSave = false
            ServiceLocator.get(UserInfoService::class.java).getMyUserInfo(null, null)
        }
    }

    override fun onResume() {
        super.onResume()
        if (pendingWebView) {
            // Cleared before the request so later resumes don't refetch unless another web
            // hand-off sets it again.
            pendingWebView = false
            ServiceLocator.get(UserInfoService::class.java).getMyUserInfo(
                { result ->
                    lifecycleScope.launchWhenStarted {
                        binding.settingSwitchButton.setCheckedDirectly(result.parentControlSwitch)
                    }
                },
                { _, msg -> ToastUtils.showToastText(msg) }
            )
        }
    }
}

/*
 * Asks the user whether to set a password in a 320dp-wide, rounded, non-cancelable dialog. The
 * second button routes to the set-password screen with source page, ct_code and phone extras. The
 * first button skips, reporting the skip only for the exit-game source. Either button then passes
 * the toggle state to onResult and dismisses.
 */
package com.netease.android.cloudgame.plugin.account.view

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import account.binding.LoginPanelBinding
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.SetPasswordActivity.SourcePage
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.report.ReportServiceHolder
import router.Router

class AskUserSetPasswordDialog(
    activity: Activity,
    val ctCode: String?,
    val phone: String?,
    val sourcePage: Int?,
    val onResult: ((Boolean) -> Unit)?
) : BaseDialog2(activity) {
    private lateinit var mBinding: LoginPanelBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        mBinding = LoginPanelBinding.inflate(layoutInflater)
        setCustomView(mBinding.root)
        setContentLayoutParams(FrameLayout.LayoutParams(320.dpToPx(), FrameLayout.LayoutParams.WRAP_CONTENT))
        setCornerRadius(8.dpToPx())

        cancelable(false)

        super.onCreate(savedInstanceState)

        mBinding.secondButton.setDebouncedClickListener {
            // A null sourcePage falls back to the exit-game ordinal, so the target screen treats
            // an unspecified source as exit game.
            Router.getInstance().build("/account/SetPasswordActivity")
                .withInt(
                    "source_page",
                    sourcePage ?: SourcePage.SET_PASSWORD_FROM_EXIT_GAME.ordinal
                )
                .withString("ct_code", ctCode)
                .withString("phone", phone)
                .navigation(hostActivity)
            // Both buttons send the same toggle value, so onResult cannot tell which button was
            // pressed.
            onResult?.invoke(mBinding.toggleView.isOn())
            dismiss()
        }
        mBinding.firstButton.setDebouncedClickListener {
            // A null sourcePage is not reported here, even though the second button defaults it to
            // exit game.
            if (sourcePage != null && SourcePage.SET_PASSWORD_FROM_EXIT_GAME.ordinal == sourcePage) {
                ReportServiceHolder.service.report("guide_set_password_skip", mapOf("from" to "exit_game"))
            }
            onResult?.invoke(mBinding.toggleView.isOn())
            dismiss()
        }
    }
}

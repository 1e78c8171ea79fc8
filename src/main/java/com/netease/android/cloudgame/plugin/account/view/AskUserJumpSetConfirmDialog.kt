/*
 * Shows a 320dp-wide, rounded, non-cancelable confirm dialog. The second button passes the toggle
 * state to onResult, dismisses, and finishes the host activity. The first button only dismisses.
 */
package com.netease.android.cloudgame.plugin.account.view

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import account.binding.LoginOptionsBinding
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class AskUserJumpSetConfirmDialog(
    activity: Activity,
    val onResult: ((Boolean) -> Unit)?
) : BaseDialog2(activity) {
    private lateinit var mBinding: LoginOptionsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        mBinding = LoginOptionsBinding.inflate(layoutInflater)
        setCustomView(mBinding.root)
        setContentLayoutParams(FrameLayout.LayoutParams(320.dpToPx(), FrameLayout.LayoutParams.WRAP_CONTENT))
        setCornerRadius(8.dpToPx())

        cancelable(false)

        super.onCreate(savedInstanceState)

        mBinding.secondButton.setDebouncedClickListener {
            onResult?.invoke(mBinding.toggleView.isOn())
            dismiss()
            // Finishing hostActivity also closes the screen that opened the dialog, and this
            // happens only after the toggle result has been delivered.
            hostActivity.finish()
        }
        // This path never calls onResult, so a caller waiting on the callback gets nothing when
        // the first button is used.
        mBinding.firstButton.setDebouncedClickListener {
            dismiss()
        }
    }
}

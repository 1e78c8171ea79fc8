/*
 * A dialog that asks the user to turn on notifications. It sets its layout and window background
 * at construction. In onCreate it binds the content view and fills the image, title and subtitle
 * from the constructor arguments. The main button reports a click event and opens the system
 * notification settings; the icon reports a close event and dismisses.
 */
package com.netease.android.cloud.push.dialog

import android.app.Activity
import android.os.Bundle
import app.push.NotifyHandler
import pushkit.PushDrawableRes
import pushkit.PushLayoutRes
import app.report.ReportServiceHolder
import pushbinding.ButtonPanelBinding
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.toDrawable
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class NotifyPermissionDialog(
    val activity: Activity, val imageUrl: String,
    val title: String, val message: String,
) : BaseDialog2(activity) {
    private lateinit var mBinding: ButtonPanelBinding

    init {
        setContentLayout(PushLayoutRes.notifyPermission)
        setWindowBackground(PushDrawableRes.dialogBackground.toDrawable())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if no content view exists at this point, so binding has to come after
        // super.onCreate and the layout set in init.
        mBinding = ButtonPanelBinding.bind(getContentView()!!)
        ImageLoader.glideLoader.displayUrl(activity, mBinding.badge, imageUrl)
        mBinding.title.setText(title)
        mBinding.subtitle.setText(message)
        // This handler does not call dismiss, so the dialog is still showing when the user comes
        // back from the settings screen.
        mBinding.button.setDebouncedClickListener {
            ReportServiceHolder.getService().userV2("ngpush_permission_window_click")
            NotifyHandler.openNotificationSettings(activity)
        }
        mBinding.icon.setDebouncedClickListener {
            ReportServiceHolder.getService().userV2("ngpush_permission_window_close")
            dismiss()
        }
    }
}

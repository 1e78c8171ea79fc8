/*
 * Opens the URL carried by a LinkMessage, either in a dialog that hosts a web view or in a
 * full-screen web activity. showInviteAction picks the mode from the message style. For the dialog
 * it inflates the layout and creates a dialog sized from the message's dialog settings. The URL is
 * loaded and the close button wired only from the dialog's show listener. A message with a null or
 * empty URL does nothing.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.plugin.export.data.LinkMessage
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.web.NWebView
import com.netease.android.cloudgame.web.WebViewFullScreenActivity

object InviteActivityHelper {
    // Style 1 opens the link in a dialog, any other style opens it full screen.
    @JvmStatic
    fun showInviteAction(activityMessage: LinkMessage, activity: Activity) {
        if (!activityMessage.getUrl().isNullOrEmpty()) {
            if (activityMessage.getStyle() == 1) {
                // With style 1 and a null dialog config, nothing is shown.
                activityMessage.getDialog() ?.let {
                    val linkContent = View.inflate(
                        activity,
                        LiveChatLayouts.inviteActivityDialog,
                        null
                    )
                    // The !! throws if no Activity can be resolved from the passed one.
                    val mActivity = getActivity(activity)!!
                    // The width is fixed at 320dp and the height comes from the config in dp. For
                    // example, a height of 400 gives dpToPx(400) pixels.
                    val mDialog = DialogHelper.createCustomDialog(
                        mActivity, linkContent, FrameLayout.LayoutParams(
                            dpToPx(320),
                            dpToPx(it.getHeight())
                        )
                    )
                    // Binding waits until the dialog is actually shown, so the web view loads only
                    // when it is visible.
                    mDialog.setOnShowListener { dialogInterface: DialogInterface ->
                        bindInviteDialog(
                            linkContent,
                            activityMessage,
                            mDialog,
                            dialogInterface
                        )
                    }
                    mDialog.show()
                }
            } else {
                val mActivity = getActivity(activity)
                // getUrl() was checked non-empty at the top of this method before the !! here.
                WebViewFullScreenActivity.start(mActivity, activityMessage.getUrl()!!)
            }
        }
    }

    private fun bindInviteDialog(
        linkContent: View,
        activityMessage: LinkMessage,
        mDialog: BaseDialog2,
        dialogInterface: DialogInterface,
    ) {
        // Calls get() on the NWebView and loads the message URL on the result. The !! throws if
        // the layout lacks the webView id.
        linkContent.findViewById<NWebView>(LiveChatIds.webView
        )!!.get().loadUrl(activityMessage.getUrl())
        linkContent.findViewById<ImageView>(LiveChatIds.closeButton
        )!!.setOnClickListener { v -> dismissInviteDialog(mDialog, v) }
    }


    /**
     * Dismissing the dialog is all the close button does.
     */
    private fun dismissInviteDialog(mDialog: BaseDialog2, v: View) {
        mDialog.dismiss()
    }
}

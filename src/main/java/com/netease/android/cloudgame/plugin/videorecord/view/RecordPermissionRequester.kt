/*
 * On each event, shows a non-cancelable confirm dialog on the context's activity. Confirming
 * resolves the ConfirmResult with true, and cancelling rejects it with null. Because of the !! on
 * the activity lookup, a context with no activity throws before any dialog appears.
 */
package com.netease.android.cloudgame.plugin.videorecord.view

import app.contract.EventListener
import android.content.Context
import android.view.View
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.utils.ConfirmResult
import com.netease.android.cloudgame.utils.ViewUtils
import res.R

class RecordPermissionRequester(private val context: Context) : EventListener {

    override fun onEventReceived(result: ConfirmResult) {
        val activity = ViewUtils.getActivity(context)!!
        DialogHelper.createConfirmDialog(activity,
            R.string.main_video_record_tips_3, R.string.main_video_record_tips_4,
            { onConfirm(result, it) }, { onCancel(result, it) })
            .cancelable(false)
            .show()
    }

    private fun onConfirm(result: ConfirmResult, v: View) {
        result.resolve(true)
    }

    private fun onCancel(result: ConfirmResult, v: View) {
        result.reject(null)
    }

}

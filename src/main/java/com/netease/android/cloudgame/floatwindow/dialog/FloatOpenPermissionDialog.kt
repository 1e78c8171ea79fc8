package com.netease.android.cloudgame.floatwindow.dialog

import android.app.Activity
import com.netease.android.cloudgame.commonui.dialog.CommonAlertDialog
import com.netease.android.cloudgame.floatwindow.FloatWindowPermission
import resources.R

/**
 * Asks for the float window (overlay) permission. "Open" goes to the system page; its result comes
 * back to the activity under [requestCode].
 */
class FloatOpenPermissionDialog(private val hostActivity: Activity, private val requestCode: Int) :
    CommonAlertDialog(hostActivity) {

    interface OpenListener {
        fun onOpen()
    }

    private var openListener: OpenListener? = null

    init {
        setMessage(R.string.float_open_permission_tip)
        setPositiveButton(R.string.float_open_permission_open) {
            openListener?.onOpen()
            FloatWindowPermission.requestPermission(hostActivity, requestCode)
        }
        setNegativeButton(R.string.string_cancel, null)
    }

    fun setOpenListener(listener: OpenListener?) {
        openListener = listener
    }
}

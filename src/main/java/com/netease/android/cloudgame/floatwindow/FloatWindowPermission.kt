package com.netease.android.cloudgame.floatwindow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import com.netease.android.cloudgame.application.CGApp

/**
 * The permission to draw over other apps, which floating windows need, and the touchability of a
 * view's floating window.
 */
object FloatWindowPermission {

    @JvmStatic
    fun isGranted(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(CGApp.getApplication())

    @JvmStatic
    fun hasPermission(): Boolean = isGranted()

    /** Opens the system page for this app's overlay permission; the result comes back on [requestCode]. */
    @JvmStatic
    fun requestPermission(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        activity.startActivityForResult(intent, requestCode)
    }

    /** A window that does not take touches lets them through to what lies below it. */
    @JvmStatic
    fun updateTouchable(view: View, touchable: Boolean) {
        val root = view.rootView ?: return
        val params = root.layoutParams as? WindowManager.LayoutParams ?: return
        params.flags = if (touchable) params.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE.inv()
            else params.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        if (root.isAttachedToWindow) {
            (view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).updateViewLayout(root, params)
        }
    }

    /** A view leaving its floating window gives touches back to the window. */
    @JvmStatic
    fun setWindowDetached(view: View, detached: Boolean) = updateTouchable(view, detached)
}

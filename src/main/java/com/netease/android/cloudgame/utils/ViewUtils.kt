package com.netease.android.cloudgame.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Finds the activity behind a view or context, and acts on it.
 */
object ViewUtils {

    /** The activity that [context] is or wraps, or null (e.g. the application). */
    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        var ctx = context
        while (ctx != null) {
            if (ctx is Activity) return ctx
            ctx = (ctx as? ContextWrapper)?.baseContext
        }
        return null
    }

    @JvmStatic
    fun getActivity(view: View?): Activity? = getActivity(view?.context)

    @JvmStatic
    fun finishActivity(context: Context?) {
        getActivity(context)?.finish()
    }

    /** Hides the soft keyboard of the activity's focused window. */
    @JvmStatic
    fun hideKeyboard(context: Context?) {
        val activity = getActivity(context) ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val token = (activity.currentFocus ?: activity.window.decorView).windowToken
        imm.hideSoftInputFromWindow(token, 0)
    }

    /** Brings the activity of [view] back from picture-in-picture to full size. */
    @JvmStatic
    fun exitPipMode(view: View) {
        val activity = getActivity(view) ?: return
        activity.startActivity(Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
    }
}

/*
 * Holds one shared NWebView and moves it between containers. attachTo creates it on first use,
 * detaches it from any old parent, adds it to the given container and points its context there.
 * release destroys and clears it. release also runs when the login listener, registered when this
 * object is first used, gets onPageHide, which is logged as an account logout.
 */
package com.netease.android.cloudgame.web

import android.annotation.SuppressLint
import android.view.ViewGroup
import app.contract.PageCallback
import app.contract.UserInfoService
import app.res2.ServiceLocator
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import logging.Logger

object NWebViewManager {

    private val TAG = "NWebViewInstance"

    /**
     * A static reference to a view. release clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private var webView: NWebView? = null

    init {
        // 帐号登出时释放共享的 WebView
        ServiceLocator.getService(UserInfoService::class.java).addLoginListener(
            object : PageCallback {
                override fun onPageHide() {
                    Logger.info(TAG, "accountLogout")
                    release()
                }
            })
    }

    fun attachTo(view: ViewGroup, index: Int, params: ViewGroup.LayoutParams?): NWebView {
        if (webView == null) {
            // Builds the view with the main activity when that activity is tracked, and with the
            // container's context otherwise.
            val activity = ActivityTracker.getActivity("com.netease.android.cloudgame.activity.MainActivity")
            val w = if (activity != null) {
                NWebView(activity)
            } else {
                NWebView(view.context)
            }
            webView = w
            w.setIsShared(true)
        }
        val w = webView!!
        // A view can have only one parent, so addView would throw if the old parent were kept.
        if (w.parent is ViewGroup) {
            (w.parent as ViewGroup).removeView(w)
        }
        if (params != null) {
            view.addView(w, index, params)
        } else {
            view.addView(w, index)
        }
        // The context follows the latest container, even when the view was built with the main
        // activity.
        w.setContext(view.context)
        return w
    }

    @JvmStatic
    fun getTag(): String {
        return TAG
    }

    /**
     * Does nothing if no view exists or the main activity is not tracked.
     */
    fun updateContext() {
        val activity = ActivityTracker.getActivity("com.netease.android.cloudgame.activity.MainActivity")
        if (activity != null) {
            webView?.setContext(activity)
        }
    }

    fun release() {
        // After this, the next attachTo builds a new view.
        webView?.get()?.destroy()
        webView = null
    }

}

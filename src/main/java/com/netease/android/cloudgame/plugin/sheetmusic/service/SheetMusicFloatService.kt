/*
 * Runs the sheet-music floating UI: a floating ball handler, a tool window and a background
 * Android service started whenever float mode is shown. Showing float mode shows the ball, reports
 * "float_mode_show" with the shared common params and starts the service. Entering float mode
 * hides the ball and shows the tool window, and dismissing float mode reverses that swap. release
 * tears down the tool window, the ball and the service, and it runs on unregister and on page
 * hide, while onRegister adds this object as a login listener.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.service

import android.content.Intent
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.floatwindow.FloatContext
import com.netease.android.cloudgame.floatwindow.FloatWindowManager
import com.netease.android.cloudgame.plugin.sheetmusic.floating.FloatForegroundService
import com.netease.android.cloudgame.plugin.sheetmusic.floating.SheetMusicToolFloatWindow
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicBallView.FloatingHandler
import app.contract.PageCallback
import app.contract.UserInfoService
import app.res2.ServiceLocator
import logging.Logger
import sheetmusicapi.SheetMusicFloatApi
import app.report.ReportServiceHolder
import sheetmusic.SheetMusicShareUtils

class SheetMusicFloatService(
) : SheetMusicFloatApi, PageCallback {
    private var foregroundServiceRunning: Boolean = false
    private var toolWindow: SheetMusicToolFloatWindow? = null
    /**
     * Built on first access with an application-wide FloatContext and reused after that;
     * dismissWindowTool nulls toolWindow, so the next access builds a fresh window.
     */
    private val windowToolManager: SheetMusicToolFloatWindow
        get() {
            if (toolWindow == null) {
                toolWindow = SheetMusicToolFloatWindow(
                    FloatContext(CGApp.getApplication()),
                )
            }
            return toolWindow!!
        }
    private var floatingHandler: FloatingHandler? = null
    /**
     * Uses the same lazy pattern as windowToolManager; destroyFloatingView nulls the handler, so a
     * later show creates a new one.
     */
    private val floatingViewManager: FloatingHandler
        get() {
            if (floatingHandler == null) {
                floatingHandler = FloatingHandler()
            }
            return floatingHandler!!
        }


    override fun onFloatModeDismiss() {
        FloatWindowManager.dismissGroup("ToolSubWindow")
        // The tool window is only hidden here, not dismissed, so onEnterFloatMode can show the
        // same instance again.
        toolWindow?.hide()
        floatingViewManager.show()
    }

    override fun onFloatModeShow() {
        floatingViewManager.show()
        ReportServiceHolder.getReporter().report(
            "float_mode_show",
            HashMap<String, Any>().apply {
                SheetMusicShareUtils.appendCommonParams(this, CGApp.getApplication())
            }
        )
        startForegroundService()
    }

    override fun onEnterFloatMode() {
        floatingViewManager.hide()
        windowToolManager.show()
    }

    private fun startForegroundService() {
        Logger.i(TAG, "startFloatForegroundService")
        val application = CGApp.getApplication()
        val intent = Intent(application, FloatForegroundService::class.java)
        try {
            application.startService(intent)
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }
        // The flag is set even when startService throws, so a later stopForegroundService will
        // still try to stop the service.
        foregroundServiceRunning = true
    }

    private fun stopForegroundService() {
        // This guard means repeated release calls (from onUnregister and onPageHide) stop the
        // service at most once per start.
        if (!foregroundServiceRunning) {
            return
        }
        foregroundServiceRunning = false
        Logger.i(TAG, "stopFloatForegroundService")

        try {
            val application = CGApp.getApplication()
            application.stopService(
                Intent(
                    application,
                    FloatForegroundService::class.java
                )
            )
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }
    }

    override fun dismissWindowTool() {
        FloatWindowManager.dismissGroup("ToolSubWindow")
        // Unlike hide in onFloatModeDismiss, dismiss plus nulling discards the window for good.
        toolWindow?.dismiss()
        toolWindow = null
    }

    fun destroyFloatingView() {
        floatingHandler?.destroy()
        floatingHandler = null
    }

    /**
     * The tool window and ball go first, then the service; each step copes with already being torn
     * down.
     */
    override fun release() {
        dismissWindowTool()
        destroyFloatingView()
        stopForegroundService()
    }

    override fun onRegister() {
        super.onRegister()

        ServiceLocator.get(UserInfoService::class.java)
            .addLoginListener(this)
    }

    override fun onUnregister() {
        super.onUnregister()

        ServiceLocator.get(UserInfoService::class.java)
            .removeLoginListener(this)

        // The login listener is removed before release, so no login callback reaches a
        // half-released service.
        release()
    }

    override fun onPageHide() {
        super.onPageHide()

        release()
    }

    companion object {
        private const val TAG = "SheetMusicFloatService"
    }
}

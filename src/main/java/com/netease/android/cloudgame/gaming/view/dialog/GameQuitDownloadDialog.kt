/*
 * Builds a card 280dp wide that holds a tip, a download view made by the gaming service and a quit
 * button, and reports a show event each time that content is created. A tap on the download view
 * starts the download through the game service, reports a click and then dismisses. The quit
 * button also dismisses. Every path therefore reaches the single dismiss listener installed at
 * construction.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.gaming.core.GameQuitUtil
import com.netease.android.cloudgame.gaming.data.GameDownloadConfigResp
import com.netease.android.cloudgame.gaming.service.GamingService
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.utils.dp2px
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import resources.R

/**
 * The quit prompt that offers the game's app for download (download scene exit_game_dialog).
 * However it closes - download started, quit button, back - the dismiss callback runs, which
 * finishes the quit.
 */
class GameQuitDownloadDialog(
    private val quitHost: GameQuitUtil.QuitParam,
    private val downloadConfigResp: GameDownloadConfigResp
) : BaseDialog2(quitHost.activity) {
    /**
     * Null until setDismissCallback runs; a dismissal before then runs no callback.
     */
    private var dismissCallback: (() -> Unit)? = null

    init {
        setCancelOnTouchOutside(false)
        // The lambda reads the field when the dialog is dismissed, not when it is built, so a
        // callback set after construction still runs.
        setOnDismissListener { dismissCallback?.invoke() }
    }

    fun setDismissCallback(callback: () -> Unit) {
        dismissCallback = callback
    }

    override fun onCreateContentView(container: FrameLayout): View {
        // The response must carry a config; a null one throws when the content view is created.
        val config = downloadConfigResp.configInfo!!
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp2px(20), dp2px(20), dp2px(20), dp2px(16))
            layoutParams = FrameLayout.LayoutParams(dp2px(280), FrameLayout.LayoutParams.WRAP_CONTENT)
        }
        root.addView(TextView(context).apply {
            gravity = Gravity.CENTER
            // Both a null and an empty bottomTip fall back to the resource string.
            text = config.bottomTip?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.gaming_quit_download_tip)
        })
        // These assignments change the config object held by downloadConfigResp, and they must
        // come before createDownloadView so the view is built with this text and bold face.
        config.btnText = context.getString(R.string.download_game)
        config.typeface = Typeface.DEFAULT_BOLD
        val downloadView = ServiceLocator.get("gaming", GamingService::class.java).createDownloadView(context, config)
        downloadView.setDebouncedClickListener {
            ServiceLocator.get("game", DownloadGameService::class.java).startGameDownload(
                config.downloadUrl, quitHost.gameCode, config.packageName,
                DownloadGameService.DownloadScene.exit_game_dialog
            )
            // A null game code is reported as an empty string, as in the show event.
            ReportServiceHolder.getService().userV2("game_download_click", hashMapOf(
                "from" to "exit_window",
                "gamecode" to (quitHost.gameCode ?: "")
            ))
            // Dismissing after the report hands control to the dismiss callback, which finishes
            // the quit.
            dismiss()
        }
        root.addView(downloadView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(40)).apply {
            topMargin = dp2px(16)
        })
        root.addView(Button(context).apply {
            setText(R.string.primary_quit)
            setOnClickListener { dismiss() }
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp2px(8)
        })
        // This runs on every content creation, so a recreated dialog reports another show.
        ReportServiceHolder.getService().userV2("game_download_show", hashMapOf(
            "from" to "exit_window",
            "gamecode" to (quitHost.gameCode ?: "")
        ))
        return root
    }
}

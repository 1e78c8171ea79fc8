/*
 * Shows download progress as a bar filling the frame, with a centred white percentage label on
 * top. trackDownload registers the view with the download service for one file path. The service's
 * callbacks then show the view with the current percent and make it invisible on success or error.
 * Detaching from the window unregisters it.
 */
package com.netease.android.cloudgame.plugin.game.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.ids.DrawableIds
import app.ids.StringIds2
import logging.Logger
import app.res2.ServiceLocator
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService.DownloadListener
import com.netease.android.cloudgame.utils.getDrawableById
import com.netease.android.cloudgame.utils.setDrawableCornerRadius

class GameDownloadProgressBar(
        context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs), DownloadListener {

    private val tag = "GameDownloadProgressBar"

    private var progressBar: ProgressBar
    private var textView: TextView

    init {
        progressBar = ProgressBar(context, null, StringIds2.downloadProgressStyle)
        progressBar.progressDrawable = getDrawableById(DrawableIds.downloadProgress)
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        textView = TextView(context)
        textView.textSize = 12F
        textView.setTextColor(Color.WHITE)
        textView.gravity = Gravity.CENTER
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onProgress(progress: Int) {
        super.onProgress(progress)
        Logger.d(tag, "onProgress progress " + progress)
        visibility = View.VISIBLE
        // For progress 42, the bar is set to 42 and the label reads "42%".
        progressBar.progress = progress
        textView.text = "$progress%"
    }

    override fun onSuccess(filePath: String) {
        super.onSuccess(filePath)
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        visibility = View.INVISIBLE
        Logger.i(tag, "onDownloadSuccess")
    }

    override fun onError(code: Int) {
        super.onError(code)
        Logger.i(tag, "onDownloadFailed")
        visibility = View.INVISIBLE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The view is unregistered so the service stops calling back into a view that is off
        // screen.
        ServiceLocator.getService("game", DownloadGameService::class.java).removeListener(this)
    }

    fun setRoundCornerRadius(radius: Float) {
        setDrawableCornerRadius(progressBar.progressDrawable, radius)
    }

    fun setTextSize(size: Float) {
        textView.textSize = size
    }

    fun setText(text: String?) {
        textView.text = text
    }

    fun setTextTypeFace(typeface: Typeface?) {
        textView.typeface = typeface
    }

    fun trackDownload(filePath: String?) {
        // Removing first means the view listens to at most one path at a time; a null or empty
        // path only stops tracking.
        ServiceLocator.getService("game", DownloadGameService::class.java).removeListener(this)
        if (!filePath.isNullOrEmpty()) ServiceLocator.getService("game", DownloadGameService::class.java).addListener(filePath, this)
    }

}

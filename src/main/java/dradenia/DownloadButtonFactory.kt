/*
 * Builds a game download button as a FrameLayout that stacks a text Button over a
 * GameDownloadProgressBar, then keeps its label and visibility in step with DownloadGameService
 * for the button's download URL. createDownloadView picks the starting label from the service's
 * downloaded or downloading state. Only for a non-empty URL does it attach DownloadAttachListener,
 * which registers DownloadStateCallback with the service while the container is attached to a
 * window and removes it on detach. The callback hides the button during progress so the bar
 * underneath shows, and restores the button on error or success.
 */
package dradenia

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import app.ids.DrawableIds
import app.ids.StringIds
import ids.StyleIds
import app.res2.ServiceLocator
import com.netease.android.cloudgame.plugin.game.model.GameDetailButton
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.plugin.game.view.GameDownloadProgressBar
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.ifEmpty
import com.netease.android.cloudgame.utils.setDrawableCornerRadius

object DownloadButtonFactory {
    /**
     * Returns the container, not the button; with a null or empty downloadUrl the result is a
     * static button over a hidden progress bar, with no service listener.
     */
    fun createDownloadView(context: Context, gameButton: GameDetailButton): FrameLayout {
        val container = FrameLayout(context)
        val progressBar = GameDownloadProgressBar(context)
        
        // The bar is added first and fills the container, so the button added after it draws on
        // top and covers the bar until the button is hidden.
        container.addView(progressBar, FrameLayout.LayoutParams(-1, -1))
        
        val button = createButton(context, gameButton)
        // A non-clickable button does not consume taps, so touch handling is left to the
        // container.
        button.isClickable = false
        container.addView(button)
        
        progressBar.visibility = View.INVISIBLE
        progressBar.setTextSize(gameButton.textSize)
        progressBar.setRoundCornerRadius(gameButton.cornerRadius)
        
        // Downloaded is checked before downloading, so a URL the service reports as both shows the
        // finished text; if it is neither, the label set by createButton stays.
        if (!gameButton.downloadUrl.isNullOrEmpty()) {
            if (ServiceLocator.get("game", DownloadGameService::class.java).isGameDownloaded(gameButton.downloadUrl!!)) {
                button.text = ifEmpty(gameButton.downloadFinishedText, getString(StringIds.downloadFinished))
            } else if (ServiceLocator.get("game", DownloadGameService::class.java).isDownloading(gameButton.downloadUrl!!)) {
                button.text = getString(StringIds.downloading)
            }
            
            val callback = DownloadStateCallback(button, gameButton, progressBar)
            
            // Registration waits for attach and is undone on detach, so the service holds the
            // callback, and through it these views, only while the container is in a window.
            container.addOnAttachStateChangeListener(
                DownloadAttachListener(progressBar, gameButton, callback)
            )
        }
        
        return container
    }
    
    /**
     * Both styles set white text; only the background drawable differs, and either one gets the
     * button's corner radius.
     */
    fun createButton(context: Context, gameButton: GameDetailButton): Button {
        val button = Button(context, null, StyleIds.button)
        button.text = gameButton.buttonText
        button.textSize = gameButton.textSize
        button.gravity = Gravity.CENTER
        button.setPadding(dpToPx(16), 0, dpToPx(16), 0)
        
        if (gameButton.style == "border_green") {
            button.background = setDrawableCornerRadius(getDrawable(DrawableIds.borderGreen), gameButton.cornerRadius)
            button.setTextColor(Color.WHITE)
        } else {
            button.setTextColor(Color.WHITE)
            button.background = setDrawableCornerRadius(getDrawable(DrawableIds.defaultBackground), gameButton.cornerRadius)
        }
        
        return button
    }
    
    /**
     * Service listener that moves the visible state between the button and the progress bar; it
     * holds the views directly and is registered only through DownloadAttachListener.
     */
    class DownloadStateCallback(
        private val button: Button,
        private val gameButton: GameDetailButton,
        private val progressBar: GameDownloadProgressBar
    ) : DownloadGameService.DownloadListener {
        override fun onStart() {
            super.onStart()
            progressBar.setText(getString(StringIds.downloading))
        }

        override fun onError(code: Int) {
            super.onError(code)
            button.visibility = View.VISIBLE
            // Only error code 1 restores the original button text; other codes keep whatever label
            // was showing.
            if (code == 1) {
                button.text = gameButton.buttonText
            }
            // After an error the bar tracks the URL again and this callback is re-added, so a
            // later run of the same download still updates these views.
            progressBar.trackDownload(gameButton.downloadUrl)
            ServiceLocator.get("game", DownloadGameService::class.java)
                .addListener(gameButton.downloadUrl!!, this)
        }

        override fun onProgress(progress: Int) {
            super.onProgress(progress)
            // Hiding the button during progress uncovers the progress bar beneath it.
            button.visibility = View.INVISIBLE
        }

        override fun onSuccess(filePath: String) {
            super.onSuccess(filePath)
            // Same fallback as createDownloadView: the configured finished text, or the default
            // string when that is empty.
            button.text = ifEmpty(gameButton.downloadFinishedText, getString(StringIds.downloadFinished))
            button.visibility = View.VISIBLE
        }
    }
    
    class DownloadAttachListener(
        private val progressBar: GameDownloadProgressBar,
        private val gameButton: GameDetailButton,
        private val callback: DownloadStateCallback
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // Each attach re-tracks the URL and re-adds the callback, pairing with the removal in
            // onViewDetachedFromWindow.
            progressBar.trackDownload(gameButton.downloadUrl)
            ServiceLocator.get("game", DownloadGameService::class.java)
                .addListener(gameButton.downloadUrl!!, callback)
        }

        override fun onViewDetachedFromWindow(v: View) {
            ServiceLocator.get("game", DownloadGameService::class.java)
                .removeListener(callback)
        }
    }
}

package screenshot

import android.app.Activity
import logging.Logger

/**
 * Takes a cloud game's screenshot notices: a screenshot is handed on to [onScreenshot] only while
 * the activity is alive and [isDownloadAllowed] says yes for the game being played.
 */
abstract class ScreenshotCallback<T> {
    /** The game of the last screenshot notice. */
    protected var gameCode: String? = null

    abstract fun isDownloadAllowed(): Boolean

    abstract fun onScreenshot(imageName: T, gameCode: String, isPreview: Boolean)

    /** Drops the queued and running downloads. */
    abstract fun stopDownloads()

    fun processScreenshot(activity: Activity, imageName: T, gameCode: String, isPreview: Boolean) {
        this.gameCode = gameCode
        if (activity.isFinishing || !isDownloadAllowed()) {
            Logger.info("ScreenshotCallback", "screenshot not downloaded", gameCode)
            return
        }
        onScreenshot(imageName, gameCode, isPreview)
    }
}

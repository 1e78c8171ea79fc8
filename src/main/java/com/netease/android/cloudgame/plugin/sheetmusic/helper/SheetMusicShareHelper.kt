package com.netease.android.cloudgame.plugin.sheetmusic.helper

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicPosterView
import model.SheetMusic
import java.io.File

/** Makes the share poster of a sheet: its poster view drawn into a PNG file. */
object SheetMusicShareHelper {
    private const val POSTER_WIDTH = 750

    /**
     * Binds the sheet to a poster view, waits for its images, then saves the poster in the cache;
     * callback gets the file's path, or null when an image or the file failed.
     */
    @JvmStatic
    fun shareAsPoster(activity: Activity, sheetMusic: SheetMusic, callback: (String?) -> Unit) {
        val poster = SheetMusicPosterView(activity)
        poster.bindData(sheetMusic)
        poster.loadListener = { drawable ->
            callback(if (drawable == null) null else save(poster, File(activity.cacheDir, "sheet_music_poster.png")))
        }
        poster.loadPoster(sheetMusic.posterUrl ?: "")
    }

    private fun save(poster: View, file: File): String? {
        poster.measure(
            View.MeasureSpec.makeMeasureSpec(POSTER_WIDTH, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        poster.layout(0, 0, poster.measuredWidth, poster.measuredHeight)
        if (poster.measuredHeight <= 0) return null
        val bitmap = Bitmap.createBitmap(poster.measuredWidth, poster.measuredHeight, Bitmap.Config.ARGB_8888)
        poster.draw(Canvas(bitmap))
        return try {
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file.absolutePath
        } catch (e: java.io.IOException) {
            null
        } finally {
            bitmap.recycle()
        }
    }
}

/*
 * Shows a sheet-music poster: bindData fills the text fields and note rows from a SheetMusic,
 * while loadPoster fetches the same URL twice, once into the gradient image view and once as a
 * drawable passed to loadListener instead of being set on the main image view. Both loads share
 * pendingCount, loadedDrawable and loadFailed, which loadPoster resets first. The listener then
 * fires once per round, with the drawable after both loads succeed or with null on the first
 * failure. setBlurImageDrawable is what puts a drawable on the main image view, switching it to
 * center-crop.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import model.SheetMusic
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.constants.SheetMusicConfig
import app.sheetmusic.binding.SheetMusicBinding
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.image.ImageLoadListener
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.image.ImageRequestOptions
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import sheetmusic.R

class SheetMusicPosterView : ConstraintLayout {
    private val binding = SheetMusicBinding.inflate(LayoutInflater.from(context), this)

    var loadListener: ((Drawable?) -> Unit)? = null
    /**
     * Only successes decrement it, so after any failure it stops at 1 or 2 and the success
     * callback can no longer fire in that round.
     */
    private var pendingCount = 2
    private var loadedDrawable: Drawable? = null
    /**
     * Makes a second failure in the same round a no-op, so the listener gets null once.
     */
    private var loadFailed = false

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    // 异步加载海报图片
    fun loadPoster(posterUrl: String) {
        pendingCount = 2
        loadedDrawable = null
        loadFailed = false
        binding.image.scaleType = ImageView.ScaleType.FIT_CENTER
        // The loads start from a posted message, after the state reset above.
        CGApp.getHandler().post { loadImages(posterUrl) }
    }

    // 加载两张海报图片，全部成功后回调
    private fun loadImages(posterUrl: String) {
        ImageLoader.glideLoader.display(
            context, binding.gradientImage, ImageRequestOptions(posterUrl).apply {
                listener = object : ImageLoadListener<Drawable> {
                    override fun onLoadFailed(e: Exception?, model: Any?): Boolean {
                        notifyLoadFailed()
                        return true
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?): Boolean {
                        binding.gradientImage.setImageDrawable(resource)
                        tryNotifyLoaded()
                        return true
                    }
                }
            }
        )
        ImageLoader.glideLoader.display(
            context, binding.image, ImageRequestOptions(posterUrl).apply {
                preferRgb565 = false
                listener = object : ImageLoadListener<Drawable> {
                    override fun onLoadFailed(e: Exception?, model: Any?): Boolean {
                        notifyLoadFailed()
                        return true
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?): Boolean {
                        // Held only until the second success hands it to the listener.
                        loadedDrawable = resource
                        tryNotifyLoaded()
                        return true
                    }
                }
            }
        )
    }

    private fun notifyLoadFailed() {
        if (loadFailed) return

        loadFailed = true
        loadListener?.invoke(null)
        loadedDrawable = null
    }

    private fun tryNotifyLoaded() {
        // The first success takes 2 to 1 and returns; the second takes 1 to 0, fires the listener
        // and drops the reference.
        if (--pendingCount == 0) {
            loadListener?.invoke(loadedDrawable)
            loadedDrawable = null
        }
    }

    // 设置模糊背景图
    fun setBlurImageDrawable(blurDrawable: Drawable?) {
        binding.image.scaleType = ImageView.ScaleType.CENTER_CROP
        binding.image.setImageDrawable(blurDrawable)
    }

    // 绑定曲谱数据
    fun bindData(sheet: SheetMusic) {
        binding.labelText.text = formatResString(R.string.posterLabelFormat, sheet.number ?: "")
        binding.titleText.text = formatResString(R.string.playCountFormat, sheet.playedCount)
        binding.subtitleText.text = formatResString(R.string.subtitleFormat, sheet.subtitle ?: "")
        binding.countText.text = formatResString(R.string.authorFormat, sheet.creator?.nickname ?: "")
        val posterTextTemplate = SheetMusicConfig.fillTemplate(sheet.posterUrl ?: "", "poster_text", R.string.posterTextDefault.getResString())
        // Every literal "$number" in the template (the backslash escapes Kotlin's string template)
        // is replaced case-sensitively by the sheet number, or removed when it is null. The note
        // rows below use beatCount raised to at least 4, so 3 becomes 4 and 6 stays 6.
        binding.timeText.text = posterTextTemplate.replace("\$number", sheet.number ?: "", false)

        // 设置乐谱数据
        binding.sheetMusicView.buildRows(
            sheet.noteItems,
            sheet.beatCount.coerceAtLeast(4),
            sheet.sheetId ?: ""
        )
    }
}

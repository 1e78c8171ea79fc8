/*
 * A pager page view that reads the ImageInfo tagged on it once attached and fetches a thumbnail
 * and an original image. Each comes from its local path if the file is already there, or else is
 * downloaded. Each file is then passed to imageLoadListener with the page position. The position
 * comes from tags that the owning adapter puts on the inner imageView (thumbnail) and
 * scaleImageView (original) before attach. A static record of the canvas's largest drawable bitmap
 * size is refreshed on each draw so the adapter can cap tile sizes, and detaching drops the
 * listener.
 */
package com.netease.android.cloudgame.plugin.image.viewer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import databinding.ItemImageViewBinding
import image.R
import logging.Logger
import java.io.File

@SuppressLint("ClickableViewAccessibility")
class ImageItemView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    interface ImageLoadListener {

        fun onThumbImageReady(position: Int, view: ImageItemView, file: File)

        fun onOriginalImageReady(position: Int, view: ImageItemView, file: File)
    }

    companion object {
        /**
         * Both stay 0 until some ImageItemView has drawn, so readers check for values above 0.
         */
        private var maxBitmapWidth = 0
        private var maxBitmapHeight = 0

        fun getMaxBitmapWidth(): Int {
            return maxBitmapWidth
        }

        fun getMaxBitmapHeight(): Int {
            return maxBitmapHeight
        }
    }

    private val logTag = "ImageItemView"

    var viewBinding: ItemImageViewBinding

    private var imageInfo: ImageInfo? = null

    var imageLoadListener: ImageLoadListener? = null

    init {
        viewBinding = ItemImageViewBinding.inflate(LayoutInflater.from(context), this)
        viewBinding.scaleImageView.setDoubleTapZoomDuration(ViewConfiguration.getDoubleTapTimeout())
        viewBinding.scaleImageView.orientation = SubsamplingScaleImageView.ORIENTATION_USE_EXIF
        viewBinding.scaleImageView.setDebug(false)
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }

    /**
     * This runs after the children draw, so the limits come from the real canvas. Every instance
     * writes the same static fields.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        maxBitmapWidth = canvas.maximumBitmapWidth
        maxBitmapHeight = canvas.maximumBitmapHeight
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // AbstractImageViewerAdapter.instantiateItem sets this tag before the view joins the
        // pager, so it is present here. With no tag, nothing loads.
        getTag(R.id.tag_image_info)?.let {
            val imageInfo = it as ImageInfo
            this.imageInfo = imageInfo
            loadImage(imageInfo)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Downloads still running after detach then find no listener, and their files are not
        // shown.
        imageLoadListener = null
    }

    private fun loadImage(imageInfo: ImageInfo) {
        Logger.d(logTag, "loadImage $imageInfo")
        var thumbImageExists = false
        // A null thumbPath becomes File(""), which does not exist, so control falls through to the
        // download branch.
        File(imageInfo.thumbPath ?: "").apply {
            if (this.exists() && this.isFile) {
                thumbImageExists = true
                Logger.d(logTag, "thumb file exists")
                onThumbImageReady(this)
            }
        }
        if (!thumbImageExists && !TextUtils.isEmpty(imageInfo.thumbUrl)) {
            // This downloads only when no local thumbnail was found, and a null file in the
            // callback is ignored. The thumbnail and the original are handled separately, so both
            // may arrive, in either order.
            ImageLoader.INSTANCE.downloadFile(context, imageInfo.thumbUrl, imageInfo.thumbPath) {
                it?.let { onThumbImageReady(it) }
            }
        }
        // The original is checked whatever happened to the thumbnail. It is downloaded only when
        // there is no local file and originalUrl is non-empty.
        File(imageInfo.originalPath ?: "").apply {
            if (this.exists() && this.isFile) {
                Logger.d(logTag, "original file exists")
                onOriginalImageReady(this)
            } else if (!TextUtils.isEmpty(imageInfo.originalUrl)) {
                ImageLoader.INSTANCE.downloadFile(context, imageInfo.originalUrl, imageInfo.originalPath) {
                    it?.let { onOriginalImageReady(it) }
                }
            }
        }
    }

    private fun onOriginalImageReady(file: File) {
        Logger.d(logTag, "onOriginalImageReady")
        // The cast expects an Int position that the adapter stored on scaleImageView. The
        // thumbnail path below reads its tag from imageView instead.
        imageLoadListener?.onOriginalImageReady(
            viewBinding.scaleImageView.getTag(R.id.tag_image_position) as Int, this@ImageItemView, file
        )
    }

    private fun onThumbImageReady(file: File) {
        Logger.d(logTag, "onThumbImageReady")
        imageLoadListener?.onThumbImageReady(
            viewBinding.imageView.getTag(R.id.tag_image_position) as Int, this@ImageItemView, file
        )
    }

}

/*
 * A pager adapter for ImageInfo pages that builds an ImageItemView per position, tags its two
 * inner image views with that position, and registers itself as the view's load listener. The
 * thumbnail callback shows the file in imageView. The original callback either shows a GIF in
 * imageView or loads a still image into the zoomable scaleImageView, fits it to the view width
 * once decoded, and then hides the thumbnail. Clicks and long presses on either inner view are
 * passed by position to selectionListener.
 */
package com.netease.android.cloudgame.plugin.image.viewer

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.utils.ImageUtils
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import image.R
import logging.Logger
import java.io.File

class NormalImagePreviewAdapter(initialItems: List<ImageInfo> = listOf())
    : AbstractImageViewerAdapter<ImageInfo, ImageItemView>(), ImageItemView.ImageLoadListener {

    private val logTag = "NormalImagePreviewAdapter"

    interface SelectionListener {
        fun toggleSelection(position: Int)

        fun isSelected(position: Int): Boolean
    }

    /**
     * While this is null, clicks do nothing and long presses report not handled.
     */
    var selectionListener: SelectionListener? = null
        private set

    init {
        setItems(initialItems)
    }

    override fun createItemView(viewGroup: ViewGroup, position: Int): ImageItemView {
        Logger.d(logTag, "createItemView ${items[position]}")
        val itemView = ImageItemView(viewGroup.context)

        itemView.viewBinding.imageView.apply {
            // ImageItemView reads this tag to report the position of a ready thumbnail, and the
            // click handlers read it back too.
            setTag(R.id.tag_image_position, position)
            setDebouncedClickListener {
                it.getTag(R.id.tag_image_position)?.let { position ->
                    selectionListener?.toggleSelection(position as Int)
                }
            }
            // The long-press result is whatever isSelected returns, so a long press counts as
            // handled only on a selected page.
            setOnLongClickListener {
                it.getTag(R.id.tag_image_position)?.let { position ->
                    selectionListener?.isSelected(position as Int)
                } ?: false
            }
        }

        itemView.viewBinding.scaleImageView.apply {
            // ImageItemView reads this same position when the original image is ready.
            setTag(R.id.tag_image_position, position)
            setDebouncedClickListener {
                selectionListener?.toggleSelection(it.getTag(R.id.tag_image_position) as Int)
            }
            setOnLongClickListener {
                selectionListener?.isSelected(it.getTag(R.id.tag_image_position) as Int) ?: false
            }
        }
        // This is set before instantiateItem attaches the view, so the listener is in place when
        // loading starts in onAttachedToWindow.
        itemView.imageLoadListener = this
        return itemView
    }

    override fun onThumbImageReady(position: Int, view: ImageItemView, file: File) {
        Logger.d(logTag, "onThumbImageReady $position")
        view.viewBinding.imageView.apply {
            // Stretches the thumbnail to fill the page before Glide loads the local file path.
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                width = ConstraintLayout.LayoutParams.MATCH_PARENT
                height = ConstraintLayout.LayoutParams.MATCH_PARENT
            }
        }
        ImageLoader.glideLoader.displayUrl(view.context, view.viewBinding.imageView, file.absolutePath)
    }

    override fun onOriginalImageReady(position: Int, view: ImageItemView, file: File) {
        Logger.d(logTag, "onOriginalImageReady $position")
        // A GIF is shown with Glide in imageView, replacing the thumbnail in that same view, while
        // scaleImageView is hidden.
        if (ImageUtils.getMimeSubtype(file.absolutePath) == "gif") {
            view.viewBinding.imageView.visibility = View.VISIBLE
            view.viewBinding.scaleImageView.visibility = View.GONE
            ImageLoader.glideLoader.displayUrl(view.context, view.viewBinding.imageView, file.absolutePath)
        } else {
            view.viewBinding.scaleImageView.visibility = View.VISIBLE
            // Clears any zoom left over from an earlier image before the new one loads.
            view.viewBinding.scaleImageView.resetScaleAndCenter()
            // The canvas limits stay 0 until an ImageItemView has drawn, so only known limits are
            // passed as the tile cap.
            if (ImageItemView.getMaxBitmapWidth() > 0 && ImageItemView.getMaxBitmapHeight() > 0) {
                Logger.i(
                    logTag,
                    "maxBitmap, width ${ImageItemView.getMaxBitmapWidth()}, height ${ImageItemView.getMaxBitmapHeight()}"
                )
                view.viewBinding.scaleImageView.setMaxTileSize(
                    ImageItemView.getMaxBitmapWidth(),
                    ImageItemView.getMaxBitmapHeight()
                )
            }

            val size = ImageUtils.getImageSize(file.absolutePath)
            Logger.i(logTag, "original size $size")

            // Fit the image to the view width once it is ready, then hide the thumbnail
            view.viewBinding.scaleImageView.setOnImageEventListener(object
                : SubsamplingScaleImageView.DefaultOnImageEventListener() {
                // For example, a 1080-wide view and a 2160-wide image give widthScale 0.5. The
                // image then fills the width, keeps its current center, and can zoom to at most
                // 1.0. heightScale is only logged.
                override fun onReady() {
                    if (size.width > 0 && size.height > 0) {
                        val oldScale = view.viewBinding.scaleImageView.scale
                        val widthScale = view.width.toFloat() / size.width
                        val heightScale = view.height.toFloat() / size.height
                        Logger.i(
                            logTag,
                            "oldScale $oldScale, widthScale $widthScale, heightScale $heightScale"
                        )
                        view.viewBinding.scaleImageView.maxScale = 2 * widthScale
                        view.viewBinding.scaleImageView.setScaleAndCenter(
                            widthScale,
                            view.viewBinding.scaleImageView.center
                        )
                    }

                    // This runs even when the size was unknown, so the thumbnail hides whenever
                    // the decoded image is ready.
                    view.viewBinding.imageView.visibility = View.GONE
                }
            })

            // Loads from a file URI, and the onReady above fires once decoding is done.
            view.viewBinding.scaleImageView.setImage(ImageSource.uri(Uri.fromFile(file)))
        }
    }
}

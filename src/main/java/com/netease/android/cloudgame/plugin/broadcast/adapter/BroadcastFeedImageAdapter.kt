/*
 * Shows a feed's images in a RecyclerView, one square, center-cropped cell per image. setItems or
 * its alias setData replaces the list and redraws every cell. A tap reports the cell's current
 * adapter position to the listener, if any.
 */
package com.netease.android.cloudgame.plugin.broadcast.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.utils.setDebouncedClickListener

/**
 * The images of a feed, one square cell each (thumbnail first, else the image); a tap hands the
 * cell's position to the click listener.
 */
class BroadcastFeedImageAdapter : RecyclerView.Adapter<BroadcastFeedImageAdapter.ImageViewHolder>() {

    interface ImageClickListener {
        fun onImageClick(position: Int)
    }

    /**
     * A list owned by the adapter; setItems clears it and copies the caller's entries into it.
     */
    val items = ArrayList<ImageInfo>()
    private var imageClickListener: ImageClickListener? = null

    fun setItems(list: List<ImageInfo>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setData(list: List<ImageInfo>) = setItems(list)

    fun setImageClickListener(listener: ImageClickListener?) {
        imageClickListener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val imageView = SquareImageView(parent)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // The height is WRAP_CONTENT, but SquareImageView's measuring makes it equal to the width
        // anyway.
        imageView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ImageViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val image = items[position]
        // The thumbnail is preferred; the full URL is used only when thumbUrl is null.
        ImageLoader.load(holder.imageView.context, holder.imageView, image.thumbUrl ?: image.url)
        holder.imageView.setDebouncedClickListener {
            // The position is read at tap time, so it stays right after items move. It is
            // RecyclerView.NO_POSITION (-1) if the holder is no longer bound.
            imageClickListener?.onImageClick(holder.bindingAdapterPosition)
        }
    }

    class ImageViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    private class SquareImageView(parent: ViewGroup) : ImageView(parent.context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // The width spec is passed for both dimensions, so a cell 300 px wide measures 300 ×
            // 300.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        }
    }
}

/*
 * Builds each cell in code: a 220 dp frame with a centre-cropped image and a bottom-end row of two
 * text buttons. Each cell is bound to the item at its data position. Taps are forwarded to the one
 * OnImageActionListener set from outside; while none is set, they do nothing.
 */
package com.netease.android.cloudgame.plugin.wardrobe.adapter

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeFavoriteImage
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setDebouncedClickListener

/**
 * The favourite images in a grid: tapping an image previews it, its two buttons share it and take
 * it out of the favourites.
 */
class WardrobeMyFavoriteImageAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<WardrobeMyFavoriteImageAdapter.ImageViewHolder, WardrobeFavoriteImage>(context) {

    /**
     * Implemented by the host; each callback receives the item bound to the tapped cell.
     */
    interface OnImageActionListener {
        fun onPreview(image: WardrobeFavoriteImage)

        fun onShare(image: WardrobeFavoriteImage)

        fun onDelete(image: WardrobeFavoriteImage)
    }

    class ImageViewHolder(val root: FrameLayout, val image: ImageView, val share: TextView, val delete: TextView) :
        RecyclerView.ViewHolder(root)

    private var listener: OnImageActionListener? = null

    fun setOnImageActionListener(listener: OnImageActionListener) {
        this.listener = listener
    }

    /**
     * Every item position reports type 0, so all cells share one layout.
     */
    override fun getItemType(position: Int) = 0

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val context = parent.context
        val root = FrameLayout(context)
        // Full width and a fixed 220 dp height; the image fills the frame and is cropped to fit.
        root.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 220.dpToPx())
        val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        root.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val actions = LinearLayout(context)
        val share = TextView(context).apply { text = "分享"; setPadding(8.dpToPx(), 8.dpToPx(), 8.dpToPx(), 8.dpToPx()) }
        val delete = TextView(context).apply { text = "删除"; setPadding(8.dpToPx(), 8.dpToPx(), 8.dpToPx(), 8.dpToPx()) }
        actions.addView(share)
        actions.addView(delete)
        // The action row sits over the image in the bottom-end corner.
        root.addView(actions, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.END))
        return ImageViewHolder(root, image, share, delete)
    }

    override fun onBindItem(viewHolder: ImageViewHolder, position: Int, payloads: List<Any>?) {
        // The adapter position is mapped through toDataPosition before indexing items.
        val item = items[toDataPosition(position)]
        ImageLoader.glideLoader.displayUrl(context, viewHolder.image, item.imageUrl)
        // Click listeners are set again on every bind, so a recycled holder acts on the item it
        // now shows, not the one it showed before.
        viewHolder.image.setDebouncedClickListener { listener?.onPreview(item) }
        viewHolder.share.setDebouncedClickListener { listener?.onShare(item) }
        viewHolder.delete.setDebouncedClickListener { listener?.onDelete(item) }
    }
}

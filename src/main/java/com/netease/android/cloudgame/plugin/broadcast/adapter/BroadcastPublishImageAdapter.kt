/*
 * Adapter for the publish page's image list. It shows picked images and, while fewer than
 * mMaxCount are picked, one trailing add placeholder. Each cell's position is written into view
 * tags on bind, so shared click listeners can read it back and pass it to removeListener or
 * addListener.
 */
package com.netease.android.cloudgame.plugin.broadcast.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import broadcast.R
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.image.gallery.ImageGalleryAdapter
import com.netease.android.cloudgame.utils.setDebouncedClickListener

/**
 * 广播发布页图片添加Adapter
 */
class BroadcastPublishImageAdapter(private val mMaxCount: Int = 9)
    : ImageGalleryAdapter<BroadcastPublishImageAdapter.ImageViewHolder, ImageInfo>() {

    fun interface OnRemoveListener {
        fun onRemoveClick(position: Int)
    }

    fun interface OnAddListener {
        fun onAddClick(position: Int)
    }

    /**
     * Each cell's layout holds both an image container and an add placeholder; the bind step shows
     * exactly one of them.
     */
    class ImageViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val container: View = itemView.findViewById(R.id.container)
        val imageView: ImageView = container.findViewById(R.id.image)
        val removeButton: View = container.findViewById(R.id.remove_btn)
        val loadingView: View = container.findViewById(R.id.loading)

        val addPlaceholder: View = itemView.findViewById(R.id.add_place_holder)
    }

    var removeListener: OnRemoveListener? = null

    var addListener: OnAddListener? = null

    /**
     * A tag that is not an Int is ignored, and nothing happens without a listener.
     */
    private fun onRemoveClick(view: View) {
        (view.tag as? Int)?.let { position ->
            removeListener?.onRemoveClick(position)
        }
    }

    /**
     * This listener is set on every cell's itemView in onCreateViewHolder, not only on the
     * placeholder, so it reports whatever position the tag holds.
     */
    private val addClick = View.OnClickListener { view ->
        (view.tag as? Int)?.let { position ->
            addListener?.onAddClick(position)
        }
    }

    private val removeClick = View.OnClickListener { view ->
        onRemoveClick(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Tags are rewritten on every bind because recycled holders move between positions.
        holder.itemView.tag = position
        holder as ImageViewHolder
        holder.removeButton.tag = position
        // The only position at or past items.size is the trailing placeholder, which exists only
        // while items.size < mMaxCount.
        if (position < items.size) {
            holder.addPlaceholder.visibility = View.GONE
            holder.container.visibility = View.VISIBLE
            onBindImage(holder, position, items[position], payloads)
            holder.removeButton.setDebouncedClickListener(removeClick)
        } else {
            holder.addPlaceholder.visibility = View.VISIBLE
            holder.container.visibility = View.GONE
        }
    }

    /**
     * The thumbnail is preferred, and the full url is used when thumbUrl is null or empty. The
     * loading view is hidden only in the success callback.
     */
    override fun onBindImage(holder: ImageViewHolder, position: Int, info: ImageInfo, payloads: List<Any>) {
        holder.loadingView.visibility = View.VISIBLE
        if (info.thumbUrl.isNullOrEmpty()) {
            ImageLoader.glideLoader.fetchDrawable(holder.itemView.context, info.url, {
                holder.imageView.setImageDrawable(it)
                holder.loadingView.visibility = View.GONE
            }, null)
        } else {
            ImageLoader.glideLoader.fetchDrawable(holder.itemView.context, info.thumbUrl, {
                holder.imageView.setImageDrawable(it)
                holder.loadingView.visibility = View.GONE
            }, null)
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(group.context).inflate(R.layout.cgb_item_broadcast_image, group, false)
        return ImageViewHolder(view).also { holder ->
            holder.itemView.setDebouncedClickListener(addClick)
        }
    }

    /**
     * With the default maximum of 9, four images give 5 cells (4 plus the placeholder), and nine
     * images give 9 cells with no placeholder.
     */
    override fun getItemCount(): Int {
        return if (items.size < mMaxCount) {
            items.size + 1
        } else {
            items.size
        }
    }
}

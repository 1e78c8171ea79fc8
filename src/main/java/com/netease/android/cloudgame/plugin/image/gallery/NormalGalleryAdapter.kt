/*
 * Shows images in a grid and tracks which ones are selected, in one of two modes set by
 * selectLimit. With a limit of 1, tapping an image replaces the selection with that item and
 * reports it to clickListener. With a higher limit, each cell's switch adds or removes items;
 * selectListener can veto an addition and is told the new count. After each toggle every cell is
 * rebound with a payload, which refreshes switches and limit masks without reloading images. Views
 * carry their adapter position in their tag so the handlers can find the item.
 */
package com.netease.android.cloudgame.plugin.image.gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.image.R
import logging.Logger
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.utils.equalsNonEmpty

class NormalGalleryAdapter : BaseGalleryAdapter<NormalGalleryAdapter.ItemViewHolder, ImageInfo>(),
    View.OnClickListener, SwitchImageView.OnSwitchChangeListener {

    /**
     * The selection list, with entries matched by path through equalsNonEmpty.
     */
    private val selectedImages = arrayListOf<ImageInfo>()
    var clickListener: OnItemClickListener? = null
    var selectListener: SelectionListener? = null
    /**
     * Must be set before view holders are created, since listener wiring happens only once per
     * holder.
     */
    var selectLimit: Int = 1

    /**
     * Returns the live list itself, which the activity reads when building its result.
     */
    fun getSelected() = selectedImages

    /**
     * Replaces the whole selection with the given images.
     */
    fun setSelectedImages(images: List<ImageInfo>) {
        selectedImages.clear()
        selectedImages.addAll(images)
    }

    private fun isSelected(item: ImageInfo) = selectedImages.any { it.path.equalsNonEmpty(item.path) }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_gallery_image, parent, false)
        ).apply {
            // The listener choice is fixed per holder, so changing selectLimit later does not
            // rewire existing holders.
            if (selectLimit > 1) {
                switchView.setOnSwitchChangeListener(this@NormalGalleryAdapter)
            } else {
                imageView.setOnClickListener(this@NormalGalleryAdapter)
            }
        }
    }

    override fun onBindItem(holder: ItemViewHolder, pos: Int, item: ImageInfo, payloads: List<Any>) {
        // A full bind, with empty payloads, shows the spinner and reloads the image; payload binds
        // only refresh the switch and mask.
        if (payloads.isEmpty()) holder.loadingView.visibility = View.VISIBLE

        // The tags let click handlers find the position, and let the load callback skip a holder
        // that has been recycled to another position.
        holder.imageView.tag = pos
        holder.switchView.tag = pos

        if (payloads.isEmpty()) {
            ImageLoader.glideLoader.fetchDrawable(holder.context, item.path, {
                if (holder.imageView.tag == pos) {
                    holder.imageView.setImageDrawable(it)
                    holder.loadingView.visibility = View.GONE
                }
            }, null)
        }
        if (selectLimit > 1) {
            holder.switchView.visibility = View.VISIBLE
            holder.switchView.setIsOn(isSelected(item))

            // Mask unselected items once the selection limit is reached
            val switchDisabled =
                selectedImages.size >= selectLimit && !isSelected(item)
            // For example, with a limit of 2 and 2 selected, every unselected cell shows the badge
            // mask.
            holder.badgeView.visibility = if (switchDisabled) View.VISIBLE else View.GONE
        } else {
            holder.switchView.visibility = View.GONE
            holder.badgeView.visibility = View.GONE
        }
    }

    /**
     * Single-pick: the tapped item becomes the only selection before the listener is called.
     */
    override fun onClick(v: View) {
        val pos = v.tag as? Int ?: return
        val info = getItems()[pos]

        selectedImages.clear()
        selectedImages.add(info)
        clickListener?.onItemClick(info)
    }

    override fun onSwitchChange(view: View, isChecked: Boolean, isOn: Boolean) {
        val pos = view.tag as? Int ?: return
        getItems()[pos].let { info ->
            val path = info.path ?: ""
            if (isOn) {
                // A null listener compares as not false, so the item is added.
                if (selectListener?.canAddFile(path) != false) {
                    selectedImages.add(info)
                    selectListener?.onSelectCountChanged(selectedImages.size)
                }
            } else {
                Logger.d("NormalGalleryAdapter", "selected ${selectedImages.map { it.path }}, path $path")
                // Removes every entry whose path matches, not just the first.
                selectedImages.removeAll { it.path.equalsNonEmpty(path) }
                selectListener?.onSelectCountChanged(selectedImages.size)
            }
        }
        // Payload true makes onBindItem skip reloading images while switches and masks update.
        notifyItemRangeChanged(0, itemCount, true)
    }

    interface OnItemClickListener {
        fun onItemClick(item: ImageInfo)
    }

    interface SelectionListener {
        fun canAddFile(path: String?): Boolean
        fun onSelectCountChanged(count: Int)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val context: Context = itemView.context
        val imageView = itemView.requireViewById<ImageView>(R.id.image)
        val loadingView = itemView.requireViewById<View>(R.id.loading)
        val switchView = itemView.requireViewById<SwitchImageView>(R.id.switch_view)
        val badgeView = itemView.requireViewById<View>(R.id.badge_view)
    }
}

/*
 * Shows a list of tag labels, taking each item's text from TagProvider.getTagName and marking the
 * item whose data index equals selectedIndex as selected. Each adapter position is turned into a
 * data index with toDataPosition before items is read or a selection is reported. Items of the
 * EXPAND view type are inflated inside an extra FrameLayout, and onBindItem then stretches that
 * wrapper to full width or shrinks it to wrap content. A click on an item reports the item's data
 * index through notifySelectedIndex.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import resource.LayoutIds
import resource.ViewIds

class CommonExpandAdapter<T : CommonExpandAdapter.TagProvider>(
    context: Context,
) : AbstractExpandAdapter<CommonExpandAdapter.ExpandViewHolder, T>(context) {

    /**
     * Id of the TextView looked up in each inflated item; it can only be changed from inside this
     * class.
     */
    @IdRes
    var textViewIdRes = ViewIds.tag_text
        private set

    @LayoutRes
    private var itemLayoutRes = LayoutIds.expand_tag_item

    /**
     * The same item layout is inflated for every view type; only the EXPAND type gets a wrapper,
     * so holder.itemView differs from the inflated content for that type alone.
     */
    override fun onCreateItemHolder(
        group: ViewGroup,
        viewType: Int,
    ): ExpandViewHolder {
        val contentView: View = LayoutInflater.from(context).inflate(itemLayoutRes, group, false)
        var itemView: View = contentView
        // Only the expand item is wrapped in a FrameLayout. It takes the layout manager's default
        // params so that onBindItem can cast them and change the width.
        if (viewType == AbstractExpandAdapter.ViewType.EXPAND.ordinal) {
            // The expand item is wrapped so that its width can be changed on bind
            itemView = FrameLayout(context).apply { addView(contentView) }
            (group as? RecyclerView)?.apply {
                // Takes a fresh set of the layout manager's default params; if group is not a
                // RecyclerView or has no layout manager, the wrapper keeps whatever params it had.
                layoutManager?.apply {
                    this.generateDefaultLayoutParams()?.apply {
                        itemView.layoutParams = this
                    }
                }
            }
        }
        val holder = ExpandViewHolder(itemView).apply {
            // The id is searched from the wrapper, which also finds it inside the wrapped content;
            // it stays null if the layout has no view with that id.
            contentTextView = itemView.findViewById(textViewIdRes)
        }
        // The position is read when the click happens, not when the holder is created, so a
        // recycled or moved holder reports its current item.
        contentView.setDebouncedClickListener {
            notifySelectedIndex(toDataPosition(holder.bindingAdapterPosition), true)
        }
        return holder
    }

    override fun onBindItem(
        holder: ExpandViewHolder,
        position: Int,
        payloads: MutableList<Any>?,
    ) {
        // Both the items lookup and the selection check use the data index, while the width rule
        // below uses the raw adapter position.
        val dataPosition = toDataPosition(position)
        val item = items[dataPosition] as TagProvider
        if (holder.itemViewType == AbstractExpandAdapter.ViewType.EXPAND.ordinal) {
            (holder.itemView.layoutParams as ViewGroup.LayoutParams).apply {
                // Only adapter position 0 fills the row, and only while expand is enabled; every
                // other EXPAND item wraps its content.
                width = if (isExpandEnabled && position == 0) {
                    ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                }
                // The params are assigned back so the view picks up the new width.
                holder.itemView.layoutParams = this
            }
        }
        holder.contentTextView?.apply {
            isSelected = selectedIndex == dataPosition
            text = item.getTagName()
        }
    }

    open class ExpandViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var contentTextView: TextView? = null
    }

    /**
     * Implemented by the adapter's item type T to supply the label shown on each item.
     */
    interface TagProvider {
        fun getTagName(): String
    }
}

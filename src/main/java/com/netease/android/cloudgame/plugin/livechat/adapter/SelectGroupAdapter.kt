/*
 * A RecyclerView adapter that lists groups as avatar-and-name rows with a single selection. The
 * selection is stored as a tid, not a position. A row click runs selectItem, which redraws the old
 * and new rows so only the matching row shows iconView. getSelectedInfo finds the selected item by
 * that tid. setSelectedTid sets it without redrawing anything.
 */
package com.netease.android.cloudgame.plugin.livechat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.livechat.binding.AvatarItemBinding
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo
import com.netease.android.cloudgame.plugin.livechat.LiveChatHelper
import com.netease.android.cloudgame.utils.equalsNullSafe
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class SelectGroupAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<SelectGroupAdapter.ViewHolder, GroupRecommendInfo>(context) {

    /**
     * getSelectedInfo searches items by this tid, so the selection follows the item rather than a
     * row index.
     */
    private var selectedTid: String? = ""

    class ViewHolder(val binding: AvatarItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * position is a data index. Example: with index 2 selected, a click on index 5 redraws row 2
     * without the icon, stores the new tid, then redraws row 5 with it. Clicking the selected row
     * again returns early.
     */
    private fun selectItem(position: Int) {
        val tid = items.getOrNull(position)?.tid
        if (equalsNullSafe(tid, selectedTid)) {
            return
        }
        /**
         * oldIndex is -1 when the previous tid is not in the list, and then no old row is redrawn.
         */
        val oldIndex = items.indexOfFirst { equalsNullSafe(selectedTid, it.tid) }
        if (oldIndex > -1) {
            notifyItemContentChanged(oldIndex, null)
        }
        selectedTid = tid
        /**
         * If position is out of range, tid is null and selectedTid becomes null, but no new row is
         * redrawn.
         */
        items.getOrNull(position)?.let {
            notifyItemContentChanged(position, null)
        }
    }

    fun getSelectedInfo(): GroupRecommendInfo? {
        return this.items.firstOrNull { equalsNullSafe(this.selectedTid, it.tid) }
    }

    override fun getItemType(position: Int) = 0

    override fun onBindItem(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Header rows shift adapter positions, so toDataPosition maps back to an index in items.
        val item = items[toDataPosition(position)]
        val binding = holder.binding
        item.let {
            // Rows without a tid hide the avatar entirely instead of loading an icon.
            if (it.tid.isNullOrEmpty()) {
                binding.avatarView.visibility = View.GONE
            } else {
                binding.avatarView.visibility = View.VISIBLE
                ImageLoader.glideLoader.displayUrlWithPlaceholder(
                    context, binding.avatarView, it.icon,
                    LiveChatHelper.randomChoice()
                )
            }
            binding.nameView.text = it.tname

            binding.iconView.visibility = if (equalsNullSafe(this.selectedTid, item.tid)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = AvatarItemBinding.inflateAndAttach(LayoutInflater.from(context), parent, false)
        val holder = ViewHolder(binding)
        // bindingAdapterPosition is read at click time, so the index stays correct after the
        // holder is rebound to another row.
        holder.itemView.setDebouncedClickListener {
            // adapter position minus the header count gives the data position
            selectItem(holder.bindingAdapterPosition - headers.size)
        }
        return holder
    }

    /**
     * This does not notify the adapter, so rows already bound keep their old icon state until they
     * are rebound.
     */
    fun setSelectedTid(tid: String?) {
        this.selectedTid = tid
    }
}

/*
 * Shows menu resources as icon-and-title rows with an optional badge text, and keeps at most one
 * row selected. Clicks report the resource through onResourceClick, and only entries with
 * isOpenActivityJumpType move the selection; selectResource and clearSelection let callers change
 * it by resourceId. A badge stays hidden once the resource id is found in the clicked set stored
 * in MenuHandler.GamingPrefs, which is read again on every bind.
 */
package com.netease.android.cloudgame.gaming.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding3.MenuItemBinding
import app.resources.LayoutRes
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.gaming.data.MenuResourceResp
import com.netease.android.cloudgame.gaming.view.menu.MenuHandler
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.hideView
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class MenuResourceAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<MenuResourceAdapter.MenuResourceViewHolder, MenuResourceResp>(context) {


    /**
     * Data index of the selected row, or -1 for none.
     */
    var selectedPosition = -1

    var onResourceClick: ((resp: MenuResourceResp) -> Unit)? = null

    override fun onBindItem(holder: MenuResourceViewHolder, position: Int, payloads: MutableList<Any>?) {
        // Converted here, so bind receives a data index.
        holder.bind(toDataPosition(position))
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): MenuResourceViewHolder {
        val binding = MenuItemBinding.inflate(LayoutInflater.from(context), parent, false)
        val itemViewHolder = MenuResourceViewHolder(binding)
        binding.root.setDebouncedClickListener {
            // The position is read at click time, and a click on the already selected row is
            // ignored, callback included.
            val pos = toDataPosition(itemViewHolder.bindingAdapterPosition)
            if (pos == selectedPosition) return@setDebouncedClickListener
            val resp = items.getOrNull(pos)
            resp?.let { onResourceClick?.invoke(it) }

            // If row 2 is selected and row 5 is a jump entry, both rows rebind; -1 is skipped
            // because getOrNull finds nothing. Other clicks only rebind the clicked row so its
            // badge is re-read.
            if (resp?.isOpenActivityJumpType == true) {
                val lastSelectedPosition = selectedPosition
                selectedPosition = pos
                items.getOrNull(lastSelectedPosition)?.let { notifyItemContentChanged(lastSelectedPosition, null) }
                notifyItemContentChanged(pos, null)
            } else {
                notifyItemContentChanged(pos, null)
            }
        }
        return itemViewHolder
    }

    override fun getItemType(position: Int): Int {
        return LayoutRes.item_menu_resource
    }

    fun clearSelection() {
        val lastSelectedPosition = selectedPosition
        selectedPosition = -1
        items.getOrNull(lastSelectedPosition)?.let { notifyItemContentChanged(lastSelectedPosition, null) }
    }

    fun selectResource(resp: MenuResourceResp) {
        // Entries with a null resourceId never match, and an unmatched resource leaves the
        // selection unchanged.
        val pos = items.indexOfFirst { it.resourceId != null && it.resourceId == resp.resourceId }
        if (pos > -1) {
            val lastSelectedPosition = selectedPosition
            selectedPosition = pos
            items.getOrNull(lastSelectedPosition)?.let { notifyItemContentChanged(lastSelectedPosition, null) }
            items.getOrNull(selectedPosition)?.let { notifyItemContentChanged(selectedPosition, null) }
        }
    }

    inner class MenuResourceViewHolder(val binding: MenuItemBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(pos: Int) {
            val item = items.getOrNull(pos) ?: return
            binding.menuIcon.isSelected = pos == selectedPosition
            binding.menuIcon.text = item.menuResourceTitle
            // The icon loads asynchronously and becomes the title's left drawable when it arrives.
            ImageLoader.glideLoader.fetchDrawable(context, item.menuResourceIconPath, {
                binding.menuIcon.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
            }, null)

            val storedClickedId = MenuHandler.GamingPrefs.getMenuResourceClicked(context)
            if (storedClickedId != null && item.resourceId in storedClickedId) {
                binding.menuText.hideView()
            } else {
                // The text is only updated when there is a description to show.
                binding.menuText.visibility = if (item.menuBallDesc.isNullOrBlank()) View.GONE else View.VISIBLE
                if (!item.menuBallDesc.isNullOrBlank()) {
                    binding.menuText.text = item.menuBallDesc
                }
            }
        }
    }
}

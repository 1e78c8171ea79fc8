/*
 * Lists chat groups in a RecyclerView with headers and lets the user select several of them.
 * Tapping a row adds or removes its GroupInfo in selectedGroups, flips the row's badge and then
 * hands the whole set to selectionListener. Binding a row reads the badge state back from the set,
 * so recycled rows always match the current selection.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.sheetmusic.binding.ShapeableAvatarBinding
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import sheetmusic.CountDownImageRes

class ShareGroupListAdapter(
    context: Context,
    val selectionListener: (Collection<GroupInfo>) -> Unit
) : HeaderFooterRecyclerAdapter<ShareGroupListAdapter.GroupViewHolder, GroupInfo>(context) {

    /**
     * Insertion order is kept, so groups come out in the order they were tapped. The listener
     * receives this same mutable set rather than a copy, and membership depends on GroupInfo's
     * equals and hashCode.
     */
    val selectedGroups = LinkedHashSet<GroupInfo>()

    override fun onCreateItemHolder(viewGroup: ViewGroup, viewType: Int): GroupViewHolder {
        val holder = GroupViewHolder(
            ShapeableAvatarBinding.inflate(
                LayoutInflater.from(context),
                viewGroup,
                false
            )
        )

        // The listener is attached once per holder and looks up the item at click time, so it
        // stays right after the holder is rebound. A negative index, such as from an unbound
        // holder, gives null through getOrNull, and the tap is ignored.
        holder.itemView.setDebouncedClickListener {
            // Adapter position includes the header rows, so subtract them to get the item index
            dataList.getOrNull(holder.bindingAdapterPosition - headerCount)?.also {
                // remove returns true only if the group was already selected, so one call both
                // tests and deselects.
                if (selectedGroups.remove(it)) {
                    holder.binding.badgeView.isSelected = false
                } else {
                    selectedGroups.add(it)
                    holder.binding.badgeView.isSelected = true
                }
                selectionListener.invoke(selectedGroups)
            }
        }

        return holder
    }

    override fun onBindItem(viewHolder: GroupViewHolder, i: Int, list: List<Any>) {
        val item = dataList[toDataPosition(i)]
        viewHolder.binding.apply {
            ImageLoader.load(
                context,
                avatarView,
                item.icon,
                CountDownImageRes.c_test_avatar
            )
            detailLabel.text = item.tname
            nameLabel.setTextOrHide(item.intro)
            // The badge is set on every bind because recycled holders would otherwise keep the
            // previous row's selection.
            badgeView.isSelected = selectedGroups.contains(item)
        }
    }

    /**
     * Every data row uses the same single layout, so one view type is enough.
     */
    override fun getItemType(i: Int): Int {
        return 0
    }

    class GroupViewHolder(val binding: ShapeableAvatarBinding) :
        RecyclerView.ViewHolder(binding.root)
}

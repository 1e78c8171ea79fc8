/*
 * Shows group members as rows with a selection switch and keeps the selection in a MutableLiveData
 * of user ids that the caller supplies through setData. A row click replaces that LiveData's list
 * with a toggled copy. Clicks change nothing until setData has been called. Disabled ids always
 * show as checked, dimmed and not clickable. markUserSelected asks for a rebind of one row, and
 * onBindItem skips the avatar, nickname and tag when the bind carries payloads.
 */
package com.netease.android.cloudgame.plugin.livechat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.api.livechat.data.GroupMemberInfo
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.view.AvatarView
import com.netease.android.cloudgame.view.NicknameTextView
import adapter.BaseViewHolder

class GroupMemberAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<GroupMemberAdapter.GroupMemberViewHolder, GroupMemberInfo>(context) {

    /**
     * Adapter-owned copy, refilled by setData, so later changes to the caller's list have no
     * effect here.
     */
    private val disabledUserIds = ArrayList<String>()

    private var selectedUserIdsLive: MutableLiveData<List<String>>? = null

    fun setData(selectedUserIds: MutableLiveData<List<String>>, disabledUserIds: List<String> = emptyList()) {
        this.selectedUserIdsLive = selectedUserIds
        this.disabledUserIds.clear()
        this.disabledUserIds.addAll(disabledUserIds)
    }

    /**
     * Disabled ids count as checked even when they are not in the live selection; a null LiveData
     * or a null value counts as unselected.
     */
    private fun isChecked(id: String?): Boolean {
        return (selectedUserIdsLive?.value?.contains(id) ?: false) || disabledUserIds.contains(id)
    }

    // Toggles the clicked member's id in the selected list
    private val itemClickListener = View.OnClickListener {
        val user = it.tag as? GroupMemberInfo ?: return@OnClickListener
        selectedUserIdsLive?.let { liveData ->
            val userId = user.userId ?: ""
            val currentList = liveData.value
            // The old list is never mutated; a new list is built each time. For example, ["a","b"]
            // with a click on "b" becomes ["a"], and a null value becomes ["b"]. The listener only
            // sets the LiveData and does not notify the adapter itself.
            val newList = if (currentList == null) {
                ArrayList<String>().also { it.add(userId) }
            } else if (currentList.contains(userId)) {
                ArrayList(currentList).apply { remove(userId) }
            } else {
                ArrayList(currentList).apply { add(userId) }
            }
            liveData.setValue(newList)
        }
    }

    private fun isDisabled(id: String?): Boolean {
        return disabledUserIds.contains(id)
    }

    fun markUserSelected(uid: String) {
        // Only the first matching row is refreshed; nothing happens when the uid is not in items.
        val pos = items.indexOfFirst { it.userId.equalsNonEmpty(uid) }
        if (pos >= 0) {
            notifyItemContentChanged(pos, true)
        }
    }

    override fun onBindItem(holder: GroupMemberViewHolder, index: Int, payloads: List<Any>) {
        // The index passed in counts header rows, so it is mapped to a data index before reading
        // items.
        val item = items[toDataPosition(index)]
        // A payload bind only refreshes the switch and dim state; the view tag that the click
        // listener reads is set on full binds only.
        if (payloads.isEmpty()) {
            holder.clickTarget.tag = item
            holder.avatar.loadImages(item.avatar, null)
            holder.nickname.text = item.nickname
        }
        holder.switchView.setIsOn(isChecked(item.userId))
        if (isDisabled(item.userId)) {
            holder.clickTarget.isClickable = false
            // Disabled rows are drawn at 40% opacity; enabled rows reset to full opacity because
            // holders are recycled.
            holder.dimmedView.alpha = 0.4f
        } else {
            holder.clickTarget.setOnClickListener(itemClickListener)
            holder.dimmedView.alpha = 1f
        }
    }

    override fun getItemType(position: Int): Int = LiveChatLayouts.group_member_item

    /**
     * viewType is ignored, so every data row inflates the same layout.
     */
    override fun onCreateItemHolder(root: ViewGroup, viewType: Int): GroupMemberViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(LiveChatLayouts.group_member_select_item, root, false)
        return GroupMemberViewHolder(view)
    }

    inner class GroupMemberViewHolder(v: View) : BaseViewHolder(v) {
        val avatar: AvatarView = v.findViewById(LiveChatIds.avatar)
        val nickname: NicknameTextView = v.findViewById(LiveChatIds.nickname)
        val switchView: SwitchImageView = v.findViewById(LiveChatIds.select_switch)
        val clickTarget: View = v.findViewById(LiveChatIds.member_item)
        val dimmedView: View = v.findViewById(LiveChatIds.member_content)
    }
}

/*
 * Shows a list of contacts, each with a switch that toggles whether it is selected. Selection
 * lives outside the adapter, in a LiveData list of ids supplied through setSelectionSource
 * together with a locked list. Rows whose ids are locked show as checked, are dimmed and cannot be
 * clicked. Clicking any other row writes a new list into the LiveData. notifyContactChanged
 * redraws the single row matching a given id.
 */
package com.netease.android.cloudgame.plugin.account.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.plugin.account.AccountIds
import com.netease.android.cloudgame.plugin.account.LayoutRes
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.view.AvatarView
import com.netease.android.cloudgame.view.NicknameTextView
import adapter.BaseViewHolder
import adapter.ItemTypeDelegate
import adapter.MultiTypeAdapter
import item.ItemData

class ContactListAdapter(context: Context, private var isPcMode: Boolean): MultiTypeAdapter(context) {
    inner class ContactViewHolder(view: View): BaseViewHolder(view) {
        val avatar: AvatarView = view.findViewById(AccountIds.contactAvatar)
        val nickname: NicknameTextView = view.findViewById(AccountIds.contactNickname)
        val switchView: SwitchImageView = view.findViewById(AccountIds.contactSwitch)
        val clickTarget: View = view.findViewById(AccountIds.contactClickArea)
        val contentView: View = view.findViewById(AccountIds.contactContent)
    }

    /**
     * Ids that always count as selected and cannot be toggled; setSelectionSource replaces its
     * contents.
     */
    private val lockedIds = ArrayList<String>()
    /**
     * Shared selection; while null, isChecked falls back to the locked list and clicks change
     * nothing.
     */
    private var state: MutableLiveData<List<String>>? = null

    /**
     * True when the id is in the current LiveData list or in the locked list.
     */
    private fun isChecked(userId: String?): Boolean {
        return state?.value?.contains(userId) == true || lockedIds.contains(userId)
    }

    private fun isLocked(userId: String?): Boolean = lockedIds.contains(userId)

    init {
        registerItemType(0, object : ItemTypeDelegate() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
                ContactViewHolder(LayoutInflater.from(parent.context)
                    .inflate(LayoutRes.layoutContact, parent, false))

            override fun convert(
                holder: BaseViewHolder,
                position: Int,
                data: ItemData,
                payloads: List<Any>
            ) {
                val viewHolder = holder as ContactViewHolder
                val contact = data.data as Contact
                // A contact may be selected by either of its two ids, so both are checked.
                val checked = isChecked(contact.userId) || isChecked(contact.yunxinId)
                viewHolder.switchView.setIsOn(checked)
                viewHolder.avatar.setByContact(contact)
                viewHolder.nickname.setContact(contact, -1)
                // A locked row gets no click handling here and is drawn at 0.4 alpha.
                if (isLocked(contact.userId) || isLocked(contact.yunxinId)) {
                    viewHolder.clickTarget.isClickable = false
                    viewHolder.contentView.alpha = 0.4f
                } else {
                    viewHolder.clickTarget.setOnClickListener { view->
                        state?.apply {
                            // The toggled id depends on the mode: yunxinId in PC mode, otherwise
                            // userId. A missing or empty id leaves the selection unchanged.
                            val subId = if (isPcMode) contact.yunxinId else contact.userId
                            if (subId.isNullOrEmpty()) {
                                return@apply
                            }
                            // A fresh list is built and then assigned, so observers get a new
                            // reference. Example: [a] becomes [] after clicking a, and [a, b]
                            // after clicking b.
                            val newList = ArrayList<String>()
                            if (value == null) {
                                newList.add(subId)
                            } else {
                                newList.addAll(value!!)
                                if (newList.contains(subId)) {
                                    newList.remove(subId)
                                } else {
                                    newList.add(subId)
                                }
                            }
                            value = newList
                        }
                    }
                    viewHolder.contentView.alpha = 1f
                }
            }
        })
    }

    /**
     * Redraws the first item whose userId or yunxinId matches subId, using equalsNonEmpty. If
     * nothing matches, nothing is redrawn.
     */
    fun notifyContactChanged(subId: String?) {
        val index = items.indexOfFirst { item ->
            val contact = item.data as Contact
            equalsNonEmpty(contact.userId, subId) || equalsNonEmpty(contact.yunxinId, subId)
        }
        if (index >= 0) {
            notifyItemContentChanged(index, null)
        }
    }

    /**
     * Only stores the sources and does not redraw any rows.
     */
    fun setSelectionSource(liveData: MutableLiveData<List<String>>, lockedList: List<String>) {
        state = liveData
        lockedIds.clear()
        lockedIds.addAll(lockedList)
    }
}

/*
 * Binds alphabetically indexed ContactItem rows for choosing or viewing group members, showing a
 * letter header wherever LetterIndexAdapter reports one for the position. An ActionType ordinal
 * selects the mode. Select and SingleSelect toggle the tapped yunxinId in a MutableLiveData list
 * owned by the caller, and fade out accounts fixed by setSelection. The remaining mode shows
 * follow buttons backed by FollowApi and opens a ContactApi contact dialog when another member's
 * row is tapped. A contact update is copied into the ContactItem already in the list, and only
 * that row is rebound.
 */
package com.netease.android.cloudgame.plugin.livechat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.FollowButton
import com.netease.android.cloudgame.commonui.view.LetterIndexAdapter
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.SelectGroupMemberActivity.ActionType
import com.netease.android.cloudgame.plugin.livechat.R
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.view.AvatarView
import com.netease.android.cloudgame.view.NicknameTextView
import app.contract.ContactApi
import app.contract.UserInfoService
import logging.Logger
import app.report.ReportServiceHolder as ReportManager
import app.res2.ServiceLocator
import app.social.FollowApi

class SelectGroupMemberAdapter(context: Context) : LetterIndexAdapter<SelectGroupMemberAdapter.SelectMemberViewHolder, SelectGroupMemberAdapter.ContactItem>(context), View.OnClickListener {

    /**
     * Caller-owned selection; onClick does nothing until setSelection supplies it.
     */
    private var selectedUsers: MutableLiveData<List<String>>? = null
    private val tag = "SelectGroupMemberAdapter"
    /**
     * Accounts fixed by setSelection; their rows stay switched on and faded, and they do not
     * register this adapter as click listener.
     */
    private val selectedList = ArrayList<String>()
    /**
     * Holds an ActionType ordinal; values other than Select and SingleSelect take the
     * follow-and-profile branch.
     */
    private var actionType = ActionType.View.ordinal
    /**
     * Current account, read once at construction with an empty default; the own row gets no follow
     * button and no profile dialog.
     */
    private val selfAccount = ServiceLocator.get(UserInfoService::class.java).loadAccountString(AccountKey.YUNXIN_IM_ACCOUNT, "")



    /**
     * Matches on the wrapped Contact's yunxinId and unwraps the result, returning null when
     * nothing matches.
     */
    fun findContactByAccount(account: String?): Contact? {
        return items.find {
            it.contact.yunxinId.equalsNonEmpty(account)
        }?.contact
    }

    fun notifyMemberContactChanged(contact: Contact) {
        Logger.debug(tag, "notifyMemberContactChanged $contact")
        var position = -1
        for ((index, item) in items.withIndex()) {
            // Compares the wrapped Contact with the argument using equals.
            if (item.contact != contact) {
                continue
            }
            position = index
            break
        }
        if (position >= 0) {
            // Overwrites six fields on the stored Contact instead of replacing the ContactItem.
            // The remark is not among them, so indexKey and the item's letter grouping stay as
            // they were.
            val c = items[position].contact
            c.userId = contact.userId
            c.yunxinId = contact.yunxinId
            c.nickName = contact.nickName
            c.relation = contact.relation
            c.avatar = contact.avatar
            c.avatarFrame = contact.avatarFrame
            notifyItemContentChanged(position, null)
        }
    }

    /**
     * Finds the row for the account and rebinds it so the switch reflects selectedUsers; with no
     * match, the -1 position is only logged.
     */
    fun notifySelectedChanged(account: String?) {
        var position = -1
        for ((index, item) in items.withIndex()) {
            if (item.contact.yunxinId.equalsNonEmpty(account)) {
                position = index
                break
            }
        }
        Logger.debug(tag, "notifySelectedChanged $account, $position")

        if (position >= 0) {
            notifyItemContentChanged(position, null)
        }
    }

    override fun onBindItem(holder: SelectMemberViewHolder, position: Int, payloads: List<Any>) {
        // items is indexed by data position, while hasLetterAt and getLetterAt below take the
        // adapter position.
        val data = items[toDataPosition(position)]
        if (hasLetterAt(position)) {
            holder.headerText.visibility = View.VISIBLE
            holder.headerText.text = getLetterAt(position).toString()
        } else {
            holder.headerText.visibility = View.GONE
        }
        if (actionType == ActionType.Select.ordinal) {
            holder.switchview.visibility = View.VISIBLE
            // The switch is on when the account is in the live selection or in the fixed list.
            holder.switchview.setIsOn((selectedUsers?.value?.contains(data.contact.yunxinId) == true) || selectedList.contains(data.contact.yunxinId))
            holder.followButton.visibility = View.GONE
            if (!selectedList.contains(data.contact.yunxinId)) {
                holder.contentView.setOnClickListener(this)
                holder.maskView.alpha = 1.0f
            } else {
                holder.contentView.isClickable = false
                holder.maskView.alpha = 0.4f
            }
        } else if (actionType == ActionType.SingleSelect.ordinal) {
            // SingleSelect hides the switch and the follow button, but taps still toggle the
            // account through onClick.
            holder.switchview.visibility = View.GONE
            holder.followButton.visibility = View.GONE
            if (!selectedList.contains(data.contact.yunxinId)) {
                holder.contentView.setOnClickListener(this)
                holder.maskView.alpha = 1.0f
            } else {
                holder.contentView.isClickable = false
                holder.maskView.alpha = 0.4f
            }
        } else {
            holder.switchview.visibility = View.GONE
            if (data.contact.yunxinId.equalsNonEmpty(selfAccount)) {
                holder.followButton.visibility = View.GONE
            } else {
                holder.followButton.visibility = View.VISIBLE
                // The tag is the ContactItem, which SelectSwitchListener casts back to reach
                // contact.userId.
                holder.followButton.tag = data
                holder.followButton.setUserRel(data.contact.relation)
                holder.followButton.setOnSwitchChangeListener(SelectSwitchListener())
            }
            // Tapping another member opens that member's user card
            holder.contentView.setOnClickListener { view ->
                val item = view.tag as? ContactItem
                // Tapping the own row does nothing. Any other row first reports a username_click
                // event with type group, then tries to open the dialog.
                if (item != null && !item.contact.yunxinId.equalsNonEmpty(selfAccount)) {
                    ReportManager.getEventReporter().report("username_click", HashMap<String, Any>().apply {
                        put("type", "group")
                    })
                    // The dialog is created only when the view resolves to a hosting Activity, and
                    // it is shown only when createContactDialog returns non-null; a null yunxinId
                    // is passed as an empty string.
                    val activity = view.getActivity()
                    if (activity != null) {
                        val dialog = ServiceLocator.getService("account", ContactApi::class.java)
                            .createContactDialog(activity, item.contact.yunxinId ?: "", null)
                        dialog?.show()
                    }
                }
            }
        }
        holder.avatar.loadYunXin(data.contact.yunxinId)
        holder.nickname.bindNicknameRemote(data.contact.yunxinId, -1)
        // Both the select-mode onClick and the profile listener read this tag.
        holder.contentView.tag = data
    }

    override fun onCreateItemHolder(parent: ViewGroup, itemType: Int): SelectMemberViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.app_livechat_group_member_search_item, parent, false)
        return SelectMemberViewHolder(view)
    }

    fun setActionType(action: Int) {
        this.actionType = action
    }

    /**
     * Clears before adding, so calling this again replaces the fixed accounts instead of piling
     * them up.
     */
    fun setSelection(selectedUsers: MutableLiveData<List<String>>, selectedList: List<String>) {
        this.selectedUsers = selectedUsers
        this.selectedList.clear()
        this.selectedList.addAll(selectedList)
    }

    /**
     * Casts the button tag to ContactItem. Switching off unfollows and switching on follows that
     * contact's userId, or an empty string when userId is null.
     */
    private class SelectSwitchListener : SwitchButton.OnSwitchChangeListener {
        override fun onSwitchChange(v: View, oldValue: Boolean, isOn: Boolean) {
            val contact = v.tag as? ContactItem ?: return
            if (!isOn) {
                ServiceLocator.getService("account", FollowApi::class.java).unFollow(contact.contact.userId ?: "", null)
            } else {
                ServiceLocator.getService("account", FollowApi::class.java).follow(contact.contact.userId ?: "", null)
            }
        }

    }

    inner class SelectMemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val headerText: TextView = view.findViewById(R.id.index_line)
        val avatar: AvatarView = view.findViewById(R.id.avatar_view)
        val nickname: NicknameTextView = view.findViewById(R.id.nickname_text_view)
        val switchview: SwitchImageView = view.findViewById(R.id.switch_image_view)
        val contentView: View = view.findViewById(R.id.content)
        val maskView: View = view.findViewById(R.id.mask_view)
        val followButton: FollowButton = view.findViewById(R.id.follow_btn)

    }

    /**
     * All positions share one view type, the row layout id.
     */
    override fun getItemType(position: Int): Int {
        return R.layout.app_livechat_group_member_search_item
    }

    /**
     * Ignores a tap when the tag is not a ContactItem, when selection is unset, or when yunxinId
     * is empty; otherwise it posts a fresh list. For example, [x, y] becomes [x] when y is tapped,
     * and a null value becomes [y].
     */
    override fun onClick(v: View?) {
        val itemInfo = v?.tag as? ContactItem ?: return
        val userUtil = selectedUsers ?: return
        if (itemInfo.contact.yunxinId.isNullOrEmpty()) {
            return
        }
        if (userUtil.value == null) {
            val newList = mutableListOf<String>()
            newList.add(itemInfo.contact.yunxinId!!)
            userUtil.setValue(newList)
        } else {
            if (userUtil.value!!.contains(itemInfo.contact.yunxinId!!)) {
                val newList = userUtil.value!!.toMutableList()
                newList.remove(itemInfo.contact.yunxinId!!)
                userUtil.setValue(newList)
            } else {
                val newList = userUtil.value!!.toMutableList()
                newList.add(itemInfo.contact.yunxinId!!)
                userUtil.setValue(newList)
            }
        }
    }


    /**
     * Wraps a Contact so LetterIndexAdapter can group it by indexKey while the Contact itself is
     * updated in place.
     */
    class ContactItem(val contact: Contact) : LetterIndexAdapter.IndexedItem() {

        // Remarks that do not start with a letter are grouped under '|'
        override val indexKey: String get() {
            // Examples: a remark of "Mia" gives "M", a remark of "7up" gives "|", and a null or
            // empty remark gives "|" through the elvis default. Character.isLetter also accepts
            // non-Latin letters, so a remark starting with a CJK character is keyed by that
            // character.
            val firstLetter = contact.remark?.firstOrNull() ?: '|'
            return if (Character.isLetter(firstLetter)) firstLetter.toString() else "|"
        }
    }

}

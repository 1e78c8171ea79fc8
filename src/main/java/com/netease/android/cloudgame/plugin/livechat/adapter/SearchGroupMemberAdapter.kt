/*
 * Renders a flat list of Contact rows for group-member search in one of three modes, chosen by an
 * ActionType ordinal. In Select and SingleSelect modes, tapping a row toggles its yunxinId in a
 * MutableLiveData list owned by the caller. Accounts passed to setSelection are drawn selected,
 * faded and not given this adapter's click listener. In any other mode, every row except the
 * current account shows a follow button that follows or unfollows through FollowApi. Binding reads
 * the current mode and selection state, and the owner calls notifySelectedChanged or
 * notifyMemberContactChanged so that only the affected row is rebound.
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
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.SelectGroupMemberActivity.ActionType
import com.netease.android.cloudgame.plugin.livechat.R
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.view.AvatarView
import com.netease.android.cloudgame.view.NicknameTextView
import app.contract.UserInfoService
import logging.Logger
import app.res2.ServiceLocator
import app.social.FollowApi

class SearchGroupMemberAdapter(context: Context) : HeaderFooterRecyclerAdapter<SearchGroupMemberAdapter.SearchMemberViewHolder, Contact>(context), View.OnClickListener {

    /**
     * Selection list shared with the caller; it stays null until setSelection runs, and onClick
     * ignores taps while it is null.
     */
    private var selectedUsers: MutableLiveData<List<String>>? = null
    private val tag = "SearchGroupMemberAdapter"
    /**
     * Fixed accounts from setSelection; rows with these yunxinIds show a switched-on state at 0.4
     * alpha.
     */
    private val selectedList = ArrayList<String>()
    /**
     * Holds an ActionType ordinal rather than the enum; any value other than Select or
     * SingleSelect falls into the follow-button branch of onBindItem.
     */
    private var actionType = ActionType.View.ordinal
    /**
     * Current account, read once when the adapter is built, with an empty-string default; it is
     * used only to hide the follow button on the user's own row.
     */
    private val selfAccount = ServiceLocator.get(UserInfoService::class.java).loadAccountString(AccountKey.YUNXIN_IM_ACCOUNT, "")


    /**
     * Returns the first item whose yunxinId matches account under equalsNonEmpty, or null when
     * none matches.
     */
    fun findMemberByAccount(account: String?): Contact? {
        return items.find {
            it.yunxinId.equalsNonEmpty(account)
        }
    }

    fun notifyMemberContactChanged(contact: Contact) {
        Logger.debug(tag, "notifyMemberContactChanged $contact")
        // Scans with Contact equality; the matching slot then receives the passed instance, so the
        // rebind shows its latest fields.
        var position = -1
        for ((index, item) in items.withIndex()) {
            if (item != contact) {
                continue
            }
            position = index
            break
        }
        if (position >= 0) {
            items[position] = contact
            notifyItemContentChanged(position, null)
        }
    }

    /**
     * Rebinds the row for this account so its switch picks up the current selectedUsers value;
     * when no row matches, position stays -1 and the call is only logged.
     */
    fun notifySelectedChanged(account: String?) {
        var position = -1
        for ((index, item) in items.withIndex()) {
            if (item.yunxinId.equalsNonEmpty(account)) {
                position = index
                break
            }
        }
        Logger.debug(tag, "notifySelectedChanged $account, $position")

        if (position >= 0) {
            notifyItemContentChanged(position, null)
        }
    }

    override fun onBindItem(holder: SearchMemberViewHolder, position: Int, payloads: List<Any>) {
        // toDataPosition maps the adapter position to an index in items before the lookup.
        val data = items[toDataPosition(position)]
        // Search results never show the letter header that the shared row layout contains.
        holder.headerText.visibility = View.GONE
        if (actionType == ActionType.Select.ordinal) {
            holder.switchview.visibility = View.VISIBLE
            // The switch is on when the account is in either the live selection or the fixed
            // selectedList.
            holder.switchview.setIsOn((selectedUsers?.value?.contains(data.yunxinId) == true) || selectedList.contains(data.yunxinId))
            holder.followButton.visibility = View.GONE
            // Members that are already in the group stay selected and cannot be toggled
            if (!selectedList.contains(data.yunxinId)) {
                holder.contentView.setOnClickListener(this)
                holder.maskView.alpha = 1.0f
            } else {
                holder.contentView.isClickable = false
                holder.maskView.alpha = 0.4f
            }
        } else if (actionType == ActionType.SingleSelect.ordinal) {
            holder.switchview.visibility = View.GONE
            holder.followButton.visibility = View.GONE
            if (!selectedList.contains(data.yunxinId)) {
                holder.contentView.setOnClickListener(this)
                holder.maskView.alpha = 1.0f
            } else {
                holder.contentView.isClickable = false
                holder.maskView.alpha = 0.4f
            }
        } else {
            holder.switchview.visibility = View.GONE
            if (data.yunxinId.equalsNonEmpty(selfAccount)) {
                holder.followButton.visibility = View.GONE
            } else {
                // The tag carries the Contact so that SearchSwitchListener can read its userId
                // when the switch changes.
                holder.followButton.tag = data
                holder.followButton.visibility = View.VISIBLE
                holder.followButton.setUserRel(data.relation)
                holder.followButton.setOnSwitchChangeListener(SearchSwitchListener())
            }
            // Removes any row listener left on a recycled holder by an earlier bind in a select
            // mode.
            holder.contentView.setOnClickListener(null)
        }
        holder.avatar.loadYunXin(data.yunxinId)
        holder.nickname.bindNicknameRemote(data.yunxinId, -1)
        // onClick reads this tag, so it is set on every bind whatever the mode.
        holder.contentView.tag = data
    }

    override fun onCreateItemHolder(parent: ViewGroup, itemType: Int): SearchMemberViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.app_livechat_group_member_search_item, parent, false)
        return SearchMemberViewHolder(view)
    }

    fun setActionType(action: Int) {
        this.actionType = action
    }

    /**
     * Keeps a reference to the caller's LiveData and appends the given accounts to selectedList.
     */
    fun setSelection(selectedUsers: MutableLiveData<List<String>>, selectedList: List<String>) {
        this.selectedUsers = selectedUsers
        this.selectedList.addAll(selectedList)
    }

    /**
     * Reads the Contact from the button's tag. Switching off unfollows and switching on follows,
     * passing an empty string when userId is null and no callback.
     */
    private class SearchSwitchListener : SwitchButton.OnSwitchChangeListener {
        override fun onSwitchChange(v: View, oldValue: Boolean, isOn: Boolean) {
            val contact = v.tag as? Contact ?: return
            if (!isOn) {
                ServiceLocator.getService("account", FollowApi::class.java).unFollow(contact.userId ?: "", null)
            } else {
                ServiceLocator.getService("account", FollowApi::class.java).follow(contact.userId ?: "", null)
            }
        }

    }

    inner class SearchMemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val headerText: TextView = view.findViewById(R.id.index_line)
        val avatar: AvatarView = view.findViewById(R.id.avatar_view)
        val nickname: NicknameTextView = view.findViewById(R.id.nickname_text_view)
        val switchview: SwitchImageView = view.findViewById(R.id.switch_image_view)
        val contentView: View = view.findViewById(R.id.content)
        val maskView: View = view.findViewById(R.id.mask_view)
        val followButton: FollowButton = view.findViewById(R.id.follow_btn)

    }

    /**
     * Every position uses the same view type, the row layout id.
     */
    override fun getItemType(position: Int): Int {
        return R.layout.app_livechat_group_member_search_item
    }

    /**
     * Returns early when the tag is not a Contact, when setSelection has not run, or when yunxinId
     * is empty; otherwise it posts a new list rather than changing the old one. For example, with
     * value [a, b], a tap on b posts [a], a tap on c posts [a, b, c], and a null value with a tap
     * on b posts [b].
     */
    override fun onClick(v: View?) {
        val userInfo = v?.tag as? Contact ?: return
        val userUtil = selectedUsers ?: return
        if (userInfo.yunxinId.isNullOrEmpty()) {
            return
        }
        if (userUtil.value == null) {
            val newList = mutableListOf<String>()
            newList.add(userInfo.yunxinId!!)
            userUtil.setValue(newList)
        } else {
            if (userUtil.value!!.contains(userInfo.yunxinId!!)) {
                val newList = userUtil.value!!.toMutableList()
                newList.remove(userInfo.yunxinId!!)
                userUtil.setValue(newList)
            } else {
                val newList = userUtil.value!!.toMutableList()
                newList.add(userInfo.yunxinId!!)
                userUtil.setValue(newList)
            }
        }
    }
}

/*
 * Builds the group tab's rows from ItemData, every row inflated from the same conversation layout
 * and told apart only at bind time by item.type. Entry rows (types 1 and 2) get a fixed title,
 * blank text and the default avatar, and open a route on click. Conversation rows take their text
 * from the Conversation, then swap in the group's name and icon once LiveChatDataService reports
 * the group info for the contact id. Holders are recycled across types, so each bind resets the
 * tag, texts and both listeners.
 */
package com.netease.android.cloudgame.plugin.account.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.contract.ViewStateUpdater
import app.res2.ServiceLocator
import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.UnreadTextView
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.account.AccountDrawableRes
import com.netease.android.cloudgame.plugin.account.IdRes
import com.netease.android.cloudgame.plugin.account.LayoutRes
import com.netease.android.cloudgame.plugin.account.R
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.plugin.livechat.model.Conversation
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.view.AvatarView
import item.ItemData
import livechat.LiveChatDataService

/**
 * The group tab's rows (GroupConversationFragment's item types): 1 opens group creation, 2 opens the
 * group notices with their unread count, 3 is a group conversation whose clicks go to the listeners
 * set from outside, with the Conversation as the row's tag.
 */
class GroupConversationAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<GroupConversationAdapter.ViewHolder, ItemData>(context) {

    /**
     * Read only when a conversation row is clicked, so it may be set before or after binding;
     * while null, clicks do nothing.
     */
    private var clickListener: View.OnClickListener? = null
    /**
     * While null, long clicks on conversation rows return false and are not consumed.
     */
    private var longClickListener: View.OnLongClickListener? = null

    fun setClickListener(listener: View.OnClickListener) {
        clickListener = listener
    }

    fun setLongClickListener(listener: View.OnLongClickListener) {
        longClickListener = listener
    }

    /**
     * Converts the adapter position to an index into items, the same way onBindItem does.
     */
    override fun getItemType(position: Int): Int = items[toDataPosition(position)].type

    /**
     * One layout for all types, so any holder can later be rebound as any other type.
     */
    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_conversation, parent, false))

    override fun onBindItem(holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        val item = items[toDataPosition(position)]
        // Any type other than 1 or 2 casts data to Conversation, so other data under such a type
        // throws a ClassCastException.
        when (item.type) {
            1 -> holder.bindEntry(R.string.create_group_title, 0) {
                ARouter.getInstance().build("/livechat/CreateGroupActivity").navigation(context)
            }
            // The unread notice count is read only at bind time; it refreshes only when this row
            // is rebound.
            2 -> holder.bindEntry(R.string.group_conversation_notice,
                ServiceLocator.getService("livechat", ILiveChatService::class.java).getUnreadNoticeCount()) {
                ARouter.getInstance().build("/livechat/GroupNotifyActivity").navigation(context)
            }
            else -> holder.bindConversation(item.data as Conversation)
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val avatarView: AvatarView = view.findViewById(IdRes.avatar)
        private val titleView: TextView = view.findViewById(IdRes.title)
        private val contentView: TextView = view.findViewById(IdRes.content)
        private val timeView: TextView = view.findViewById(IdRes.time)
        private val unreadView: UnreadTextView = view.findViewById(IdRes.unread_count)

        fun bindEntry(title: Int, unread: Int, onClick: () -> Unit) {
            // Clearing the tag stops a pending group-info update from an earlier conversation bind
            // writing into this entry row.
            itemView.tag = null
            titleView.setText(title)
            contentView.text = ""
            timeView.text = ""
            unreadView.setUnreadCount(unread)
            avatarView.avatar.setImageResource(AccountDrawableRes.default_avatar)
            itemView.setOnClickListener { onClick() }
            // Removes the long-click handler left over when this holder last showed a
            // conversation.
            itemView.setOnLongClickListener(null)
        }

        fun bindConversation(conversation: Conversation) {
            // Set before observing, because onUpdate compares the tag to this conversation and
            // outside click listeners read it.
            itemView.tag = conversation
            titleView.text = conversation.contactId
            contentView.text = conversation.getDisplayContent()
            timeView.text = TimeUtils.formatDate(conversation.time)
            unreadView.setUnreadCount(conversation.unreadCount)
            ServiceLocator.getService("livechat", LiveChatDataService::class.java)
                .observeGroupInfo(conversation.contactId, itemView, object : ViewStateUpdater<GroupInfo>() {
                    override fun onUpdate(flag: Boolean, obj: GroupInfo?) {
                        // An update can arrive after the holder is rebound. For example, if the
                        // holder moved from group A to group B, a late update for A sees tag B and
                        // is ignored.
                        if (itemView.tag !== conversation) return
                        // Falls back to the contact id when the info or its name is null.
                        titleView.text = obj?.tname ?: conversation.contactId
                        ImageLoader.load(context, avatarView.avatar, obj?.icon, AccountDrawableRes.default_avatar)
                    }
                })
            itemView.setOnClickListener { clickListener?.onClick(it) }
            itemView.setOnLongClickListener { longClickListener?.onLongClick(it) ?: false }
        }
    }
}

/*
 * Backs a RecyclerView of private or group chat messages whose data rows follow the header rows of
 * HeaderFooterRecyclerAdapter, so lookups convert adapter positions with toDataPosition. Each
 * item's viewType picks a holder class and one of the tip, incoming or outgoing layouts. Binding
 * tags the holder's extra view with its item and routes that view's clicks and long presses back
 * to this adapter. Taps on normal message items go to the click listener. Long presses go first to
 * the long-click listener and fall back to a popup menu built from the item's menu entries. Item
 * updates reported through ChatMsgItemCallback are relayed to an outer callback.
 */
package com.netease.android.cloudgame.plugin.livechat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.dialog.RelativePopupWindow
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.ListMenu
import com.netease.android.cloudgame.commonui.view.MaxWidthHorizontalScrollView
import com.netease.android.cloudgame.plugin.livechat.R
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgFileItemIn
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgFileItemOut
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgImageInItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgImageOutItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgNormalItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgShareBroadcastFeedItemIn
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgShareBroadcastFeedItemOut
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgTextInItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgTextOutItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupAddManagerItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupAddMemberItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupBeDismissedMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupKickMemberItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupMemberLevelItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupRemoveManagerItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupTransferOwnerMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupUpdateAnnouncementInItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupUpdateAnnouncementOutItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupUpdateInfoMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.InviteActivityInItem
import com.netease.android.cloudgame.plugin.livechat.item.InviteActivityOutItem
import com.netease.android.cloudgame.plugin.livechat.item.InviteLiveRoomInItem
import com.netease.android.cloudgame.plugin.livechat.item.InviteLiveRoomOutItem
import com.netease.android.cloudgame.plugin.livechat.item.TipItem
import com.netease.android.cloudgame.plugin.livechat.item.UnknownItem
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDimenPx as getDimensionPixelSize
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import logging.Logger

class ChatMsgListAdapter(context: Context):
    HeaderFooterRecyclerAdapter<ChatMsgItem.ChatMsgViewHolder, ChatMsgItem>(context), ChatMsgItemCallback {
    private val TAG = "ChatMsgListAdapter"

    /**
     * Receives taps only for ChatMsgNormalItem rows, because onClick drops every other item type.
     */
    interface OnItemClickListener {
        fun onItemClick(item: ChatMsgItem, view: View)
    }

    /**
     * Returning true claims the long press and suppresses the built-in item menu; returning false
     * lets onLongClick fall back to that menu.
     */
    interface OnItemLongClickListener {
        fun onItemLongClick(item: ChatMsgItem, view: View): Boolean
    }

    /**
     * At most one listener of each kind is held, and each setter replaces the previous one; while
     * a field is null the matching event is not forwarded.
     */
    private var clickListener: OnItemClickListener? = null
    private var longClickListener: OnItemLongClickListener? = null
    private var itemCallback: ChatMsgItemCallback? = null

    /**
     * Maps each ChatMsgItem.ViewType to its holder class. Group notices such as member, manager,
     * owner, dismissal and info changes share the tip layout, while directional messages use the
     * in or out bubble layout. Any unmatched type falls back to the unknown holder with its own
     * layout.
     */
    override fun onCreateItemHolder(group: ViewGroup, type: Int): ChatMsgItem.ChatMsgViewHolder {
        return when(type) {
            ChatMsgItem.ViewType.TIP.viewType -> TipItem.TipViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_tip, group, false))
            ChatMsgItem.ViewType.TEXT_IN.viewType -> ChatMsgTextInItem.ChatMsgTextInViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_message_in, group, false))
            ChatMsgItem.ViewType.TEXT_OUT.viewType -> ChatMsgTextOutItem.ChatMsgTextOutViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_message_out, group, false))
            ChatMsgItem.ViewType.INVITE_LIVE_ROOM_IN.viewType -> InviteLiveRoomInItem.InviteLiveRoomInViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_message_in, group, false))
            ChatMsgItem.ViewType.INVITE_LIVE_ROOM_OUT.viewType -> InviteLiveRoomOutItem.InviteLiveRoomOutViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_message_out, group, false))
            ChatMsgItem.ViewType.IMAGE_IN.viewType -> ChatMsgImageInItem.ImageInViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_message_in, group, false))
            ChatMsgItem.ViewType.IMAGE_OUT.viewType -> ChatMsgImageOutItem.ImageOutViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_message_out, group, false))
            ChatMsgItem.ViewType.INVITE_ACTIVITY_IN.viewType -> InviteActivityInItem.InviteActivityInHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_message_in, group, false))
            ChatMsgItem.ViewType.INVITE_ACTIVITY_OUT.viewType -> InviteActivityOutItem.InviteActivityOutHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_message_out, group, false))
            ChatMsgItem.ViewType.GROUP_ADD_MEMBER.viewType -> GroupAddMemberItem.GroupAddMemberHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_tip, group, false))
            ChatMsgItem.ViewType.GROUP_KICK_MEMBER.viewType -> GroupKickMemberItem.GroupKickMemberViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_tip, group, false))
            ChatMsgItem.ViewType.GROUP_MEMBER_LEVEL.viewType -> GroupMemberLevelItem.GroupMemberLevelViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_tip, group, false))
            ChatMsgItem.ViewType.GROUP_ADD_MANAGER.viewType -> GroupAddManagerItem.GroupAddManagerHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_tip, group, false))
            ChatMsgItem.ViewType.GROUP_REMOVE_MANAGER.viewType -> GroupRemoveManagerItem.GroupRemoveManagerViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_tip, group, false))
            ChatMsgItem.ViewType.GROUP_TRANSFER_OWNER.viewType -> GroupTransferOwnerMsgItem.GroupTransferOwnerViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_tip, group, false))
            ChatMsgItem.ViewType.GROUP_BE_DISMISSED.viewType -> GroupBeDismissedMsgItem.GroupBeDismissedViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_tip, group, false))
            ChatMsgItem.ViewType.GROUP_UPDATE_ANNOUNCEMENT_IN.viewType -> GroupUpdateAnnouncementInItem.GroupUpdateAnnouncementInViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_message_in, group, false))
            ChatMsgItem.ViewType.GROUP_UPDATE_ANNOUNCEMENT_OUT.viewType -> GroupUpdateAnnouncementOutItem.GroupUpdateAnnouncementOutViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_message_out, group, false))
            ChatMsgItem.ViewType.GROUP_UPDATE_INFO.viewType-> GroupUpdateInfoMsgItem.GroupUpdateInfoViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_tip, group, false))
            ChatMsgItem.ViewType.SHARE_BROADCAST_FEED_IN.viewType -> ChatMsgShareBroadcastFeedItemIn.ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_message_in, group, false))
            ChatMsgItem.ViewType.SHARE_BROADCAST_FEED_OUT.viewType -> ChatMsgShareBroadcastFeedItemOut.ShareFeedViewHolder(
                LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_message_out, group, false))
            ChatMsgItem.ViewType.FILE_IN.viewType -> ChatMsgFileItemIn.FileInViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_message_in, group, false))
            ChatMsgItem.ViewType.FILE_OUT.viewType -> ChatMsgFileItemOut.FileOutViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_message_out, group, false))
            else -> UnknownItem.UnknownViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_chat_unknown, group, false))
        }
    }

    /**
     * Wires the holder's extra view, if it has one, to this adapter for click and long press, and
     * stores the item in that view's tag. The tag is how onClick and onLongClick later find the
     * item, so holders without an extra view get no click handling here.
     */
    override fun onBindItem(holder: ChatMsgItem.ChatMsgViewHolder, position: Int, payloads: List<Any>?) {
        val view = holder.getExtraView()
        view?.setOnClickListener(this)
        val view2 = holder.getExtraView()
        view2?.setOnLongClickListener(this)
        // Adapter positions include header rows, so the item is read at toDataPosition(position),
        // the same conversion getItemType and getItemAt use.
        val item = items[toDataPosition(position)]
        holder.getExtraView()?.tag = item
        (holder.itemView.layoutParams as RecyclerView.LayoutParams).let { params ->
            if (toDataPosition(position) == 0) {
                params.topMargin = getDimensionPixelSize(R.dimen.cgsdk_li_dimen_padding_standard)
            } else {
                params.topMargin = 0
            }
            // Assigning the params back is what makes the view apply the changed margin.
            holder.itemView.layoutParams = params
        }
        // setAdapter runs before onBindView, so the item already holds this adapter while it binds
        // the holder.
        item.setAdapter(this)
        item.onBindView(holder, payloads)
    }

    fun setOnItemClickListener(clickListener: OnItemClickListener) {
        this.clickListener = clickListener
    }

    fun setItemCallback(itemCallback: ChatMsgItemCallback) {
        this.itemCallback = itemCallback
    }

    fun setOnItemLongClickListener(longClickListener: OnItemLongClickListener) {
        this.longClickListener = longClickListener
    }

    /**
     * Relays an item update to the callback given to setItemCallback; nothing happens while none
     * is set.
     */
    override fun onMsgItemUpdated(item: ChatMsgItem) {
        itemCallback?.onMsgItemUpdated(item)
    }

    /**
     * The view type is the data item's viewType, so a value that onCreateItemHolder does not map
     * gets the unknown holder.
     */
    override fun getItemType(position: Int): Int {
        return items[toDataPosition(position)].viewType
    }

    /**
     * Reads the item from the view tag set in onBindItem. Null views, untagged views and tags that
     * are not ChatMsgNormalItem are ignored.
     */
    override fun onClick(view: View?) {
        if (view == null) {
            return
        }
        val item = view.tag
        if (item == null) {
            return
        }
        Logger.d(TAG, "click, item $item")
        when(item) {
            is ChatMsgNormalItem -> {
                clickListener?.onItemClick(item, view)
            }
        }
    }

    /**
     * Returns true when the press is consumed. The long-click listener is asked first, and a true
     * answer from it is returned as is; a false or missing answer falls through to the menu logic.
     */
    override fun onLongClick(view: View?): Boolean {
        if (view == null) {
            return false
        }
        val item = view.tag
        if (item == null) {
            return false
        }
        Logger.d(TAG, "longClick, item $item")
        when(item) {
            is ChatMsgNormalItem -> {
                // takeIf turns a false answer into null so the elvis branch runs. Example: the
                // listener returns false, the item has two menu entries and the view is not
                // message_text_layout, so the menu is shown and true is returned. The same press
                // on message_text_layout yields false, as does an item with no entries.
                return longClickListener?.onItemLongClick(item, view)?.takeIf { it } ?: run {
                    if (item.getMenuItems().isNotEmpty()) {
                        // no menu for long presses on the message text layout
                        if (view.id != R.id.message_text_layout) {
                            showItemMenu(view, item)
                            true
                        } else false
                    } else false
                }
            }
        }
        return false
    }

    /**
     * Builds a fresh popup on every call from the list-menu layout and caps its scroll width at
     * 200 dp. It fills the popup with the item's menu entries and anchors it above the pressed
     * view, horizontally centered.
     */
    private fun showItemMenu(view: View, item: ChatMsgNormalItem) {
        val layout = View.inflate(context, R.layout.cgsdk_dialog_list_menu, null)
        val dialog = RelativePopupWindow(layout)
        layout.findViewById<MaxWidthHorizontalScrollView>(R.id.mWindow)!!.maxWidth = dpToPx(200)
        val listMenu = layout.findViewById<ListMenu>(R.id.cg_list_menu)!!
        listMenu.setMenuList(item.getMenuItems())
        listMenu.setOnMenuSelectedListener(MenuItemSelectListener(dialog, item))
        dialog.showAtAnchor(view, RelativePopupWindow.VerticalPosition.ABOVE, RelativePopupWindow.HorizontalPosition.CENTER)
    }

    /**
     * Dismisses the popup before forwarding the chosen entry, so the item's handler runs after the
     * window has been told to close.
     */
    private class MenuItemSelectListener(
        private val window: RelativePopupWindow,
        private val item: ChatMsgNormalItem
    ) : ListMenu.OnMenuSelectedListener {

        override fun onMenuItemClick(context: Context, menuItem: ListMenu.MenuItem) {
            window.dismiss()
            item.onMenuItemClick(context, menuItem)
        }
    }

    /**
     * Converts a data index back to an adapter position by adding the header count; an item at
     * index 3 with 2 headers is at position 5. Returns -1 when the item is absent. indexOf matches
     * by equals, so the first equal item wins.
     */
    fun getPositionOf(item: ChatMsgItem): Int {
        val i = items.indexOf(item)
        return if (i >= 0) i + headers.size else -1
    }

    /**
     * Uses the same header offset as getPositionOf but matches on the message uuid. A null or
     * empty uuid returns -1 at once, so it never matches an item whose uuid is also empty.
     */
    fun getPositionByUuid(uuid: String?): Int {
        if (uuid.isNullOrEmpty()) {
            return -1
        }
        val i = items.indexOfFirst { uuid == it.message.uuid }
        return if (i >= 0) i + headers.size else -1
    }

    /**
     * Keeps list order and returns at most the first 100 image messages; later images are dropped.
     */
    fun getImageItems(): List<ChatMsgItem> {
        return items.filter { it.msgType == MsgTypeEnum.image }.take(100)
    }

    /**
     * Returns null instead of throwing when the converted index falls outside the item list.
     */
    fun getItemAt(position: Int): ChatMsgItem? {
        return items.getOrNull(toDataPosition(position))
    }
}

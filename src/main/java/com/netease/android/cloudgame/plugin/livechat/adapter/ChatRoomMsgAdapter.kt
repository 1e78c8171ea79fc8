/*
 * Backs a RecyclerView of live chat room messages placed after the header rows of
 * HeaderFooterRecyclerAdapter, optionally seeded from a list passed to the constructor. Each
 * item's viewType picks a holder and room layout, and binding is left to the item itself, which
 * receives the holder and this adapter. onClick and onLongClick find the item in the tag of the
 * pressed view. Taps on any room item go to the click listener, while long presses on normal
 * messages open a popup menu unless the long-click listener claims them.
 */
package com.netease.android.cloudgame.plugin.livechat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.netease.android.cloudgame.commonui.dialog.RelativePopupWindow
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.ListMenu
import com.netease.android.cloudgame.commonui.view.MaxWidthHorizontalScrollView
import com.netease.android.cloudgame.plugin.livechat.R
import com.netease.android.cloudgame.plugin.livechat.item.AnnounceMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.NormalMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMemberInMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMemberOutMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomRedPacketMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomTextItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomUnknownMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.CommonFormatTextItem
import com.netease.android.cloudgame.plugin.livechat.item.GameControlItem
import com.netease.android.cloudgame.plugin.livechat.item.GiftMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ImageMsgItem
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import logging.Logger

class ChatRoomMsgAdapter(context: Context, list: List<ChatRoomMsgItem>? = null):
    HeaderFooterRecyclerAdapter<ChatRoomMsgItem.ChatRoomViewHolder, ChatRoomMsgItem>(context) {
    private val TAG = "ChatRoomMsgAdapter"

    interface OnRoomItemClickListener {
        fun onRoomItemClick(item: ChatRoomMsgItem)
    }

    interface OnRoomItemLongClickListener {
        fun onRoomItemLongClick(item: ChatRoomMsgItem): Boolean
    }

    /**
     * Each field holds at most one listener; while a field is null the matching event is not
     * forwarded.
     */
    private var clickListener: OnRoomItemClickListener? = null
    private var longClickListener: OnRoomItemLongClickListener? = null

    /**
     * Adds the given messages to items in their order; a null list adds nothing.
     */
    init {
        list?.let {
            items.addAll(list)
        }
    }

    /**
     * Maps each ChatRoomMsgItem.ViewType to a holder. Member join, member leave, game control and
     * common formatted text share the room tip layout, and any unmatched type gets the unknown
     * holder drawn with the text layout.
     */
    override fun onCreateItemHolder(group: ViewGroup, type: Int): ChatRoomMsgItem.ChatRoomViewHolder {
        return when(type) {
            ChatRoomMsgItem.ViewType.MEMBER_IN.viewType -> ChatRoomMemberInMsgItem.ChatRoomMemberInViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_room_tip, group, false))
            ChatRoomMsgItem.ViewType.MEMBER_OUT.viewType -> ChatRoomMemberOutMsgItem.ChatRoomMemberOutViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_room_tip, group, false))
            ChatRoomMsgItem.ViewType.TEXT.viewType -> ChatRoomTextItem.ChatRoomTextHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_room_text, group, false))
            ChatRoomMsgItem.ViewType.GIFT.viewType -> GiftMsgItem.GiftViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_room_gift, group, false))
            ChatRoomMsgItem.ViewType.GAME_CONTROL.viewType -> GameControlItem.ViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_room_tip, group, false))
            ChatRoomMsgItem.ViewType.ANNOUNCEMENT.viewType -> AnnounceMsgItem.ViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_room_announcement, group, false))
            ChatRoomMsgItem.ViewType.COMMON_FORMAT_TEXT.viewType -> CommonFormatTextItem.ViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_room_tip, group, false))
            ChatRoomMsgItem.ViewType.IMAGE.viewType -> ImageMsgItem.ImageMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_room_image, group, false))
            ChatRoomMsgItem.ViewType.RED_PACKET_AWARD.viewType -> ChatRoomRedPacketMsgItem.ChatRoomRedPacketViewHolder(
                LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_room_red_packet, group, false))
            else -> ChatRoomUnknownMsgItem.ChatRoomUnknownViewHolder(LayoutInflater.from(context).inflate(R.layout.cgsdk_li_view_room_text, group, false))
        }
    }

    /**
     * Unlike the private chat adapter, this method sets no listeners, tags or margins; the item
     * binds its own holder and is handed this adapter to do so.
     */
    override fun onBindItem(holder: ChatRoomMsgItem.ChatRoomViewHolder, position: Int, payloads: List<Any>) {
        items[toDataPosition(position)].onBindView(holder, this)
    }

    /**
     * Replaces any earlier click listener.
     */
    fun setOnItemClickListener(clickListener: OnRoomItemClickListener) {
        this.clickListener = clickListener
    }

    override fun getItemType(position: Int): Int {
        // The view type comes from viewType of the item at the data index.
        return items[toDataPosition(position)].viewType
    }

    /**
     * Forwards any ChatRoomMsgItem found in the view tag, not only normal messages. Null views and
     * missing tags are ignored.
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
            is ChatRoomMsgItem -> {
                clickListener?.onRoomItemClick(item)
            }
        }
    }

    /**
     * The result is true only after the menu is shown, so only then is the long press reported as
     * consumed. Only NormalMsgItem tags can open a menu.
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
            is NormalMsgItem -> {
                // A missing listener and a false answer both fall through to the menu. An item
                // with no menu entries returns false.
                if (longClickListener?.onRoomItemLongClick(item) != true) {
                    if (item.getMenuItems().isNotEmpty()) {
                        showItemMenu(view, item)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Creates a new popup on every press with its scroll width capped at 200 dp. It fills the
     * popup with the item's menu entries and shows it above the pressed view, centered.
     */
    private fun showItemMenu(view: View, item: NormalMsgItem) {
        val layout = View.inflate(context, R.layout.cgsdk_dialog_list_menu, null)
        val dialog = RelativePopupWindow(layout)
        layout.findViewById<MaxWidthHorizontalScrollView>(R.id.mWindow)!!.maxWidth = dpToPx(200)
        val listMenu: ListMenu = layout.findViewById(R.id.cg_list_menu)!!
        listMenu.setMenuList(item.getMenuItems())
        listMenu.setOnMenuSelectedListener(MenuItemSelectListener(dialog, item))
        dialog.showAtAnchor(view, RelativePopupWindow.VerticalPosition.ABOVE, RelativePopupWindow.HorizontalPosition.CENTER)
    }

    /**
     * Closes the popup first, then hands the chosen entry to the item's onMenuClick.
     */
    private class MenuItemSelectListener(
        private val window: RelativePopupWindow,
        private val item: NormalMsgItem
    ) : ListMenu.OnMenuSelectedListener {

        override fun onMenuItemClick(context: Context, menuItem: ListMenu.MenuItem) {
            window.dismiss()
            item.onMenuClick(context, menuItem)
        }
    }

    /**
     * Adds the header count to the data index, so with 1 header the item at index 0 is at position
     * 1. Returns -1 when the item is not in the list.
     */
    fun getPositionOf(item: ChatRoomMsgItem): Int {
        val i = items.indexOf(item)
        return if (i >= 0) i + headers.size else -1
    }

    /**
     * Returns every image message in list order, with no cap on the count.
     */
    fun getImageItems(): List<ChatRoomMsgItem> {
        return items.filter { it.msgType == MsgTypeEnum.image }
    }

}

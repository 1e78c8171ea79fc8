/*
 * Base class for chat room messages that show a sender row with a nickname, a VIP badge, an
 * ultimate VIP badge and a level icon. onBindView sets the nickname text and color and hides the
 * badges when the recycled row last showed a different account. It then shows badges from the
 * message's remote extension and makes the nickname clickable to post a profile event and
 * long-pressable to copy it. The row's itemView tag stores the account last bound, and both
 * onBindView and updateVipViews rely on it. Subclasses supply menu entries through getMenuItems
 * and handle them by overriding onMenuClick; the base returns no entries and only logs clicks.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import com.netease.android.cloudgame.utils.getColor2
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.contract.ContactApi
import app.contract.UserInfoService
import app.device.CustomizeSettings
import logging.Logger
import app.res2.ServiceLocator
import app.songlist.NameHolder
import span.ClickSpanUtil
import app.toast.ToastUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.ListMenu
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatRoomMsgAdapter
import com.netease.android.cloudgame.plugin.livechat.model.ChatMessage
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.isValidColor
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage

abstract class NormalMsgItem(private val message: ChatRoomMessage) :
    ChatRoomMsgItem(message), ListMenu.MenuClickListener {

    private val TAG = "ChatRoomNormalMsgItem"

    open class NormalMsgViewHolder(view: View) : ChatRoomMsgItem.ChatRoomViewHolder(view) {
        val nicknameView: TextView = view.findViewById(LiveChatIds.nickname)!!
        val vipView: View = view.findViewById(LiveChatIds.vip)!!
        val levelView: ImageView = view.findViewById(LiveChatIds.level)!!
        val ultimateVipView: ImageView = view.findViewById(LiveChatIds.ultimateVip)!!

        /**
         * The ultimate VIP icon URL is read from the customize settings once per holder, not on
         * every bind.
         */
        init {
            ultimateVipView.apply {
                val icon = CustomizeSettings.getString("game_limit_mobile_vip", "icon")
                ImageLoader.glideLoader.displayUrl(context, this, icon)
            }
        }
    }

    open fun getMenuItems(): List<ListMenu.MenuItem> {
        return emptyList()
    }

    override fun onMenuClick(context: Context, menuItem: ListMenu.MenuItem) {
        Logger.i(TAG, "context $context, selected menu ${menuItem.id}")
    }

    open fun hideVipViews(holder: NormalMsgViewHolder) {
        holder.vipView.visibility = View.GONE
        holder.levelView.visibility = View.GONE
        holder.ultimateVipView.visibility = View.GONE
    }

    override fun onBindView(holder: ChatRoomMsgItem.ChatRoomViewHolder, adapter: ChatRoomMsgAdapter) {
        holder as NormalMsgViewHolder
        holder.nicknameView.text = getNickname()
        // The tag is written by updateVipViews and is null on a new row. Badges are reset when it
        // does not match the sender, because updateVipViews only ever switches the level icon on
        // and leaves all badges untouched when the extension lacks its keys.
        val prevAccount = holder.itemView.tag as? String
        if (!prevAccount.equalsNonEmpty(message.fromAccount)) {
            // hide, prevent reuse
            hideVipViews(holder)
        }
        updateVipViews(message.fromAccount, holder)

        holder.nicknameView.setTextColor(getNicknameColor())
        holder.nicknameView.text = getNickname()
        ClickSpanUtil.setClickSpan(
            holder.nicknameView,
            getNickname(),
            false,
            holder.nicknameView.currentTextColor
        ) { v, _ -> openProfile(this, v) }
        holder.nicknameView.setOnLongClickListener { copyNickname(this, it) }
    }

    private fun updateVipViews(account: String?, holder: NormalMsgViewHolder) {
        // An empty account leaves both the tag and the badges unchanged.
        if (TextUtils.isEmpty(account)) {
            return
        }
        holder.itemView.tag = account
        // Badges change only when both the IS_VIP and USER_LEVEL keys are present. A flag counts
        // as set only when its stored value equals 1. The level must be stored as an Int, or the
        // cast below throws.
        if (message.remoteExtension?.containsKey(ChatMessage.Ext.IS_VIP.alias) == true &&
            message.remoteExtension?.containsKey(ChatMessage.Ext.USER_LEVEL.alias) == true) {
            val isVip = message.remoteExtension[ChatMessage.Ext.IS_VIP.alias] == 1
            val isUltimateVip = message.remoteExtension[ChatMessage.Ext.IS_ULTIMATE_VIP.alias] == 1
            val priority = message.remoteExtension[ChatMessage.Ext.USER_LEVEL.alias] as Int
            holder.vipView.visibility = if (isVip) View.VISIBLE else View.GONE
            holder.ultimateVipView.visibility = if (isUltimateVip) View.VISIBLE else View.GONE
            // The level icon is shown only when the account service grants permission for that
            // level. Its image is set only when the returned id passes isValidColor.
            if (ServiceLocator.get("account", ContactApi::class.java).hasPermission(priority)) {
                holder.levelView.visibility = View.VISIBLE
                val resId = ServiceLocator.get("account", ContactApi::class.java).getPriorityForType(priority)
                if (resId.isValidColor()) {
                    holder.levelView.setImageResource(resId)
                }
            }
        }
    }

    protected fun getChatTextColor(): Int {
        // The extension's value is used only if it is an Int; otherwise the color falls back to
        // the default resource color. getNicknameColor follows the same pattern.
        return message.remoteExtension?.get(ChatMessage.Ext.CHAT_TXT_COLOR.alias) as? Int
            ?: getColor2(LiveChatColors.live_chat_text)
    }

    protected fun getNicknameColor(): Int {
        return message.remoteExtension?.get(ChatMessage.Ext.NICKNAME_COLOR.alias) as? Int
            ?: getColor2(LiveChatColors.live_chat_nickname)
    }

    open fun getNickname(): String {
        return if (message.fromAccount == ServiceLocator.get(UserInfoService::class.java).loadAvatarUrl(AccountKey.YUNXIN_IM_ACCOUNT)) {
            ServiceLocator.get(UserInfoService::class.java).getSessionToken().nullToEmpty()
        } else message.chatRoomMessageExtension?.senderNick.nullToEmpty()
    }

    private fun openProfile(item: NormalMsgItem, v: View) {
        // Opening a profile only posts a NameHolder with the sender's account on the global bus,
        // for whichever subscriber handles it.
        EventBuses.globalBus.post(NameHolder(item.message.fromAccount))
    }

    private fun copyNickname(item: NormalMsgItem, v: View): Boolean {
        // The nickname is copied as plain text with an empty clip label. Returning true consumes
        // the long press, so no other long-click handling follows.
        with(CGApp.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager) {
            setPrimaryClip(ClipData.newPlainText("", item.getNickname()))
        }
        ToastUtils.showPlainToastRes(LiveChatStrings.live_chat_copied)
        return true
    }

}

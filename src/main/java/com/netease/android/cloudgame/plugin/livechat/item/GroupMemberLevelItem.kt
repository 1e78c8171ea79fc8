/*
 * Shows a group level notice about the message sender. If the sender account equals the value
 * UserInfoService returns for the IM account key, a fixed self text is shown; otherwise the format
 * string is filled with the sender nickname carried by the message, and a contact-label request
 * for the sender lets GroupMemberLevelCallback refill it with the contact's nickName.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.view.View
import android.widget.TextView
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.nimlib.sdk.msg.model.IMMessage
import app.contract.ContactApi
import app.contract.UserInfoService
import app.contract.ViewStateUpdater
import app.res2.ServiceLocator

class GroupMemberLevelItem(msg: IMMessage) : ChatMsgItem(msg) {

    override fun getViewType(): Int {
        return ChatMsgItem.ViewType.GROUP_MEMBER_LEVEL.viewType
    }

    override fun onBindView(holder: ChatMsgItem.ChatMsgViewHolder, payloads: List<Any>) {
        super.onBindView(holder, payloads)
        if (ServiceLocator.getService(UserInfoService::class.java).loadAvatarUrl(AccountKey.YUNXIN_IM_ACCOUNT) == message.fromAccount) {
            (holder as GroupMemberLevelViewHolder).memberText.text =
                getResString(LiveChatStrings.groupMemberLevelSelfText)
        } else {
            val memberText = (holder as GroupMemberLevelViewHolder).memberText
            memberText.text =
                formatResString(LiveChatStrings.memberLevelFormatText, message.fromNick)
            // The callback holds the holder, not the TextView, and casts it on every update, so it
            // needs that holder to still be a GroupMemberLevelViewHolder.
            ServiceLocator.getService("account", ContactApi::class.java)
                .bindContactLabel(message.fromAccount, memberText, true, GroupMemberLevelCallback(holder))
        }
    }

    class GroupMemberLevelViewHolder(view: View) : ChatMsgItem.ChatMsgViewHolder(view) {
        val memberText: TextView = view.findViewById(LiveChatIds.memberText)!!
    }

    private class GroupMemberLevelCallback(private val holder: ChatMsgItem.ChatMsgViewHolder) :
        ViewStateUpdater<Contact>() {
        /**
         * A null contact passes a null name into the same format string used before the lookup.
         */
        override fun onUpdate(flag: Boolean, data: Contact?) {
            (holder as GroupMemberLevelViewHolder).memberText.text =
                formatResString(LiveChatStrings.memberLevelFormatText, data?.nickName)
        }
    }
}

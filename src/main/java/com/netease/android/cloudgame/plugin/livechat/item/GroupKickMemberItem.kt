/*
 * Shows a group notice that members were removed, built from the message's member-change
 * attachment. When the target list holds the value UserInfoService returns for the IM account key,
 * a fixed self text is used; otherwise the text starts from the first target string as stored. A
 * contact-label request for that target then lets GroupKickMemberCallback rebuild the line from
 * the contact's nickName.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.view.View
import android.widget.TextView
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment
import app.contract.ContactApi
import app.contract.UserInfoService
import app.contract.ViewStateUpdater
import app.res2.ServiceLocator

class GroupKickMemberItem(msg: IMMessage) : ChatMsgItem(msg) {

    override fun getViewType(): Int {
        return ChatMsgItem.ViewType.GROUP_KICK_MEMBER.viewType
    }

    override fun onBindView(holder: ChatMsgItem.ChatMsgViewHolder, payloads: List<Any>) {
        super.onBindView(holder, payloads)
        // With any other attachment type, memberText is not written in this bind.
        if (message.attachment is MemberChangeAttachment) {
            val memberText = (holder as GroupKickMemberViewHolder).memberText
            val account =
                ServiceLocator.getService(UserInfoService::class.java).loadAvatarUrl(AccountKey.YUNXIN_IM_ACCOUNT)
            if ((message.attachment as MemberChangeAttachment).targets.contains(account)
            ) {
                memberText.text = getResString(LiveChatStrings.groupKickSelfText)
            } else {
                // Two or more targets add the several-people suffix: targets ["a", "b"] show "a"
                // plus that suffix, while ["a"] shows "a" alone.
                val isTwoAbove = (message.attachment as MemberChangeAttachment).targets.size > 1
                val firstTarget = (message.attachment as MemberChangeAttachment).targets.firstOrNull()
                memberText.text = "${firstTarget}${if (isTwoAbove) "等多个人" else ""}被移出了群"
                // firstOrNull yields null for an empty list, and nullToEmpty converts it before it
                // is passed to the contact service; the callback gets isTwoAbove so its nickname
                // text also carries a multi-target suffix.
                ServiceLocator.getService("account", ContactApi::class.java)
                    .bindContactLabel(
                        nullToEmpty(
                        firstTarget
                    ), memberText, true, GroupKickMemberCallback(memberText, isTwoAbove))
            }
        }
    }

    class GroupKickMemberViewHolder(view: View) : ChatMsgItem.ChatMsgViewHolder(view) {
        val memberText: TextView = view.findViewById(LiveChatIds.memberText)!!
    }

    private class GroupKickMemberCallback(
        private val textView: TextView,
        private val isTwoAbove: Boolean
    ) :
        ViewStateUpdater<Contact>() {
        override fun onUpdate(flag: Boolean, data: Contact?) {
            // Rewrites the whole line from nickName; the flag argument is not read.
            textView.text = "${data?.nickName}${if (isTwoAbove) "等多人" else ""}被移出了群"
        }
    }
}

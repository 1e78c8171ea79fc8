/*
 * Shows a group notice that members lost manager rights, built from the message's member-change
 * attachment. A fixed self text is used when the targets include the value UserInfoService returns
 * for the IM account key; otherwise the first target string appears with a suffix for multiple
 * targets. A contact-label request for that first target lets GroupRemoveManagerCallback rebuild
 * the line from the contact's nickName, keeping the multi-target flag it was given.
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

class GroupRemoveManagerItem(msg: IMMessage) : ChatMsgItem(msg) {

    override fun getViewType(): Int {
        return ChatMsgItem.ViewType.GROUP_REMOVE_MANAGER.viewType
    }

    override fun onBindView(holder: ChatMsgItem.ChatMsgViewHolder, payloads: List<Any>) {
        super.onBindView(holder, payloads)
        // Other attachment types leave memberText untouched in this bind.
        if (message.attachment is MemberChangeAttachment) {
            val memberText = (holder as GroupRemoveManagerViewHolder).memberText
            val account =
                ServiceLocator.getService(UserInfoService::class.java).loadAvatarUrl(AccountKey.YUNXIN_IM_ACCOUNT)
            if ((message.attachment as MemberChangeAttachment).targets.contains(account)
            ) {
                memberText.text = getResString(LiveChatStrings.groupRemoveManagerSelfText)
            } else {
                // One target gives "x" followed by the revoked-rights text; two or more insert the
                // several-people suffix between them.
                val isTwoAbove = (message.attachment as MemberChangeAttachment).targets.size > 1
                val firstTarget = (message.attachment as MemberChangeAttachment).targets.firstOrNull()
                memberText.text =
                    "${firstTarget}${if (isTwoAbove) "等多个人" else ""}被回收管理员权限"
                // An empty target list gives null from firstOrNull, which nullToEmpty converts
                // before the lookup.
                ServiceLocator.getService("account", ContactApi::class.java)
                    .bindContactLabel(
                        nullToEmpty(
                        firstTarget
                    ), memberText, true, GroupRemoveManagerCallback(memberText, isTwoAbove)
                )
            }
        }
    }

    class GroupRemoveManagerViewHolder(view: View) : ChatMsgItem.ChatMsgViewHolder(view) {
        val memberText: TextView = view.findViewById(LiveChatIds.memberText)!!
    }

    private class GroupRemoveManagerCallback(
        private val textView: TextView,
        private val isTwoAbove: Boolean
    ) :
        ViewStateUpdater<Contact>() {
        /**
         * Only data's nickName and the stored isTwoAbove are read; flag is ignored.
         */
        override fun onUpdate(flag: Boolean, data: Contact?) {
            textView.text =
                "${data?.nickName}${if (isTwoAbove) "等多人" else ""}被回收管理员权限"
        }
    }
}

/*
 * Renders a group notice that one or more members joined. If the value returned by loadAvatarUrl
 * for the YUNXIN_IM_ACCOUNT key is among the attachment targets, a fixed "self joined" string is
 * shown. Otherwise the first target's account is shown at once, with a suffix when there are
 * several targets. ContactApi then binds that account's contact, and GroupAddMemberCallback
 * rewrites the text using the contact's nickname.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import app.contract.ContactApi
import app.contract.UserInfoService
import app.contract.ViewStateUpdater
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
import app.res2.ServiceLocator

class GroupAddMemberItem(message: IMMessage) : ChatMsgItem(message) {

    override fun getViewType() = ViewType.GROUP_ADD_MEMBER.viewType

    override fun onBindView(holder: ChatMsgViewHolder, payloads: List<Any>) {
        super.onBindView(holder, payloads)

        // Messages with any other attachment type keep only what the base bind set.
        if (message.attachment is MemberChangeAttachment) {
            val memberHolder = holder as GroupAddMemberHolder
            val messageView = memberHolder.messageView
            val imID: String? =
                ServiceLocator.getService(UserInfoService::class.java).loadAvatarUrl(
                AccountKey.YUNXIN_IM_ACCOUNT)
            if ((message.attachment as MemberChangeAttachment).targets.contains(imID)) {
                messageView.text = getResString(LiveChatStrings.selfJoinedGroup)
            } else {
                // Any count above one adds the "等多人" suffix. Both the initial text and the
                // callback text use it.
                val isMulti =
                    (message.attachment as MemberChangeAttachment).targets.size > 1
                // Shows the first target's account until its contact nickname is loaded.
                val firstAccount = (message.attachment as MemberChangeAttachment).targets.firstOrNull()
                // For example, targets [a1, a2, a3] show "a1等多人加入了群" until the contact loads.
                messageView.text = "${firstAccount}${if (isMulti) "等多人" else ""}加入了群"
                // A null first account is passed as an empty string. The callback writes into the
                // same TextView.
                ServiceLocator.getService("account", ContactApi::class.java)
                    .bindContactLabel(nullToEmpty(firstAccount), messageView,
                        true, GroupAddMemberCallback(messageView, isMulti))
            }
        }
    }

    class GroupAddMemberHolder(itemView: View) : ChatMsgViewHolder(itemView) {

        /**
         * The !! throws if the layout lacks the tipText id.
         */
        val messageView: TextView = itemView.findViewById(LiveChatIds.tipText)!!

    }

    class GroupAddMemberCallback(
        private val view: TextView,
        private val multiPerson: Boolean
    ) : ViewStateUpdater<Contact>() {
        /**
         * The nickname text replaces the account-based text and uses the same suffix rule.
         */
        override fun onUpdate(first: Boolean, data: Contact?) {
            view.text = "${data?.nickName}${if (multiPerson) "等多人" else ""}加入了群"
        }
    }
}

/*
 * Incoming chat item for an invite-to-activity message. The holder inflates the invite layout into
 * the base extra-view stub once, when it is created. Binding shows the attachment's message text
 * and stores the custom message in the text view's tag. It then turns the link text into a
 * clickable span colored with inviteLinkColor. On a click, onLinkClick reads the tag back and, if
 * it is a LinkMessage, hands it to InviteActivityHelper.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.netease.android.cloudgame.plugin.export.data.LinkMessage
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.plugin.livechat.attachment.InviteJoinActivityAttachment
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColorValue
import com.netease.nimlib.sdk.msg.model.IMMessage
import span.ClickSpanUtil

class InviteActivityInItem(message: IMMessage) : ChatMsgNormalItem(message), ClickSpanUtil.LinkClickListener {

    override fun getViewType() = ViewType.INVITE_ACTIVITY_IN.viewType

    override fun onBindView(holder: ChatMsgViewHolder, payloads: List<Any>) {

        super.onBindView(holder, payloads)

        // The hard cast throws ClassCastException if the attachment is of another type.
        val customAttachment = message.attachment as InviteJoinActivityAttachment
        val customMessage = customAttachment.customMsg
        val activityHolder = holder as InviteActivityInHolder
        activityHolder.contentView.text = customMessage.getMsgText()
        activityHolder.contentView.tag = customMessage
        // The span is added only when both the message text and the link text are non-empty.
        // Otherwise the plain text stays as it is.
        if (!customMessage.getMsgText().isNullOrEmpty()
            && !customMessage.getLinkText().isNullOrEmpty()
        ) {
            ClickSpanUtil.setClickSpan(
                activityHolder.contentView,
                customMessage.getLinkText(),
                true,
                getColorValue(
                    LiveChatColors.inviteLinkColor

                ), this
            )
        }
    }

    /**
     * The URL shown comes from the LinkMessage in the tag, not from linkUrl.
     */
    override fun onLinkClick(view: View, linkUrl: String) {
        val linkMessage = view.tag as? LinkMessage
        linkMessage?.let {
            // The !! throws if the view is not attached to an Activity.
            val activity = view.getActivity()!!
            InviteActivityHelper.showInviteAction(it, activity)
        }
    }

    class InviteActivityInHolder(itemView: View) : ViewHolder(itemView) {

        val contentView: TextView

        /**
         * A ViewStub can be inflated only once, so this happens in the holder's init and not on
         * each bind.
         */
        init {
            val viewStub =
                itemView.findViewById<ViewStub>(LiveChatIds.extraViewStub
                )!!
            // The layout resource must be set before inflate() is called.
            viewStub.layoutResource = LiveChatLayouts.inviteActivityIn
            setExtraView(viewStub.inflate())

            // The look-up happens after inflation because the content view lives inside the
            // inflated layout.
            contentView =
                itemView.findViewById(LiveChatIds.inviteContent
                )!!

        }
    }

}

/*
 * Outgoing counterpart of the incoming invite item. It inflates the outgoing invite layout into
 * the extra-view stub when the holder is created. On bind it shows the message text, tags the view
 * with the custom message, and colors the link-text span white. A click reads the tag back and, if
 * it is a LinkMessage, opens it through InviteActivityHelper.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.graphics.Color
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.netease.android.cloudgame.plugin.export.data.LinkMessage
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.plugin.livechat.attachment.InviteJoinActivityAttachment
import com.netease.android.cloudgame.utils.getActivity
import com.netease.nimlib.sdk.msg.model.IMMessage
import span.ClickSpanUtil

class InviteActivityOutItem(message: IMMessage) : ChatMsgNormalItem(message), ClickSpanUtil.LinkClickListener {

    override fun getViewType() = ViewType.INVITE_ACTIVITY_OUT.viewType

    override fun onBindView(holder: ChatMsgViewHolder, payloads: List<Any>) {
        super.onBindView(holder, payloads)

        // The hard cast throws ClassCastException if the attachment is of another type.
        val customAttachment = message.attachment as InviteJoinActivityAttachment
        val customMessage = customAttachment.customMsg
        val activityHolder = holder as InviteActivityOutHolder
        activityHolder.contentView.text = customMessage.getMsgText()
        activityHolder.contentView.tag = customMessage
        // The clickable span is added only when both the message text and the link text are
        // non-empty.
        if (!customMessage.getMsgText().isNullOrEmpty()
            && !customMessage.getLinkText().isNullOrEmpty()
        ) {
            ClickSpanUtil.setClickSpan(
                activityHolder.contentView,
                customMessage.getLinkText(),
                true,
                Color.WHITE, this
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

    class InviteActivityOutHolder(itemView: View) : ViewHolder(itemView) {

        val contentView: TextView

        /**
         * Runs once per holder, because a ViewStub cannot be inflated a second time.
         */
        init {
            val viewStub =
                itemView.findViewById<ViewStub>(LiveChatIds.extraViewStub
                )!!
            // The layout resource must be set before inflate() is called.
            viewStub.layoutResource = LiveChatLayouts.inviteActivityOut
            setExtraView(viewStub.inflate())

            // The look-up happens after inflation because the content view lives inside the
            // inflated layout.
            contentView = itemView.findViewById(LiveChatIds.inviteContent
            )!!

        }
    }

}

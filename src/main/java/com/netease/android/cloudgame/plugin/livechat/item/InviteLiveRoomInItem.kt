/*
 * Shows an invitation to join a live room as a normal chat bubble with an extra panel from the
 * invite-in layout. The attachment is cast once when the item is built, and onBindView fills the
 * panel from its custom message: invite text, nickname, count, avatar, and an action label chosen
 * by invite status. The view holder inflates the panel into a ViewStub and fixes its width before
 * its fields resolve views inside it.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.CustomChatMsg
import com.netease.android.cloudgame.plugin.livechat.LiveChatDrawables
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.plugin.livechat.attachment.InviteJoinRoomAttachment
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.nimlib.sdk.msg.model.IMMessage

class InviteLiveRoomInItem(msg: IMMessage) : ChatMsgNormalItem(msg) {

    /**
     * Uses as, not as?, so a message with another attachment type or none makes the constructor
     * throw.
     */
    private var inviteAttachment: InviteJoinRoomAttachment? = msg.attachment as InviteJoinRoomAttachment

    override fun getViewType(): Int {
        return ChatMsgItem.ViewType.INVITE_LIVE_ROOM_IN.viewType
    }

    @SuppressLint("SetTextI18n")
    override fun onBindView(holder: ChatMsgItem.ChatMsgViewHolder, payloads: List<Any>) {
        super.onBindView(holder, payloads)
        val viewHolder = holder as InviteLiveRoomInViewHolder
        // With no custom message the bind stops after the base bind, and these views keep their
        // previous contents.
        val customMsg = inviteAttachment?.customMsg ?: return
        val chatMsg = customMsg as CustomChatMsg

        viewHolder.inviteText.text = holder.context.getString(
            LiveChatStrings.scheduleLimitTimeTips,
            chatMsg.senderName?.let { nullToEmpty(it) } ?: ""
        )

        viewHolder.nickText.text = chatMsg.nickname?.let { nullToEmpty(it) }
        viewHolder.countText.text = chatMsg.num.toString()
        ImageLoader.glideLoader.displayUrlWithPlaceholder(
            holder.context,
            viewHolder.inviteAvatarView,
            chatMsg.avatar,
            LiveChatDrawables.defaultAvatar
        )
        val inviteStatus = chatMsg.inviteStatus
        // Only status 1 selects the joined label and shows the container; any other value selects
        // the waiting label and hides the container as GONE.
        if (inviteStatus == 1) {
            viewHolder.actionText.text = getResString(LiveChatStrings.inviteJoinedText)
            viewHolder.actionContainer.isVisible = true
        } else {
            viewHolder.actionText.text = getResString(LiveChatStrings.inviteWaitingText)
            viewHolder.actionContainer.isGone = true
        }

    }

    class InviteLiveRoomInViewHolder(view: View) : ChatMsgNormalItem.ViewHolder(view) {
        // The stub is inflated first, so the views below can be found in its layout.
        init {
            val stub = view.findViewById<ViewStub>(LiveChatIds.inviteStub)!!
            stub.layoutResource = LiveChatLayouts.inviteInLayout
            // A ViewStub can be inflated only once; extraView receives the inflated view, which
            // replaces the stub in the hierarchy.
            extraView = stub.inflate()
            val extraItem = extraView
            if (extraItem != null) {
                val extraItemLayoutParams =
                    extraItem.layoutParams as ConstraintLayout.LayoutParams
                // The cast assumes the panel's parent is a ConstraintLayout; 220 dp is converted
                // to pixels for the fixed width.
                extraItemLayoutParams.width = dpToPx(220)
                extraItem.layoutParams = extraItemLayoutParams
            }
        }

        val inviteText: TextView = view.findViewById(LiveChatIds.inviteText)!!
        val nickText: TextView = view.findViewById(LiveChatIds.nickText)!!
        val countText: TextView = view.findViewById(LiveChatIds.countText)!!
        val inviteAvatarView: ImageView = view.findViewById(LiveChatIds.avatarView)!!
        val actionText: TextView = view.findViewById(LiveChatIds.actionText)!!
        val actionContainer: View = view.findViewById(LiveChatIds.actionContainer)!!
    }

}

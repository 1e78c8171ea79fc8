/*
 * Shows an invitation to join a live room as a normal chat bubble with an extra panel from the
 * invite-out layout. The attachment is cast once at construction, and onBindView fills the panel
 * from its custom message: invite text, nickname, count, avatar, and an action label picked by
 * invite status. The holder's init block inflates the panel into a ViewStub and sets its width
 * before the fields look up views inside it.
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

class InviteLiveRoomOutItem(msg: IMMessage) : ChatMsgNormalItem(msg) {

    /**
     * The cast uses as rather than as?, so building this item from a message whose attachment is
     * another type, or absent, throws.
     */
    private var inviteAttachment: InviteJoinRoomAttachment? = msg.attachment as InviteJoinRoomAttachment

    override fun getViewType(): Int {
        return ChatMsgItem.ViewType.INVITE_LIVE_ROOM_OUT.viewType
    }

    @SuppressLint("SetTextI18n")
    override fun onBindView(holder: ChatMsgItem.ChatMsgViewHolder, payloads: List<Any>) {
        super.onBindView(holder, payloads)
        val viewHolder = holder as InviteLiveRoomOutViewHolder
        // A missing custom message ends the bind right after the base bind, so these views keep
        // what an earlier bind set.
        val customMsg = inviteAttachment?.customMsg ?: return
        val chatMsg = customMsg as CustomChatMsg

        // senderName is passed as is, so a null name reaches getString as a null argument rather
        // than an empty string.
        viewHolder.inviteText.text = holder.context.getString(
            LiveChatStrings.scheduleLimitTimeTips,
            chatMsg.senderName?.let { nullToEmpty(it) }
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
        // Status 1 alone gets the joined label and a visible container; every other value gets the
        // waiting label and a container set to GONE.
        if (inviteStatus == 1) {
            viewHolder.actionText.text = getResString(LiveChatStrings.inviteJoinedText)
            viewHolder.actionContainer.isVisible = true
        } else {
            viewHolder.actionText.text = getResString(LiveChatStrings.inviteWaitingText)
            viewHolder.actionContainer.isGone = true
        }

    }

    class InviteLiveRoomOutViewHolder(view: View) : ChatMsgNormalItem.ViewHolder(view) {
        // The stub is inflated first, so the views below can be found in its layout.
        init {
            val stub = view.findViewById<ViewStub>(LiveChatIds.inviteStub)!!
            stub.layoutResource = LiveChatLayouts.inviteOutLayout
            // A ViewStub inflates only once, which holds here because each holder runs this init
            // once; extraView keeps the inflated panel.
            extraView = stub.inflate()
            val extraItem = extraView
            if (extraItem != null) {
                val extraItemLayoutParams =
                    extraItem.layoutParams as ConstraintLayout.LayoutParams
                // Assumes a ConstraintLayout parent for the panel; its width is fixed at 220 dp
                // converted to pixels.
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

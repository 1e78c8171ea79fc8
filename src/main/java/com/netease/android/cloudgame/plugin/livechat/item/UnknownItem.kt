/*
 * Shows a placeholder for a message type that no other item handles. onBindView checks the message
 * direction, shows one of the in and out containers, and hides the other. It loads the sender's
 * avatar into the visible container, shows that container's label, and makes it the holder's
 * extraView.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.view.View
import android.widget.TextView
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.view.AvatarView
import com.netease.nimlib.sdk.msg.model.IMMessage

class UnknownItem(message: IMMessage) : ChatMsgItem(message) {

    override fun getViewType(): Int {
        return ViewType.UNKNOWN.viewType
    }

    override fun onBindView(holder: ChatMsgViewHolder, payloads: List<Any>) {
        super.onBindView(holder, payloads)
        // Both containers get their visibility set on every bind. A recycled holder may have shown
        // the other direction last time.
        if (isOutgoing()) {
            holder.itemView.findViewById<View>(LiveChatIds.msgInContainer)!!.visibility = View.GONE
            // The bind replaces the in-container default set in the holder's init with the
            // outgoing container.
            holder.extraView = holder.itemView.findViewById(LiveChatIds.msgOutContainer)!!
            holder.extraView?.let {
                it.visibility = View.VISIBLE

                // The avatar is loaded from the sender's account, which for an outgoing message is
                // the current user.
                it.findViewById<AvatarView>(LiveChatIds.outAvatar)!!.loadAccount(message.fromAccount)
                it.findViewById<TextView>(LiveChatIds.outLabel)!!.visibility = View.VISIBLE
            }
        } else {
            holder.itemView.findViewById<View>(LiveChatIds.msgOutContainer)!!.visibility = View.GONE
            // For incoming messages extraView goes back to the in container, matching the holder's
            // initial value.
            holder.extraView = holder.itemView.findViewById(LiveChatIds.msgInContainer)!!
            holder.extraView?.let {
                it.visibility = View.VISIBLE

                it.findViewById<AvatarView>(LiveChatIds.inAvatar)!!.loadAccount(message.fromAccount)
                it.findViewById<TextView>(LiveChatIds.inLabel)!!.visibility = View.VISIBLE
            }
        }
    }

    class UnknownViewHolder(itemView: View) : ChatMsgViewHolder(itemView) {
        init {
            // The in container is only the starting value, and onBindView sets extraView again
            // based on the message direction.
            extraView = itemView.findViewById(LiveChatIds.msgInContainer)!!
        }
    }
}

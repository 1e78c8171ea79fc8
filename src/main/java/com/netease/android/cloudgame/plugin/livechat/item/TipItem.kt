/*
 * Shows a system tip line in the chat list. The tip has no bubble, avatar or menu. onBindView sets
 * the tip color and text, turns URLs into links in the tip-link color, and sends taps to
 * onLinkClick. onLinkClick opens the URL through IPluginLink, but only when the view belongs to an
 * activity.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import app.res2.ServiceLocator
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor
import com.netease.nimlib.sdk.msg.model.IMMessage
import linktext.LinkTextHelper
import com.netease.android.cloudgame.utils.getColor2

class TipItem(message: IMMessage) : ChatMsgItem(message), LinkTextHelper.LinkClickListener {

    override fun onLinkClick(v: View, url: String?) {
        // A null URL or a view with no activity makes the click do nothing.
        url ?: return
        if (v.getActivity() == null) {
            return
        }
        ServiceLocator.get(IPluginLink::class.java).openLink(v.getActivity()!!, url)
    }

    override fun getViewType(): Int {
        return ViewType.TIP.viewType
    }

    override fun onBindView(holder: ChatMsgViewHolder, payloads: List<Any>) {
        super.onBindView(holder, payloads)
        holder as TipViewHolder
        val textView = holder.tipText

        textView.setTextColor(getColor2(LiveChatColors.tipText))

        // The text is set before linkify because linkify works on the text the view already holds.
        textView.text = message.content
        LinkTextHelper.linkify(textView, false, getColor2(LiveChatColors.tipLink), this)

        // LinkMovementMethod is what lets the framework route taps to the clickable link spans.
        textView.movementMethod = LinkMovementMethod.getInstance()
        // Turning off long click on every bind keeps tips from opening the message menu, even when
        // the view is recycled.
        textView.isLongClickable = false

    }

    /**
     * The holder only looks up the tip TextView and inflates no stub.
     */
    class TipViewHolder(itemView: View) : ChatMsgViewHolder(itemView) {

        val tipText: TextView

        init {
            tipText = itemView.findViewById(LiveChatIds.tipText)!!
        }
    }
}

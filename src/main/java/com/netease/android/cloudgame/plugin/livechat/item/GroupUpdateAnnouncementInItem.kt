/*
 * Shows a team announcement-update notice sent by another member. The item reads the new
 * announcement from the team-update attachment of the message, and onBindView shows it as linked
 * text. Links are colored with the announcement link color and opened through IPluginLink. The
 * view holder inflates the announcement layout into the content stub and gives it a fixed width.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import com.netease.android.cloudgame.utils.getColor2
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import app.res2.ServiceLocator
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment
import linktext.LinkTextHelper

class GroupUpdateAnnouncementInItem(message: IMMessage) : ChatMsgNormalItem(message) {

    /**
     * The unchecked cast throws if the message attachment is not an UpdateTeamAttachment, so this
     * item must only wrap team-update messages.
     */
    private var attachment: UpdateTeamAttachment? = message.attachment as UpdateTeamAttachment

    override fun getViewType(): Int {
        return ViewType.GROUP_UPDATE_ANNOUNCEMENT_IN.viewType
    }

    override fun onBindView(holder: ChatMsgItem.ChatMsgViewHolder, payloads: List<Any>) {
        super.onBindView(holder, payloads)
        holder as GroupUpdateAnnouncementInViewHolder
        // The announcement is read from the map of changed team fields under
        // TeamFieldEnum.Announcement.
        holder.announcementText.text = attachment?.updatedFields?.get(TeamFieldEnum.Announcement) as String
        // A new listener is created on every bind. It opens links with the view's context, not
        // with an activity the way the text items do.
        LinkTextHelper.linkify(holder.announcementText, true, getColor2(LiveChatColors.announcementLink), GroupAnnouncementInLinkListener())

    }

    class GroupUpdateAnnouncementInViewHolder(itemView: View) : ChatMsgNormalItem.ViewHolder(itemView) {

        val announcementText: TextView

        init {
            val stub = itemView.findViewById<ViewStub>(LiveChatIds.msgContentStub)!!
            stub.layoutResource =  LiveChatLayouts.announcementMsg
            extraView = stub.inflate()
            // 宽度固定为250dp
            extraView?.apply {
                // This cast needs the inflated view's parent to be a ConstraintLayout.
                val lps = layoutParams as ConstraintLayout.LayoutParams
                // dpToPx scales by screen density. For example, at density 2 the width becomes 500
                // px.
                lps.width = 250.dpToPx()
                layoutParams = lps
            }

            announcementText = itemView.findViewById(LiveChatIds.announcementText)!!
        }
    }

    /**
     * This listener keeps no state and has no uuid check. Any link tap in the announcement text
     * opens the URL.
     */
    class GroupAnnouncementInLinkListener: LinkTextHelper.LinkClickListener {
        override fun onLinkClick(v: View, url: String) {
            ServiceLocator.get(IPluginLink::class.java).openLink(v.context, url)
        }
    }

}

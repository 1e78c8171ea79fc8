/*
 * Chat-room item for plain text messages. On bind it puts the message content into a linkified
 * TextView, colored with getChatTextColor(), and routes long clicks to the adapter. It offers one
 * copy menu entry, which writes the content to the clipboard and shows a toast. It also builds a
 * two-color "nickname：content" string for the ball display. Link taps are sent to the IPluginLink
 * service through OpenLinkListener.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import app.activityresult.ApplicationHolder
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.ListMenu
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatRoomMsgAdapter
import com.netease.android.cloudgame.utils.getColorValue
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.truncateWithSuffix
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import linktext.LinkTextHelper
import app.res2.ServiceLocator
import app.toast.ToastUtils

class ChatRoomTextItem(private val message: ChatRoomMessage) : NormalMsgItem(message),
    ChatRoomMsgItem.BallTextItem {

    override fun getViewType() = ChatRoomMsgItem.ViewType.TEXT.viewType

    override fun onBindView(holder: ChatRoomViewHolder, clickListener: ChatRoomMsgAdapter) {

        // The base bind runs first, and the text-specific state is applied on top of it.
        super.onBindView(holder, clickListener)

        val normalHolder = holder as ChatRoomTextHolder
        normalHolder.textView.setOnLongClickListener(clickListener)
        // The item is stored in the view's tag, so a listener that receives the view can get back
        // to this item.
        normalHolder.textView.tag = this
        normalHolder.textView.text = message.content
        // The same getChatTextColor() is passed to linkify, so links keep the message color.
        normalHolder.textView.setTextColor(getChatTextColor())

        LinkTextHelper.linkify(
            normalHolder.textView,
            true,
            getChatTextColor(),
            OpenLinkListener()
        )
    }

    /**
     * The single entry's id is the ordinal of MENU_ID_COPY. onMenuClick matches on that same
     * value.
     */
    override fun getMenuItems() = listOf(
        ListMenu.Item(
            ChatMsgItem.MenuId.MENU_ID_COPY.ordinal,
            getResString(LiveChatStrings.menuCopy),
        )
    )

    override fun onMenuClick(activity: Context, menuItem: ListMenu.MenuItem) {
        super.onMenuClick(activity, menuItem)
        if (menuItem.id == ChatMsgItem.MenuId.MENU_ID_COPY.ordinal) {
            // A "text_copy" user event is reported before the clipboard is written.
            ApplicationHolder.getReportService().user(
                "text_copy"
            )
            // The clipboard service comes from the application context, not from the passed
            // activity.
            val clipboardManager =
                CGApp.getApplication()
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip label is empty. Null content is copied as an empty string.
            clipboardManager.setPrimaryClip(
                ClipData.newPlainText(
                    "",
                    nullToEmpty(message.content)
                )
            )
            ToastUtils.showPlainToastRes(LiveChatStrings.copied)
        }
    }

    /**
     * With nickname "Tom" and content "hi", the result is "Tom：hi". The nickname color spans
     * indices 0 to 4 and includes the colon. The chat color spans 4 to 6. When truncate is true,
     * the nickname is passed through truncateWithSuffix(5).
     */
    override fun getBallText(truncate: Boolean): CharSequence {
        val ballText = SpannableStringBuilder()
        var color = ForegroundColorSpan(getNicknameColor())
        var start = ballText.length
        ballText.append(if (truncate) getNickname().truncateWithSuffix(5) else getNickname()).append("：")
        // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the span's start join the span, while
        // text appended at its end does not.
        ballText.setSpan(color, start, ballText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        color = ForegroundColorSpan(getChatTextColor())
        start = ballText.length
        // Null content appends nothing, which leaves the second span zero-length.
        ballText.append(message.content ?: "")
        ballText.setSpan(color, start, ballText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        return ballText
    }

    class ChatRoomTextHolder(itemView: View) : NormalMsgViewHolder(itemView) {

        /**
         * The !! throws if the inflated layout lacks the chatText id.
         */
        val textView: TextView = itemView.findViewById(LiveChatIds.chatText
        )!!

    }

    /**
     * The IPluginLink service is looked up on each click, and the link opens with the clicked
     * view's context.
     */
    class OpenLinkListener : LinkTextHelper.LinkClickListener {
        override fun onLinkClick(view: View, linkUrl: String) {
            ServiceLocator.getService(IPluginLink::class.java).openLink(view.context, linkUrl)
        }
    }

    /**
     * After the base implementation runs, the text color is reset to the default chat color,
     * replacing the color set in onBindView.
     */
    override fun hideVipViews(holder: NormalMsgViewHolder) {
        super.hideVipViews(holder)
        (holder as ChatRoomTextHolder).textView.setTextColor(getColorValue(LiveChatColors.defaultChatText))
    }
}

/*
 * Turns a chat room gift message into one colored line of text for both the list row and the
 * floating ball. The constructor parses the message's attachment JSON into a GiftAttachment once.
 * buildText then formats the sender, receiver, count and gift name through a string resource and
 * layers highlight spans over a default color span. onBindView and getBallText both call
 * buildText, so each display rebuilds the spans from the parsed attachment.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatRoomMsgAdapter
import com.netease.android.cloudgame.utils.getColor
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage

class GiftMsgItem(private val message10: ChatRoomMessage) : ChatRoomMsgItem(message10), ChatRoomMsgItem.BallTextItem {

    /**
     * Null when the attachment is missing or fails to parse, in which case buildText returns empty
     * text.
     */
    private var gift: GiftAttachment? = null

    init {
        // Parse errors are swallowed, so a malformed gift message shows as an empty row instead of
        // failing construction.
        try {
            gift = Gson().fromJson(message10.attachStr, GiftAttachment::class.java)
        } catch (_: Exception) {
        }
    }

    /**
     * The truncate flag is not consulted, so the ball shows the same full text as the list row.
     */
    override fun getBallText(truncate: Boolean): CharSequence {
        return buildText()
    }

    override fun getViewType(): Int = ViewType.GIFT.viewType

    /**
     * The cast holds only while the adapter creates a GiftViewHolder for the GIFT view type.
     */
    override fun onBindView(abstractHolder: ChatRoomViewHolder, adapter: ChatRoomMsgAdapter): Unit = (abstractHolder as GiftViewHolder).run {
        textView.text = buildText()
    }

    fun buildText(): CharSequence {
        val gift = gift ?: return SpannableStringBuilder()
        val text = CGApp.getApplication().getString(
            LiveChatStrings.gift_message,
            gift.senderName,
            gift.receiverName,
            gift.num,
            gift.giftName
        )
        val spannableString = SpannableStringBuilder(text)
            .apply {
                // The default span is set first, and the highlight spans are applied after it over
                // their sub-ranges.
                setSpan(
                    ForegroundColorSpan(getColor(LiveChatColors.text_normal)),
                    0,
                    this.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                ) // 全部文字使用默认颜色
                // Highlighting from index 0 relies on the formatted string starting with the
                // sender name.
                if (gift.senderName != null) {
                    setSpan(
                        ForegroundColorSpan(getColor(LiveChatColors.text_highlight)),
                        0,
                        gift.senderName!!.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    ) // 高亮开头的发送者名称
                }
                if (gift.receiverName != null && gift.giftName != null) {
                    // indexOf takes the first occurrence of the receiver name anywhere in the
                    // text.
                    val idx2 = text.indexOf(gift.receiverName!!)
                    setSpan(
                        ForegroundColorSpan(getColor(LiveChatColors.text_highlight)),
                        idx2,
                        idx2 + gift.receiverName!!.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    ) // 高亮接收者名称
                    // The gift name is taken to be the tail of the text. For a text of length 20
                    // and a gift name "Rose" (4), the span covers 16 to 20.
                    val idx3 = text.length - gift.giftName!!.length
                    val idx4 = text.length
                    setSpan(
                        ForegroundColorSpan(getColor(LiveChatColors.text_highlight)),
                        idx3,
                        idx4,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    ) // 高亮结尾的礼物名称
                }
            }
        return spannableString
    }

    class GiftViewHolder(view: View) : ChatRoomViewHolder(view) {
        /**
         * Throws a NullPointerException at construction if the layout has no gift_text view.
         */
        val textView: TextView = view.findViewById(LiveChatIds.gift_text)!!
    }

}

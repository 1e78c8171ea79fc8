/*
 * Formats chat text in a TextView: setExpandableText cuts long content to a fixed-length prefix
 * followed by an ellipsis and a colored label, and setTopicTags turns each listed topic, wrapped
 * in '#' marks, into a highlighted clickable span. Both public functions only delegate to private
 * helpers, and all topic spans share one listener that opens the topic page through the router.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.utils.getColor2
import logging.Logger
import router.Router
import span.ClickSpanUtil

/**
 * Built once and shared by every topic span; it passes the clicked text, marks included, to
 * openTopic.
 */
private val topicClickListener =
    ClickSpanUtil.LinkClickListener { view: View, link: String -> openTopic(view, link) }

fun setExpandableText(chatText: TextView, content: String) {
    truncateText(chatText, content)
}

fun setTopicTags(contentList: List<String>?, chatText: TextView) {
    highlightTopics(contentList, chatText)
}

private fun openTopic(view: View, link: String) {
    // A link such as "##" has nothing between its marks and is ignored, while "#abc#" opens the
    // topic "abc".
    if (link.length > 2) {
        // The link text is wrapped in '#' marks; strip them to get the topic.
        Router.getInstance().build("/broadcast/BroadcastTopicActivity")
            .withString("TOPIC_CONTENT", link.substring(1, link.length - 1))
            .withString("LOG_SOURCE", "share")
            .navigation(view.context)
    }
}

private fun truncateText(chatText: TextView, originText: String) {
    val textSuffixDisplay = 70
    val textSuffix = "全文"
    val suffix = "..."
    // Text of exactly 70 characters stays whole; a 100-character text becomes its first 70
    // characters, then "...", then the label, which is colored over indices 73 to 75.
    if (originText.length > textSuffixDisplay) {
        val ss = SpannableStringBuilder(originText.substring(0, textSuffixDisplay))
            .append(suffix)
        val start = ss.length
        ss.append(textSuffix)
        ss.setSpan(
            ForegroundColorSpan(getColor2(LiveChatColors.highlightColor)),
            start,
            ss.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        chatText.text = ss
    } else {
        chatText.text = originText
    }
}

private fun highlightTopics(contentList: List<String>?, chatText: TextView) {
    // An exception from any topic is logged, not thrown, and ends the loop over the remaining
    // topics.
    try {
        if (contentList != null) {
            for (content in contentList) {
                ClickSpanUtil.setClickSpan(
                    chatText, "#${content}#", false,
                    getColor2(LiveChatColors.highlightColor), topicClickListener
                )
            }
        }
    } catch (e: Exception) {
        Logger.error(e)
    }
}

/*
 * Keeps a record of recent @-mention messages in a team conversation's extension map and colors
 * the mentioned ranges of a message's text. addAtInfo and clearAtInfo write the record into the
 * RecentContact and persist it through the livechat service, and hasAtInfo and getAtInfoList read
 * it back. Every method except clearAtInfo ignores non-Team sessions and returns false, null or
 * nothing for them.
 */
package com.netease.android.cloudgame.plugin.livechat

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import app.contract.UserInfoService
import app.res2.ServiceLocator
import songlist.TipMessage
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.plugin.livechat.model.ChatMessage
import com.netease.android.cloudgame.plugin.livechat.model.Conversation
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.toListOrCopy
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact

/**
 * @会话高亮工具
 */
object AtMentionHelper {

    /**
     * 更新会话的 @信息列表（保留最近 3 条）
     */
    fun addAtInfo(contact: RecentContact, messages: List<IMMessage>?) {
        messages ?: return
        if (messages.isEmpty() || contact.sessionType != SessionTypeEnum.Team) return
        // A contact without an extension gets a new map, which the assignment below attaches.
        val extension = contact.extension ?: HashMap()
        // A stored value that is not a list is replaced by a fresh list, and its old
        // content is lost.
        val list = (extension[Conversation.Ext.KEY_AT_INFO_LIST.alias] as? List<Any?>)?.toMutableList()
            ?: mutableListOf<Any?>()
        // Each message is stored as a plain map of its uuid and time, after the entries already
        // kept.
        list.addAll(messages.map { notifyMessage -> mapOf("uuid" to notifyMessage.uuid, "time" to notifyMessage.time) })
        // Two stored entries plus two new ones make four, and takeLast keeps the last three, which
        // drops the oldest stored entry. A batch of five new messages keeps only its own last
        // three.
        extension[Conversation.Ext.KEY_AT_INFO_LIST.alias] = list.takeLast(3)
        contact.extension = extension
        ServiceLocator.getService("livechat", ILiveChatService::class.java).updateConversation(contact)
    }

    /**
     * 清除会话的 @信息列表
     */
    fun clearAtInfo(contact: RecentContact?) {
        // Unlike the other methods, this one makes no session-type check. It returns early only
        // for a null contact or a null extension.
        val extension = contact?.extension ?: return
        // The key is set to null rather than removed. hasAtInfo then casts null and reports no
        // mentions.
        extension[Conversation.Ext.KEY_AT_INFO_LIST.alias] = null
        contact.extension = extension
        ServiceLocator.getService("livechat", ILiveChatService::class.java).updateConversation(contact)
    }
    
    /**
     * 判断会话的 @信息列表是否有效（未被清除且至少有一条记录）
     */
    fun hasAtInfo(contact: RecentContact?): Boolean {
        if (contact?.sessionType != SessionTypeEnum.Team) {
            return false
        }
        val extension = contact.extension ?: return false
        val list = extension[Conversation.Ext.KEY_AT_INFO_LIST.alias] as? MutableList<*>
        return !list.isNullOrEmpty()
    }
    
    /**
     * 获取会话的 @信息列表
     */
    fun getAtInfoList(contact: RecentContact?): List<TipMessage>? {
        if (contact?.sessionType != SessionTypeEnum.Team) {
            return null
        }
        val extension = contact.extension ?: return null
        // A missing or non-list value gives null rather than an empty list.
        val list = extension[Conversation.Ext.KEY_AT_INFO_LIST.alias] as? MutableList<Map<String, Any?>>?
        return list?.map { TipMessage.fromMap(it) }?.toListOrCopy()
    }
    
    /**
     * 消息是否强推给了自己，强推列表为空则表示全员
     */
    fun isForcePushedToSelf(imMessage: IMMessage?): Boolean {
        if (imMessage?.sessionType != SessionTypeEnum.Team) {
            return false
        }
        val memberPushOption = imMessage.memberPushOption ?: return false
        if (!memberPushOption.isForcePush) {
            return false
        }
        val forcePushList = memberPushOption.forcePushList
        // A null or empty force-push list counts as every member. Otherwise the list must contain
        // the account string loaded from UserInfoService under YUNXIN_IM_ACCOUNT.
        return forcePushList.isNullOrEmpty() || forcePushList.contains(ServiceLocator.get(UserInfoService::class.java).loadAccountString(AccountKey.YUNXIN_IM_ACCOUNT, ""))
    }

    /**
     * 高亮 @的 Item
     */
    fun highlightAtMentions(textView: TextView, imMessage: IMMessage?, colorResId: Int = getColor2(LiveChatColors.KEY_AT_COLOR)) {
        if (imMessage?.sessionType != SessionTypeEnum.Team) {
            return
        }
        val extension = imMessage.remoteExtension
        if (extension != null) {
            val startIndexes = extension[ChatMessage.Ext.AT_START_LIST.alias] as? List<*>
            val endIndexes = extension[ChatMessage.Ext.AT_END_LIST.alias] as? List<*>
            // Start and end lists hold parallel offsets. If either list is missing or empty, or
            // their sizes differ, the text is left unchanged.
            if (!startIndexes.isNullOrEmpty() && !endIndexes.isNullOrEmpty() && startIndexes.size == endIndexes.size) {
                val spannable = SpannableString.valueOf(textView.text)
                startIndexes.forEachIndexed { index, any ->
                    val start = (any as Number).toInt()
                    val end = (endIndexes[index] as Number).toInt()
                    // For a 10-character text, the pair (2, 6) colors characters 2 to 5. The pair
                    // (8, 12) is out of range and is skipped without stopping the loop.
                    if (start in 0..spannable.length &&
                        end in 0..spannable.length && end >= start
                    ) {
                        spannable.setSpan(
                            ForegroundColorSpan(colorResId),
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                // The spannable is set back on the view so the spans show, since valueOf may
                // return a copy of the view's text.
                textView.text = spannable
            }
        }
    }
}

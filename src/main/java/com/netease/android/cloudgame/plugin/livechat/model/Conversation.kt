/*
 * Wraps an IM recent-contact record as a snapshot for the conversation list. Fields are copied at
 * construction with nulls turned into empty strings, and the last message is looked up
 * synchronously by its uuid through the message service. getDisplayContent picks the preview text,
 * while equality and hashing go by contact id alone.
 */
package com.netease.android.cloudgame.plugin.livechat.model

import com.netease.android.cloudgame.plugin.livechat.attachment.CustomAttachment
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import songlist.getDisplayText
import songlist.hasDisplayText

class Conversation(val recentContact: RecentContact) {
    /**
     * Each constant carries a separate alias string, which for two of the three is shorter than
     * the constant's name.
     */
    enum class Ext(val alias: String) {
        KEY_LAST_READ_MSG_ID("KEY_LAST_READ_MSG_ID"),
        KEY_LAST_CLEAR_TIME("k_l_c_t"),
        KEY_AT_INFO_LIST("k_a_i_l")
        ;
    }

    val contactId = nullToEmpty(recentContact.contactId)

    val sessionType: SessionTypeEnum

    val fromAccount = nullToEmpty(recentContact.fromAccount)

    init {
        // 最近联系人的昵称，取值后不保存
        nullToEmpty(recentContact.fromNick)
    }

    val recentMessageId = nullToEmpty(recentContact.recentMessageId)
    /**
     * Blocking query run during construction. A null or empty result leaves lastMessage null.
     */
    val lastMessage =
        NIMClient.getService(MsgService::class.java).queryMessageListByUuidBlock(listOf(recentMessageId))?.firstOrNull()

    val msgType = recentContact.msgType

    /**
     * 最近联系人的内容
     */
    private val content = nullToEmpty(recentContact.content)

    /**
     * 未读消息数量
     */
    val unreadCount = recentContact.unreadCount

    /**
     * 消息的时间
     */
    val time = recentContact.time
    /**
     * 消息附件
     */
    private val attachment: MsgAttachment? = recentContact.attachment

    init {
        // A null session type becomes SessionTypeEnum.None, so sessionType is never null.
        sessionType = recentContact.sessionType ?: SessionTypeEnum.None
    }

    fun getDisplayContent(): String {

        // Preview order: custom messages use the attachment's digest, or empty if it is not a
        // CustomAttachment. Otherwise the looked-up message's display text is used if it has one,
        // and failing that the contact's stored content.
        return nullToEmpty(if (msgType == MsgTypeEnum.custom) (attachment as? CustomAttachment)?.toMessageDigest()
        else if (lastMessage?.hasDisplayText() == true)
            lastMessage?.getDisplayText()
        else
            content)
    }

    /**
     * Compares contact ids with equalsNonEmpty. hashCode uses the same id, so sets and maps treat
     * such conversations as one.
     */
    override fun equals(other: Any?): Boolean =
        contactId.equalsNonEmpty((other as Conversation).contactId)

    override fun hashCode(): Int = contactId.hashCode()


}

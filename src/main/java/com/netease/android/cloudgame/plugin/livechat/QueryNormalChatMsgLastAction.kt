/*
 * Queries the latest messages of a conversation, bounded by the clear time stored in its recent
 * contact. It reads that time from the contact's extension, builds an empty anchor message for the
 * contact, and asks the service for older messages, either locally or from the server.
 */
package com.netease.android.cloudgame.plugin.livechat

import com.netease.android.cloudgame.plugin.livechat.model.Conversation
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum

class QueryNormalChatMsgLastAction(private val contactId: String, private val sessionTypeEnum: SessionTypeEnum, private val service: LiveChatService,
                              private val limit: Int, private val fromServer: Boolean, private val listeners: Array<out ILiveChatService.ChatRoomHistoryListener?>) : Function0<Unit> {
    override fun invoke() {
        val extension =
            NIMClient.getService(MsgService::class.java).queryRecentContact(
                contactId,
                sessionTypeEnum
            )?.extension
        // A missing contact, a missing key, or a stored value that is not a Long all fall back to
        // 0.
        val lastClearTime =
            (extension?.get(Conversation.Ext.KEY_LAST_CLEAR_TIME.alias) as? Long) ?: 0L
        val anchor: IMMessage = MessageBuilder.createEmptyMessage(
            contactId,
            sessionTypeEnum,
            0
        )
        // The direction is always QUERY_OLD here, which matches the direction that
        // QueryNormalChatMsgLastErrCallback reports on failure.
        service.queryNormalChatMsgHistory(
            anchor,
            limit,
            lastClearTime,
            QueryDirectionEnum.QUERY_OLD,
            fromServer,
            *listeners
        )
    }
}

/*
 * Failure counterpart of the last-messages query: each non-null listener receives an empty list
 * for contactId in the QUERY_OLD direction.
 */
package com.netease.android.cloudgame.plugin.livechat

import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum

class QueryNormalChatMsgLastErrCallback(private val listeners: Array<out ILiveChatService.ChatRoomHistoryListener?>
                              , private val contactId: String) : Function0<Unit> {
    override fun invoke() {
        for (l in listeners) {
            l?.onMessagesLoaded(contactId, QueryDirectionEnum.QUERY_OLD, listOf())
        }
    }
}

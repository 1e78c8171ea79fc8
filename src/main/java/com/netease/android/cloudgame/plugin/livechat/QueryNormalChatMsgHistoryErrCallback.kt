/*
 * On a failed history query, tells each non-null listener that loading finished with an empty
 * list, keyed by the anchor's session id and the original query direction.
 */
package com.netease.android.cloudgame.plugin.livechat

import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum

class QueryNormalChatMsgHistoryErrCallback(private val listeners: Array<out ILiveChatService.ChatRoomHistoryListener?>, private val anchorMsg: IMMessage,
                                 private val queryDirection: QueryDirectionEnum) : Function0<Unit> {
    override fun invoke() {
        for (l in listeners) {
            l?.onMessagesLoaded(anchorMsg.sessionId, queryDirection, listOf())
        }
    }
}

/*
 * Picks the time bound for a history query and sends it to either the server path or the local
 * path of LiveChatService.
 */
package com.netease.android.cloudgame.plugin.livechat

import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum

class QueryNormalChatMsgHistoryAction(private val toTime: Long, private val queryDirection: QueryDirectionEnum, private val fromServer: Boolean
                                 , private val service: LiveChatService, private val anchorMsg: IMMessage, private val limit: Int
                                 , private val listeners: Array<out ILiveChatService.ChatRoomHistoryListener?>
) : Function0<Unit> {
    override fun invoke() {
        // A positive toTime is used as it is. Otherwise QUERY_NEW starts from Long.MAX_VALUE and
        // QUERY_OLD starts from 0, so toTime 0 with QUERY_OLD gives 0.
        val startTime =
            if (toTime > 0) toTime else if (queryDirection == QueryDirectionEnum.QUERY_NEW) Long.MAX_VALUE else 0L
        // When fromServer is true, the companion queryNormalChatMsgFromServerFor is used, and it
        // takes the service explicitly. Otherwise the instance's local query runs. Both receive
        // the same remaining arguments.
        if (fromServer) {
            LiveChatService.queryNormalChatMsgFromServerFor(
                service,
                anchorMsg,
                limit,
                startTime,
                queryDirection,
                *listeners
            )
        } else {
            service.queryNormalChatMsgFromLocal(
                anchorMsg,
                limit,
                startTime,
                queryDirection,
                *listeners
            )
        }
    }
}

/*
 * Starts a server pull of message history relative to anchorMsg, bounded by toTime and limit in
 * the given direction, through the NIM MsgService. The reply goes to a
 * QueryNormalChatMsgFromServer1Callback that carries the service, anchor, direction and listeners,
 * so this action only issues the request. If pullMessageHistoryExType returns null, no callback is
 * attached and the listeners are never called.
 */
package com.netease.android.cloudgame.plugin.livechat

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum

class QueryNormalChatMsgFromServerAction(private val anchorMsg: IMMessage, private val toTime: Long, private val limit: Int
    , private val queryDirectionEnum: QueryDirectionEnum, private val service: LiveChatService, private val listeners: Array<out ILiveChatService.ChatRoomHistoryListener?>) : Function0<Unit> {

    override fun invoke() {
        NIMClient.getService(
            MsgService::class.java
        ).pullMessageHistoryExType(
            anchorMsg,
            toTime,
            limit,
            queryDirectionEnum,
            null,
            true,
            false
        )
            ?.setCallback(
                QueryNormalChatMsgFromServer1Callback(
                    service,
                    anchorMsg,
                    queryDirectionEnum,
                    listeners
                )
            )
    }
}

package com.netease.android.cloudgame.plugin.livechat

import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import logging.Logger

/**
 * Hands the remote history page to every non-null listener; a failed pull hands on an empty page,
 * so the listeners still finish loading.
 */
class QueryNormalChatMsgFromServer1Callback(
    private val service: LiveChatService, private val anchorMsg: IMMessage,
    private val queryDirectionEnum: QueryDirectionEnum,
    private val listeners: Array<ILiveChatService.ChatRoomHistoryListener?>
) : RequestCallback<List<IMMessage>> {
    override fun onSuccess(result: List<IMMessage>?) {
        deliver(result ?: listOf())
    }

    override fun onFailed(code: Int) {
        Logger.w("QueryNormalChatMsgFromServer", "pull history of ${anchorMsg.sessionId} failed, code:$code")
        deliver(listOf())
    }

    override fun onException(exception: Throwable?) {
        Logger.error("QueryNormalChatMsgFromServer", exception)
        deliver(listOf())
    }

    private fun deliver(msgs: List<IMMessage>) {
        for (l in listeners) {
            l?.onMessagesLoaded(anchorMsg.sessionId, queryDirectionEnum, msgs)
        }
    }
}

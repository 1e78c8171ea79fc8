/*
 * Called with no arguments, it reports an empty page for the anchor's session and the stored
 * direction to the listeners.
 */
package com.netease.android.cloudgame.plugin.livechat

import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum

/**
 * Empty-result fallback that still completes the query for every non-null listener.
 */
class QueryNormalChatMsgFromServerErrCallback(private val listeners: Array<out ILiveChatService.ChatRoomHistoryListener?>, private val anchorMsg: IMMessage
                                    , private val queryDirectionEnum: QueryDirectionEnum) : Function0<Unit> {
    /**
     * Listeners are called in array order, and an empty array makes this do nothing.
     */
    override fun invoke() {
        for (l in listeners) {
            l?.onMessagesLoaded(anchorMsg.sessionId, queryDirectionEnum, listOf())
        }
    }
}

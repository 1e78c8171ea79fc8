/*
 * Reports a failed conversation query to the optional callback as the fail code with no data.
 */
package com.netease.android.cloudgame.plugin.livechat

class QueryRecentConversationErrCallback(private val callback: ILiveChatService.ResultCallback?) : Function0<Unit> {
    override fun invoke() {
        callback?.onResult(ILiveChatService.ConversationResult.failCode(), null)
    }
}

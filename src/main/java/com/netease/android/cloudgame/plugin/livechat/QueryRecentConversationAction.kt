/*
 * Looks up one recent contact by id and session type off the calling thread. The result, which may
 * be null, goes to a RecentContactCallback built around the caller's callback.
 */
package com.netease.android.cloudgame.plugin.livechat

import app.threadpool.ThreadPool
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import java.util.concurrent.Callable

/**
 * The callback may be null; it is passed on unchanged.
 */
class QueryRecentConversationAction(private val contactId: String, private val sessionType: SessionTypeEnum, private val callback: ILiveChatService.ResultCallback?) : Function0<Unit> {
    override fun invoke() {
        // The lookup runs on the IO pool. A contact that is not found reaches the caller as the
        // fail code.
        ThreadPool.instance.submitIo(
            Callable {
                queryRecentContact2(
                    contactId,
                    sessionType
                )
            },
            RecentContactCallback(callback)
        )

    }
    /**
     * The nullable result goes to RecentContactCallback with no check here.
     */
    private fun queryRecentContact2(sessionId: String, sessionType: SessionTypeEnum): RecentContact? {
        return NIMClient.getService(MsgService::class.java).queryRecentContact(sessionId, sessionType)
    }

}

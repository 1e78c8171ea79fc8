/*
 * Converts a recent-contact lookup, delivered through a main-thread callback, into a conversation
 * result.
 */
package com.netease.android.cloudgame.plugin.livechat

import com.netease.nimlib.sdk.msg.model.RecentContact
import app.threadpool.ThreadPool

class RecentContactCallback(private val callback: ILiveChatService.ResultCallback?) : ThreadPool.MainThreadCallback<RecentContact?> {

    override fun onResult(result: RecentContact?) {
        if (result != null) {
            // A found contact is reported with the success code and a new map that holds it under
            // contactKey. A null result gives the fail code and null data. A null callback drops
            // both.
            callback?.onResult(ILiveChatService.ConversationResult.successCode(),
                HashMap<String, Any?>().apply {
                    this[ILiveChatService.ConversationResult.contactKey()] = result
                })
        } else {
            callback?.onResult(ILiveChatService.ConversationResult.failCode(), null)
        }
    }
}

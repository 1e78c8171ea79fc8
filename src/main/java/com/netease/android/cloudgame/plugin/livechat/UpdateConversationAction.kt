/*
 * Persists a changed RecentContact by running MsgService.updateRecent on the network thread pool.
 * invoke returns at once without waiting for the update and reports no result.
 */
package com.netease.android.cloudgame.plugin.livechat

import app.threadpool.ThreadPool
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.RecentContact

class UpdateConversationAction(private val recentContact: RecentContact) : Function0<Unit> {
    override fun invoke() {
        ThreadPool.instance.executeNetwork(Runnable { updateRecentContact(recentContact) }, null)

    }
    private fun updateRecentContact(contact: RecentContact) {
        NIMClient.getService(MsgService::class.java).updateRecent(contact)

    }
}

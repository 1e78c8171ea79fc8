package com.netease.android.cloudgame.plugin.livechat

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact

/**
 * Hands the SDK's conversation-list events to the registered ConversationListeners: a changed list,
 * the conversation of each received message, and a deleted conversation. Listeners are called on a
 * copy of the set, so one may remove itself from its callback.
 */
class ConversationObserver {
    private val listeners = LinkedHashSet<ILiveChatService.ConversationListener>()

    private val receiveObserver = Observer<List<IMMessage>> { messages ->
        val msgService = NIMClient.getService(MsgService::class.java)
        messages?.map { it.sessionId to it.sessionType }?.distinct()?.forEach { (sessionId, type) ->
            msgService.queryRecentContact(sessionId, type)?.let { contact ->
                snapshot().forEach { it.onRecentContactChanged(contact) }
            }
        }
    }

    private val recentObserver = Observer<List<RecentContact>> { contacts ->
        if (contacts != null) {
            snapshot().forEach { it.onConversationChanged(contacts) }
        }
    }

    private val deletedObserver = Observer<RecentContact> { contact ->
        snapshot().forEach { it.onConversationDeleted(contact) }
    }

    fun getReceiveObserver(): Observer<List<IMMessage>> = receiveObserver

    fun getRecentObserver(): Observer<List<RecentContact>> = recentObserver

    fun getDeletedObserver(): Observer<RecentContact> = deletedObserver

    fun addListener(listener: ILiveChatService.ConversationListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    fun removeListener(listener: ILiveChatService.ConversationListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    private fun snapshot() = synchronized(listeners) { listeners.toList() }
}

/*
 * Keeps listeners per room id in two maps, one for new messages and one for status updates.
 * onEvent and msgStatusObserver both send a message to the set under its session id. Each map is
 * locked on itself while it changes. Delivery walks a copy taken under the lock, so callbacks run
 * outside the lock and may add or remove listeners. removeAllListeners drops both sets of a room.
 */
package com.netease.android.cloudgame.plugin.livechat

import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage

/**
 * Hands chat-room messages to the listeners registered for their room: new messages to the
 * ChatRoomMessageListeners (with the sender account), status changes to the ChatMsgListeners.
 */
class ChatRoomMsgObserver : Observer<List<ChatRoomMessage>> {
    /**
     * LinkedHashSet keeps registration order for delivery, and a second add of the same listener
     * is ignored.
     */
    private val msgListeners = HashMap<String, LinkedHashSet<ILiveChatService.ChatRoomMessageListener>>()
    private val updateListeners = HashMap<String, LinkedHashSet<ILiveChatService.ChatMsgListener>>()

    private val msgStatusObserver = Observer<ChatRoomMessage> { message ->
        if (message != null) {
            // A null status event is dropped; otherwise the room's update listeners get it in
            // registration order.
            snapshot(updateListeners, message.sessionId).forEach { it.onMessageUpdated(message.sessionId, message) }
        }
    }

    override fun onEvent(messages: List<ChatRoomMessage>?) {
        messages?.forEach { message ->
            snapshot(msgListeners, message.sessionId).forEach {
                it.onReceiveMessage(message.sessionId, message.fromAccount, message)
            }
        }
    }

    fun getMsgStatusObserver(): Observer<ChatRoomMessage> = msgStatusObserver

    fun addChatRoomMsgListener(roomId: String, listener: ILiveChatService.ChatRoomMessageListener) {
        synchronized(msgListeners) { msgListeners.getOrPut(roomId) { LinkedHashSet() }.add(listener) }
    }

    fun removeChatRoomMsgListener(roomId: String, listener: ILiveChatService.ChatRoomMessageListener) {
        // Removing the last listener leaves an empty set under the room id; only
        // removeAllListeners drops the key.
        synchronized(msgListeners) { msgListeners[roomId]?.remove(listener) }
    }

    fun addChatRoomMsgUpdateListener(roomId: String, listener: ILiveChatService.ChatMsgListener) {
        synchronized(updateListeners) { updateListeners.getOrPut(roomId) { LinkedHashSet() }.add(listener) }
    }

    fun removeChatRoomMsgUpdateListener(roomId: String, listener: ILiveChatService.ChatMsgListener) {
        synchronized(updateListeners) { updateListeners[roomId]?.remove(listener) }
    }

    fun removeAllListeners(roomId: String) {
        synchronized(msgListeners) { msgListeners.remove(roomId) }
        synchronized(updateListeners) { updateListeners.remove(roomId) }
    }

    /**
     * A null room id finds no entry in the HashMap and gives an empty list, so such a message
     * reaches no one.
     */
    private fun <T> snapshot(map: HashMap<String, LinkedHashSet<T>>, roomId: String?): List<T> =
        synchronized(map) { map[roomId]?.toList() ?: emptyList() }
}

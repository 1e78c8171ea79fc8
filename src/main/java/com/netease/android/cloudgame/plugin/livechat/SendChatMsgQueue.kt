/*
 * Queues outgoing peer-to-peer messages per userId and sends them once that contact's yunxinId is
 * available. enqueueAppCustom appends a message and immediately calls sendChatMsg. That call
 * either flushes the queue through sendQueuedMessages or asks ContactApi to look the contact up. A
 * later contact_update event for a queued user runs sendChatMsg again on CGApp.getHandler().
 */
package com.netease.android.cloudgame.plugin.livechat

import app.contract.ContactApi
import app.login2.SessionToken
import app.res2.ServiceLocator
import logging.Logger
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.export.data.CustomMsgData
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import java.io.File
import java.util.HashMap
import java.util.LinkedList

/**
 * Holds outgoing messages per userId until that contact's yunxinId is known, then sends them in
 * order. The map is not synchronized, and contact updates are handed to CGApp.getHandler() before
 * sending.
 */
class SendChatMsgQueue {
    private val TAG = "SendChatMsgQueue"
    /**
     * Each user's queue is kept in insertion order. sendQueuedMessages clears a list but keeps its
     * key, so later contact_update events for that user still start a send, which may find nothing
     * to send.
     */
    private val contentQueues = HashMap<String, LinkedList<QueuedMsg>>()

    /**
     * These hold message payloads; the msgType in QueuedMsg decides which subclass
     * sendQueuedMessages casts each entry to.
     */
    private abstract class MsgContent()

    private inner class TextContent : MsgContent() {
        var text: String? = null
    }

    private inner class ImageContent : MsgContent() {
        var file: File? = null
    }

    private inner class CustomContent : MsgContent() {
        var customData: CustomMsgData? = null
    }

    private inner class QueuedMsg(val msgType: MsgTypeEnum, val content: MsgContent)

    /**
     * Creating the list only when it is absent keeps earlier messages ahead of this one, and a
     * send is attempted right away.
     */
    fun enqueueAppCustom(userId: String, data: CustomMsgData) {
        if (!contentQueues.containsKey(userId)) {
            contentQueues[userId] = LinkedList()
        }
        contentQueues[userId]?.let {
            val customMsg = QueuedMsg(MsgTypeEnum.appCustom, CustomContent().apply {
                customData = data
            })
            it.add(customMsg)
        }
        sendChatMsg(userId)
    }

    fun clearQueues() {
        contentQueues.clear()
    }

    /**
     * The first lookup passes false and the fallback passes true; the second lookup's result is
     * not used here.
     */
    private fun sendChatMsg(userId: String) {
        var isSending = false
        val contact = ServiceLocator.getService("account", ContactApi::class.java).findContactByUserId(userId, false)
        if (contact != null) {
            Logger.i(TAG, "do send chat msg to ${contact.yunxinId}")
            if (!contact.yunxinId.isNullOrEmpty()) {
                sendQueuedMessages(userId, contact.yunxinId!!)
                isSending = true
            }
            // A found contact with an empty yunxinId sends nothing and is looked up below, like a
            // missing one.
        }
        if (!isSending) {
            // Contact not available yet; its update event triggers the send
            ServiceLocator.getService("account", ContactApi::class.java).findContactByUserId(userId, true)
        }
    }

    /**
     * Sends messages in queue order. An entry whose content does not match its msgType, or whose
     * payload is null, is skipped, and sends go through liveChatService only when it is non-null.
     * The list is cleared afterwards either way.
     */
    private fun sendQueuedMessages(userId: String, yunxinId: String) {
        if (!contentQueues.containsKey(userId)) {
            return
        }
        contentQueues[userId]?.let {
            for (queuedMsg in it) {
                when (queuedMsg.msgType) {
                    MsgTypeEnum.text -> {
                        val text = queuedMsg.content as? TextContent ?: continue
                        PluginLiveChat.getInstance().liveChatService?.sendP2PText(yunxinId, nullToEmpty(text.text))
                    }
                    MsgTypeEnum.image -> {
                        val image = queuedMsg.content as? ImageContent ?: continue
                        val file = image.file ?: continue
                        PluginLiveChat.getInstance().liveChatService?.sendP2PImage(yunxinId, file)
                    }
                    MsgTypeEnum.appCustom -> {
                        val appCustom = queuedMsg.content as? CustomContent ?: continue
                        val customData = appCustom.customData ?: continue
                        PluginLiveChat.getInstance().liveChatService?.sendP2PCustomMessage(yunxinId, customData)
                    }
                    else -> continue
                }
            }
        }
        contentQueues[userId]?.clear()
    }

    @Subscribe("contact_update")
    fun on(event: SessionToken) {
        // The event token is treated as a userId. Only users that have a queue key get a retry,
        // and that retry is posted to CGApp.getHandler().
        Logger.i(TAG, "contact ${event.token} update")
        if (contentQueues.containsKey(event.token)) {
            CGApp.getHandler().post { onContactUpdateAsync(event) }
        }
    }

    private fun onContactUpdateAsync(event: SessionToken) {
        sendChatMsg(event.token)
    }
}

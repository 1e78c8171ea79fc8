package com.netease.android.cloudgame.plugin.livechat

import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat.ChatCallback
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.TeamMember
import app.threadpool.ThreadPool
import app.toast.ToastUtils
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.plugin.livechat.dialog.GroupListActionDialog
import com.netease.android.cloudgame.plugin.livechat.model.ChatMessage
import com.netease.android.cloudgame.plugin.livechat.model.Conversation
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.MemberPushOption
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import contact.ContactItem
import java.io.File
import logging.Logger

/*
 * The conversation actions LiveChatService hands to the IM login. A ChatCallback one runs its SDK
 * call when the login answers with the success code; a function one runs once the login is in.
 */

internal fun markMessagesReadAction(sessionId: String, type: SessionTypeEnum) = object : ChatCallback {
    override fun onResult(code: Int, result: Map<String, *>?) {
        if (code == ILiveChatService.ConversationResult.successCode()) {
            NIMClient.getService(MsgService::class.java).clearUnreadCount(sessionId, type)
        }
    }
}

internal fun markCurrentConversationAction(sessionId: String, type: SessionTypeEnum): () -> Unit = {
    NIMClient.getService(MsgService::class.java).setChattingAccount(sessionId, type)
}

/** No session on screen: every incoming message counts as unread again. */
internal val markCurrentConversationReset: () -> Unit = {
    NIMClient.getService(MsgService::class.java).setChattingAccount(null, SessionTypeEnum.None)
}

internal val markConversationAllReadAction: () -> Unit = {
    NIMClient.getService(MsgService::class.java).clearAllUnreadCount()
}

/** Clears the session's messages, then its unread count, so the conversation row shows it empty. */
internal fun clearConversationAction(sessionId: String, type: SessionTypeEnum, service: ILiveChatService): () -> Unit = {
    NIMClient.getService(MsgService::class.java).clearChattingHistory(sessionId, type)
    service.markMessagesRead(sessionId, type)
}

internal fun deleteConversationAction(sessionId: String, type: SessionTypeEnum): () -> Unit = {
    NIMClient.getService(MsgService::class.java).deleteRecentContact(sessionId, type)
}

/**
 * Answers with at most [limit] conversations (Conversation models), newest first, under ConversationResult.dataKey(); a
 * failed login or query answers the fail code with no data.
 */
internal fun queryRecentConversationsAction(
    limit: Int,
    callback: ILiveChatService.ResultCallback?,
    service: ILiveChatService
) = object : ChatCallback {
    override fun onResult(code: Int, result: Map<String, *>?) {
        if (code != ILiveChatService.ConversationResult.successCode()) {
            callback?.onResult(ILiveChatService.ConversationResult.failCode(), null)
            return
        }
        NIMClient.getService(MsgService::class.java).queryRecentContacts()
            .setCallback(object : RequestCallback<List<RecentContact>> {
                override fun onSuccess(contacts: List<RecentContact>?) {
                    callback?.onResult(
                        ILiveChatService.ConversationResult.successCode(),
                        mapOf(ILiveChatService.ConversationResult.dataKey() to (contacts ?: emptyList()).take(limit).map { Conversation(it) })
                    )
                }

                override fun onFailed(code: Int) {
                    callback?.onResult(ILiveChatService.ConversationResult.failCode(), null)
                }

                override fun onException(exception: Throwable?) {
                    callback?.onResult(ILiveChatService.ConversationResult.failCode(), null)
                }
            })
    }
}

/** The team's members; a failed query answers an empty list, as the failed login does. */
internal fun queryGroupMemberListAction(
    teamId: String,
    service: ILiveChatService,
    callback: ThreadPool.MainThreadCallback<List<TeamMember>>
): () -> Unit = {
    NIMClient.getService(TeamService::class.java).queryMemberList(teamId)
        .setCallback(object : RequestCallback<List<TeamMember>> {
            override fun onSuccess(members: List<TeamMember>?) {
                callback.onResult(members ?: emptyList())
            }

            override fun onFailed(code: Int) {
                callback.onResult(emptyList())
            }

            override fun onException(exception: Throwable?) {
                callback.onResult(emptyList())
            }
        })
}

internal fun queryGroupMemberListCallback(callback: ThreadPool.MainThreadCallback<List<TeamMember>>): () -> Unit = {
    callback.onResult(emptyList())
}

/**
 * A page of the conversation list: those whose last message time is in [startTime, endTime),
 * newest first, at most [limit], under ConversationResult.dataKey(). Callers page back by passing
 * the oldest time they hold as [endTime].
 */
internal fun queryConversationHistoryAction(
    startTime: Long,
    endTime: Long,
    limit: Int,
    service: ILiveChatService,
    callback: ILiveChatService.ResultCallback?
): () -> Unit = {
    NIMClient.getService(MsgService::class.java).queryRecentContacts()
        .setCallback(object : RequestCallback<List<RecentContact>> {
            override fun onSuccess(contacts: List<RecentContact>?) {
                val page = (contacts ?: emptyList()).filter { it.time >= startTime && it.time < endTime }.take(limit)
                callback?.onResult(
                    ILiveChatService.ConversationResult.successCode(),
                    mapOf(ILiveChatService.ConversationResult.dataKey() to page.map { Conversation(it) })
                )
            }

            override fun onFailed(code: Int) {
                callback?.onResult(ILiveChatService.ConversationResult.failCode(), null)
            }

            override fun onException(exception: Throwable?) {
                callback?.onResult(ILiveChatService.ConversationResult.failCode(), null)
            }
        })
}

internal fun queryConversationHistoryCallback(callback: ILiveChatService.ResultCallback?): () -> Unit = {
    callback?.onResult(ILiveChatService.ConversationResult.failCode(), null)
}

/** A chat room's history page for each listener; a failed login or pull gives them an empty page. */
internal fun queryChatRoomHistoryAction(
    chatRoomId: String,
    anchorTime: Long,
    limit: Int,
    direction: QueryDirectionEnum,
    service: LiveChatService,
    listeners: Array<out ILiveChatService.ChatRoomHistoryListener?>
) = object : ChatCallback {
    private fun deliver(messages: List<IMMessage>) {
        listeners.forEach { it?.onMessagesLoaded(chatRoomId, direction, messages) }
    }

    override fun onResult(code: Int, result: Map<String, *>?) {
        if (code != ILiveChatService.ConversationResult.successCode()) {
            deliver(emptyList())
            return
        }
        NIMClient.getService(ChatRoomService::class.java).pullMessageHistoryEx(chatRoomId, anchorTime, limit, direction)
            .setCallback(object : RequestCallback<List<ChatRoomMessage>> {
                override fun onSuccess(messages: List<ChatRoomMessage>?) = deliver(messages ?: emptyList())

                override fun onFailed(code: Int) = deliver(emptyList())

                override fun onException(exception: Throwable?) = deliver(emptyList())
            })
    }
}

/** The session's stored messages around the anchor, oldest first, handed on as the server pull's are. */
internal fun queryNormalChatMsgFromLocalAction(
    anchor: IMMessage,
    toTime: Long,
    direction: QueryDirectionEnum,
    limit: Int,
    service: LiveChatService,
    listeners: Array<out ILiveChatService.ChatRoomHistoryListener?>
): () -> Unit = {
    NIMClient.getService(MsgService::class.java).queryMessageListEx(anchor, direction, limit, true)
        .setCallback(QueryNormalChatMsgFromServer1Callback(service, anchor, direction, listeners))
}

/**
 * Sends a text to a P2P or team session. Mentioned members ([atContacts]) get it pushed to them.
 * Like a custom message, it shows in the open session at once, as a draft, then with its status.
 */
internal fun sendConversationTextAction(
    text: String,
    service: LiveChatService,
    sessionId: String,
    type: SessionTypeEnum,
    atContacts: List<ContactItem<Contact>>
) = object : ChatCallback {
    override fun onResult(code: Int, result: Map<String, *>?) {
        if (code != ILiveChatService.ConversationResult.successCode()) {
            ToastUtils.showIconToast("网络异常，请稍后重试")
            return
        }
        service.getChatRoomManager().setCurrentConversation(sessionId, type)
        val msg = MessageBuilder.createTextMessage(sessionId, type, text)
        val atAccounts = atContacts.mapNotNull { it.contact.yunxinId }
        if (atAccounts.isNotEmpty()) {
            msg.memberPushOption = MemberPushOption().also {
                it.isForcePush = true
                it.forcePushList = atAccounts
            }
        }
        msg.status = MsgStatusEnum.draft
        NIMClient.getService(MsgService::class.java).sendMessage(msg, false)
        service.normalChatMsgObserver.getMsgNotifyObserver().onEvent(listOf(msg))
        service.normalChatMsgObserver.getMsgUpdateObserver().onEvent(msg)
    }
}

/** Marks the room entered on success and answers the caller with the room id; a failure answers the fail code. */
internal fun enterChatRoomCallback(
    future: AbortableFuture<EnterChatRoomResultData>,
    service: LiveChatService,
    roomId: String,
    callback: ILiveChatService.ResultCallback?
) = object : RequestCallback<EnterChatRoomResultData> {
    override fun onSuccess(result: EnterChatRoomResultData?) {
        future.setCallback(null)
        service.enteredChatRoomIds.add(roomId)
        callback?.onResult(
            ILiveChatService.ConversationResult.successCode(),
            mapOf(ILiveChatService.ResultKeys.INSTANCE.chatRoomIdKey to roomId)
        )
    }

    override fun onFailed(code: Int) {
        future.setCallback(null)
        Logger.w("LiveChatService", "enter chatRoom $roomId failed, code:$code")
        callback?.onResult(ILiveChatService.ConversationResult.failCode(), null)
    }

    override fun onException(exception: Throwable?) {
        future.setCallback(null)
        Logger.error("LiveChatService", exception)
        callback?.onResult(ILiveChatService.ResultKeys.INSTANCE.errorCode, null)
    }
}

/** The sender's VIP marks, level and colours travel with a room message; the items read them back. */
private fun chatRoomExtension(isVip: Boolean, ultimateVip: Boolean, userLevel: Int, chatTxtColor: Int, nicknameColor: Int) =
    hashMapOf<String, Any>(
        ChatMessage.Ext.IS_VIP.alias to (if (isVip) 1 else 0),
        ChatMessage.Ext.IS_ULTIMATE_VIP.alias to (if (ultimateVip) 1 else 0),
        ChatMessage.Ext.USER_LEVEL.alias to userLevel,
        ChatMessage.Ext.CHAT_TXT_COLOR.alias to chatTxtColor
    ).apply { if (nicknameColor != 0) put(ChatMessage.Ext.NICKNAME_COLOR.alias, nicknameColor) } // 0: none, the items' default shows

/** Shows the own room message at once, then sends it; its status comes back through the status observer. */
private fun sendChatRoomMessage(service: LiveChatService, msg: ChatRoomMessage) {
    msg.status = MsgStatusEnum.sending
    service.chatRoomMsgObserver.onEvent(listOf(msg))
    NIMClient.getService(ChatRoomService::class.java).sendMessage(msg, false)
}

internal fun sendChatRoomTextAction(
    text: String,
    service: LiveChatService,
    roomId: String,
    isVip: Boolean,
    userLevel: Int,
    chatTxtColor: Int,
    ultimateVip: Boolean,
    nicknameColor: Int
) = object : ChatCallback {
    override fun onResult(code: Int, result: Map<String, *>?) {
        if (code != ILiveChatService.ConversationResult.successCode()) {
            ToastUtils.showIconToast("网络异常，请稍后重试")
            return
        }
        val msg = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, text)
        msg.remoteExtension = chatRoomExtension(isVip, ultimateVip, userLevel, chatTxtColor, nicknameColor)
        sendChatRoomMessage(service, msg)
    }
}

internal fun sendChatRoomImageAction(
    roomId: String,
    imageFile: File,
    service: LiveChatService,
    isVip: Boolean,
    ultimateVip: Boolean,
    userLevel: Int,
    chatTxtColor: Int,
    nicknameColor: Int
) = object : ChatCallback {
    override fun onResult(code: Int, result: Map<String, *>?) {
        if (code != ILiveChatService.ConversationResult.successCode()) {
            ToastUtils.showIconToast("网络异常，请稍后重试")
            return
        }
        val msg = ChatRoomMessageBuilder.createChatRoomImageMessage(roomId, imageFile, imageFile.name)
        msg.remoteExtension = chatRoomExtension(isVip, ultimateVip, userLevel, chatTxtColor, nicknameColor)
        sendChatRoomMessage(service, msg)
    }
}

/** The group picked in the group list goes to the caller. */
internal fun groupListListener(callback: ParamCallback<GroupInfo>) = object : GroupListActionDialog.OnGroupActionListener {
    override fun onSelect(check: Boolean, group: GroupInfo): Boolean {
        callback.call(group)
        return true
    }
}

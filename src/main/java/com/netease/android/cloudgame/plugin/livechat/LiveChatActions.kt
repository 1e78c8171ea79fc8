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
 * Answers with at most [limit] conversations, newest first, under ConversationResult.dataKey(); a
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
                        mapOf(ILiveChatService.ConversationResult.dataKey() to (contacts ?: emptyList()).take(limit))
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
                    mapOf(ILiveChatService.ConversationResult.dataKey() to page)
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

/*
 * Receives custom notifications from the NIM SDK, parses their JSON content into a
 * GroupSysNotification and routes each one by notice type to IO-thread work against the "livechat"
 * service's chat cache. A cancelled notice that carries a uuid marks the matching pending notices
 * as timed out and reports them as updates. Any other valid stage is inserted into the cache,
 * either as a new notice or merged into the latest successful one. The outcome returns through a
 * ThreadPool.MainThreadCallback and is fanned out to registered listeners, whose set is locked on
 * itself for add, remove and dispatch.
 */
package com.netease.android.cloudgame.plugin.livechat

import app.account.model.SessionInfo
import app.threadpool.ThreadPool
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.netease.android.cloudgame.plugin.livechat.data.GroupSysNotification
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.model.CustomNotification
import logging.Logger
import app.res2.ServiceLocator

class GroupNotificationObserver: Observer<CustomNotification> {

    private val TAG = "GroupNotificationObserver"
    /**
     * Being a HashSet, the same listener instance registered twice is held and notified only once.
     */
    private val groupNotificationListeners = HashSet<ILiveChatService.GroupNotificationListener>()

    private fun queryAndMarkRead(service: LiveChatService, notification: GroupSysNotification): List<SessionInfo>? {
        // The pending notices are read before they are marked, so the returned list holds exactly
        // the ones this cancellation affects. The caller has already checked that noticeUuid is
        // non-empty, so the !! is safe here.
        val existing = service.getChatCacheValue()?.getPendingNoticesByUuid(notification.noticeUuid!!)
        service.getChatCacheValue()?.markProcessedByUuid(notification.noticeUuid!!, SessionInfo.Completion.INSTANCE.timeout)
        existing?.forEach { it.mode = SessionInfo.Completion.INSTANCE.timeout }
        return existing
    }

    private fun mergeNotification(notification: GroupSysNotification, service: LiveChatService): Pair<SessionInfo, Boolean> {
        val sessionInfo = notification.toGroupSysNotice()
        var merged = false
        // Merging applies only to playing-stage notices. If the latest cached notice succeeded and
        // has the same non-empty extra, the new notice reuses its timestamp and is reported as an
        // update rather than as new.
        if (sessionInfo.stage == SessionInfo.Stage.INSTANCE.playing) {
            val latest = service.getChatCacheValue()?.getLatestNotice()
            if (latest != null && latest.mode == SessionInfo.Completion.INSTANCE.success && latest.extra.equalsNonEmpty(sessionInfo.extra)) {
                sessionInfo.timestamp = latest.timestamp
                merged = true
            }
        }
        val id = service.getChatCacheValue()?.insertNotice(sessionInfo)
        // An unmerged notice takes the id returned by insertNotice as its timestamp, or 0 when
        // there is no chat cache.
        if (!merged) sessionInfo.timestamp = id ?: 0L
        return sessionInfo to merged
    }

    private fun handleNotification(notification: GroupSysNotification) {
        val service = ServiceLocator.getService("livechat", LiveChatService::class.java) ?: return
        // Cancelled notices need a uuid to find what they cancel. Otherwise, a null notice type is
        // treated as none before the validity check, and notices that fail both tests are dropped.
        if (notification.noticeType == SessionInfo.Stage.INSTANCE.cancelled && !notification.noticeUuid.isNullOrEmpty()) {
            ThreadPool.instance.submitIo({ queryAndMarkRead(service, notification) }, object : ThreadPool.MainThreadCallback<List<SessionInfo>?> {
                override fun onResult(sessionInfoList: List<SessionInfo>?) {
                    if (!sessionInfoList.isNullOrEmpty()) onNotificationUpdate(sessionInfoList)
                }
            })
        } else if (SessionInfo.Stage.INSTANCE.isValid(notification.noticeType ?: SessionInfo.Stage.INSTANCE.none)) {
            ThreadPool.instance.submitIo({ mergeNotification(notification, service) }, object : ThreadPool.MainThreadCallback<Pair<SessionInfo, Boolean>?> {
                override fun onResult(result: Pair<SessionInfo, Boolean>?) {
                    if (result != null) {
                        if (result.second) onNotificationUpdate(listOf(result.first))
                        else onNewNotification(result.first)
                    }
                }
            })
        }
    }

    fun addGroupNotificationListener(groupNotificationListener: ILiveChatService.GroupNotificationListener) {
        synchronized(groupNotificationListeners) {
            groupNotificationListeners.add(groupNotificationListener)
        }
    }

    fun onNewNotification(sessionInfo: SessionInfo) {
        synchronized(groupNotificationListeners) {
            for (item in groupNotificationListeners) {
                item.onNewNotification(sessionInfo)
            }
        }
    }

    fun onNotificationUpdate(sessionInfoList: List<SessionInfo>) {
        synchronized(groupNotificationListeners) {
            for (item in groupNotificationListeners) {
                item.onNotificationUpdate(sessionInfoList)
            }
        }
    }

    fun removeGroupNotificationListener(groupNotificationListener: ILiveChatService.GroupNotificationListener) {
        synchronized(groupNotificationListeners) {
            groupNotificationListeners.remove(groupNotificationListener)
        }
    }


    override fun onEvent(customNotification: CustomNotification?) {
        if (customNotification == null) {
            return
        }
        Logger.info(TAG, customNotification.content)
        // Gson returns null for empty input, so missing content, like malformed JSON, ends in the
        // early return.
        val notification: GroupSysNotification = try {
            Gson().fromJson(customNotification.content ?: "", GroupSysNotification::class.java)
        } catch (e: JsonParseException) {
            null
        } ?: return
        handleNotification(notification)
    }
}

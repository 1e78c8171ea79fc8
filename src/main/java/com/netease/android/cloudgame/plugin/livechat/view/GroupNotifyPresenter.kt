/*
 * Pages group system notices from the live chat service into a list adapter and keeps that list in
 * step with live notifications. refresh() and loadMore() each ask the service for up to 50 notices
 * on io schedulers, and their handlers move the lastNoticeTime cursor and clear the shared loading
 * flag. attach() registers the presenter as a notification listener, so new notices are put first
 * and updated ones are replaced where they stand. detach() marks the first item's universalId as
 * the notice time, posts a global event and unregisters.
 */
package com.netease.android.cloudgame.plugin.livechat.view

import androidx.lifecycle.LifecycleOwner
import com.netease.android.cloudgame.application.CGApp
import app.account.model.SessionInfo as GroupSysNotice
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.activity.GroupNotifyActivity
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.LifecycleBinder
import adapter.MultiTypeAdapter
import item.ItemData
import events.NoticeTimeEvent as EventSubscribe
import logging.Logger
import app.res2.ServiceLocator
import app.toast.ToastUtils

class GroupNotifyPresenter(val activity: GroupNotifyActivity, adapter: MultiTypeAdapter)
    : RefreshLoadListDataPresenter<ItemData>(adapter), ILiveChatService.GroupNotificationListener {

    private val TAG = "GroupNotifyPresenter"

    // Time of the last loaded notice, used as the paging cursor for loading more
    private var lastNoticeTime = 0L
    /**
     * Shared by refresh and loadMore, so only one query runs at a time; every result and error
     * handler resets it, or no later request would start.
     */
    private var loading = false
    
    private fun handleLoadMoreResult(list: List<GroupSysNotice>) {
        if (!list.isNullOrEmpty()) {
            // An empty page leaves the cursor where it was, so the next loadMore asks from the
            // same point.
            lastNoticeTime = list.last().universalId
        }
        appendPage(list.map { ItemData(it.stage, it) })
        loading = false
    }

    private fun handleLoadMoreError(e: Throwable) {
        e.printStackTrace()
        appendPage(emptyList())
        ToastUtils.showIconToast(e.message)
        loading = false
    }

    private fun refreshActivityList() {
        activity.scrollToTop()
    }

    private fun handleRefreshResult(list: List<GroupSysNotice>) {
        if (!list.isNullOrEmpty()) {
            lastNoticeTime = list.last().universalId
        }
        refreshData(list.map { ItemData(it.stage, it) })
        loading = false
    }

    private fun handleRefreshError(e: Throwable) {
        e.printStackTrace()
        refreshData(null)
        ToastUtils.showIconToast(e.message)
        loading = false
    }
    
    override fun loadMore() {
        super.loadMore()
        // super.loadMore() runs before this guard, so the base class sees the call even when the
        // query is skipped.
        if (loading) {
            return
        }
        loading = true
        Logger.info(TAG, "load more from dao, last notice time: $lastNoticeTime")
        ServiceLocator.getService("livechat", ILiveChatService::class.java)
            .queryChatMessages(lastNoticeTime, 50)
            .compose(LifecycleBinder.ioSchedulers())
            .subscribe({
                handleLoadMoreResult(it)
            }, {
                handleLoadMoreError(it)
            })
    }

    override fun refresh() {
        super.refresh()
        if (loading) {
            return
        }
        loading = true
        ServiceLocator.getService("livechat", ILiveChatService::class.java)
            .queryChatMessages(0L, 50)
            .compose(LifecycleBinder.ioSchedulers())
            .subscribe({
                handleRefreshResult(it)
            }, {
                handleRefreshError(it)
            })
    }

    /**
     * Notices are identified by stage and timestamp; a data object that is not a GroupSysNotice
     * makes the cast throw ClassCastException.
     */
    override fun isItemSame(a: ItemData, b: ItemData): Boolean {
        return a?.type == b?.type &&
                (a?.data as GroupSysNotice).timestamp == (b?.data as GroupSysNotice).timestamp
    }

    override fun isContentSame(a: ItemData, b: ItemData): Boolean {
        return isItemSame(a, b)
    }

    override fun onNewNotification(notice: GroupSysNotice) {
        // Copies the current items and puts the new notice at index 0. The scroll is posted to the
        // handler, so it runs after setData.
        val sessionList = ArrayList(items)
        sessionList.add(0, ItemData(notice.stage, notice))
        setData(sessionList)
        CGApp.getHandler().post {
            refreshActivityList()
        }
    }

    override fun onNotificationUpdate(notices: List<GroupSysNotice>) {
        notices.forEach { notice ->
            val idx = items.indexOfFirst {
                it.type == notice.stage && (it.data as GroupSysNotice).timestamp == notice.timestamp
            }
            // Updates for notices that are not in the list are ignored.
            if (idx == -1) {
                return@forEach
            }
            val sessionList = ArrayList(items)
            sessionList[idx] = ItemData(notice.stage, notice)
            setData(sessionList)
            // The new item has the same stage and timestamp, so isContentSame reports no change;
            // this explicit onChanged is what redraws the row.
            onChanged(idx, 1, null)
        }
    }

    override fun attach(owner: LifecycleOwner) {
        super.attach(owner)
        ServiceLocator.getService("livechat", ILiveChatService::class.java).addNotificationListener(this)
    }

    override fun detach() {
        // The first item is the newest notice, since new notices are put at index 0.
        items.firstOrNull()?.let {
            if (it.data is GroupSysNotice) {
                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                    .markNoticeTime((it.data as GroupSysNotice).universalId)
            }
        }
        EventBuses.globalBus.post(EventSubscribe())
        ServiceLocator.getService("livechat", ILiveChatService::class.java).removeGroupNotificationListener(this)
        super.detach()
    }
    
}

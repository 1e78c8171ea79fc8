/*
 * Fetches broadcast topics ten at a time from BroadcastApi and feeds them to the list presenter's
 * adapter through the base refresh/load-state logic. It reads the page number from
 * BroadcastTopicListPresenter and writes back pageIndex and isLoading in each callback, so the
 * list presenter's guards are released only here. Items are matched by their content text.
 */
package com.netease.android.cloudgame.plugin.broadcast.presenter

import com.netease.android.cloudgame.api.broadcast.model.BroadcastTopic
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastTopicAdapter
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.utils.equalsNonEmpty
import api.BroadcastApi
import app.res2.ServiceLocator
import logging.Logger

class BroadcastTopicLoadStatePresenter(
    private val listPresenter: BroadcastTopicListPresenter,
    adapter: BroadcastTopicAdapter
) : RecyclerRefreshLoadStatePresenter<BroadcastTopic>(adapter) {

    override fun loadMore() {
        super.loadMore()
        // Requests the page held in pageIndex; on success pageIndex grows by one, so pages 0, 1, 2
        // are fetched in order.
        ServiceLocator.get("broadcast", BroadcastApi::class.java).getTopics(listPresenter.pageIndex,
            10,
            { response ->
                Logger.info(listPresenter.logTag, "load topic page ${listPresenter.pageIndex} success, ${response.size}")
                listPresenter.pageIndex += 1
                listPresenter.isLoading = false
                listPresenter.loadStatePresenter?.appendPage(response)
            },
            { code, msg ->
                listPresenter.isLoading = false
                // A failed page leaves pageIndex unchanged, so the next load asks for the same
                // page again.
                listPresenter.loadStatePresenter?.onLoadFailed()
            })
    }

    override fun refresh() {
        super.refresh()
        // Always asks for page 0; since loadFirstPage has just reset pageIndex to 0, the increment
        // on success leaves it at 1, the next page loadMore will request.
        ServiceLocator.get("broadcast", BroadcastApi::class.java).getTopics(0,
            10,
            { response ->
                Logger.info(listPresenter.logTag, "load topic first page success, ${response.size}")
                listPresenter.pageIndex += 1
                listPresenter.isLoading = false
                listPresenter.loadStatePresenter?.refreshData(response)
            },
            { code, msg ->
                listPresenter.isLoading = false
                listPresenter.loadStatePresenter?.resetRefreshState()
            })
    }

    override fun isItemSame(oldItem: BroadcastTopic?, newItem: BroadcastTopic?): Boolean {
        // Identity and content use the same test, so two topics with equal content count as the
        // same item.
        return isContentSame(oldItem, newItem)
    }

    override fun isContentSame(oldItem: BroadcastTopic?, newItem: BroadcastTopic?): Boolean {
        return oldItem?.content.equalsNonEmpty(newItem?.content)
    }
}

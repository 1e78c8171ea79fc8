/*
 * Shows broadcast search results for one keyword as a paged list in a refresh layout, loading more
 * pages from the search service as the user scrolls. onAttach sets up the RecyclerView, adapter
 * and a list presenter. That presenter's refresh and loadMore overrides call search, which passes
 * results back through refreshData or appendPage and then advances page. keyword, page and the
 * loading flag are shared state. Results stored by setCachedResults before attach are shown as the
 * first page. While attached, it listens on the global bus for broadcast updates and swaps each
 * refreshed item into the list.
 */
package com.netease.android.cloudgame.plugin.search.presenter

import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager

import app.binding4.RefreshListBinding
import app.ids.LayoutIds
import app.res2.ServiceLocator

import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import com.netease.android.cloudgame.api.search.model.SearchResultResponse
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastFeedAdapter
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener

import events.BroadcastFeedUpdateEvent as BroadcastUpdateEvent

import api.BroadcastApi

import logging.Logger

import ids.R_id

class SearchTabBroadcastPresenter(
    lifecycleOwner: LifecycleOwner,
    val binding: RefreshListBinding,
) : AbstractViewPresenter(lifecycleOwner, binding.root) {
    /**
     * Created in onAttach and set to null in onDetach, so calls through it outside that span do
     * nothing.
     */
    private var listPresenter: RecyclerRefreshLoadStatePresenter<BroadcastFeedItem>? = null

    /**
     * Holds items given to setCachedResults until onAttach shows them; onDetach empties it.
     */
    private val pendingItems = mutableListOf<BroadcastFeedItem>()
    /**
     * Index of the next page to request: 0 makes the next result replace the list, any higher
     * value appends to it.
     */
    private var page = 0
    private var keyword: String? = null
    private val pageSize = 10
    /**
     * Blocks overlapping requests. It is set by loadFirstPage and loadNextPage, and cleared by
     * either search callback or right away when there is no keyword.
     */
    private var loading = false

    private val decoration = GridSpacingItemDecoration().setSpacingInsets(0.dpToPx(),
        8.dpToPx(), 0, 16.dpToPx())
    private val logTag = "SearchTabBroadcastPresenter"

    private fun search(keyword: String) {
        this.keyword = keyword
        // The callbacks capture this call's keyword. A reply for a keyword that has since changed
        // still clears loading, but leaves the list and page alone.
        ServiceLocator.getService("search", ISearchService::class.java).search(
            keyword,
            ISearchService.SearchType.BROADCAST,
            page,
            pageSize,
            success = { it: SearchResultResponse ->
                Logger.i(logTag, "search success, keyword: $keyword")
                loading = false
                // Ignore results of a keyword that is no longer current
                if (this.keyword == keyword) {
                    // page is read when the reply arrives. For example, after one cached page
                    // (page 1), the next reply is appended and page becomes 2.
                    if (page == 0) {
                        listPresenter?.refreshData(it.broadcastResult?.broadcasts)
                    } else {
                        listPresenter?.appendPage(it.broadcastResult?.broadcasts)
                    }
                    // page only advances on success, so a failed page is requested again with the
                    // same index.
                    page++
                }
            },
            error = { code, msg ->
                loading = false
                if (page == 0) {
                    // Neither branch changes page.
                    listPresenter?.resetRefreshState()
                } else {
                    listPresenter?.onLoadFailed()
                }
            }
        )
    }

    private fun loadFirstPage() {
        Logger.i(logTag, "load first page, keyword: $keyword")
        if (loading) return
        loading = true
        // Resetting page first makes the reply replace the list instead of appending to it.
        page = 0
        listPresenter?.refresh()
    }

    private fun loadNextPage() {
        Logger.i(logTag, "load next page, curPage: $page, keyword: $keyword")
        if (loading) return
        loading = true
        listPresenter?.loadMore()
    }

    /**
     * Only stores the list; it is shown at the next onAttach, so call this before attaching.
     */
    fun setCachedResults(keyword: String, list: List<BroadcastFeedItem>) {
        this.keyword = keyword
        pendingItems.clear()
        pendingItems.addAll(list)
    }

    override fun onAttach() {
        super.onAttach()
        binding.recyclerView.run {
            layoutManager = LinearLayoutManager(this@SearchTabBroadcastPresenter.context)
            itemAnimator = null
            // Removing the decoration first keeps it from being added twice when the presenter is
            // attached again.
            removeItemDecoration(decoration)
            addItemDecoration(decoration)
        }
        binding.refreshLayout.run {
            setLoadView(RefreshLoadingView(this@SearchTabBroadcastPresenter.context))
            // Load-more stays off unless onAttach has cached items to show.
            setLoadEnabled(false)
            setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
                override fun canLoadMore(): Boolean {
                    // Starts the next page as a side effect and always answers true; a call while
                    // a load is running is ignored by loadNextPage.
                    loadNextPage()
                    return true
                }

                override fun canRefresh(): Boolean {
                    // 不支持下拉刷新
                    return false
                }
            })
        }
        binding.recyclerView.adapter = BroadcastFeedAdapter(
            context, BroadcastFeedAdapter.Source.search
        )
        listPresenter = object : RecyclerRefreshLoadStatePresenter<BroadcastFeedItem>(
            (binding.recyclerView.adapter as BroadcastFeedAdapter)
        ) {
            override fun loadMore() {
                super.loadMore()
                // With no keyword there is nothing to search, so loading is cleared at once and
                // later requests are not blocked.
                if (!keyword.isNullOrEmpty()) {
                    search(keyword!!)
                } else {
                    loading = false
                }
            }

            override fun refresh() {
                super.refresh()
                if (!keyword.isNullOrEmpty()) {
                    search(keyword!!)
                } else {
                    loading = false
                }
            }

            override fun isItemSame(
                item1: BroadcastFeedItem?,
                item2: BroadcastFeedItem?
            ): Boolean {
                // Items are matched by id.
                return equalsNonEmpty(item1?.id, item2?.id)
            }

            override fun isContentSame(
                item1: BroadcastFeedItem?,
                item2: BroadcastFeedItem?
            ): Boolean {
                // Only these four fields decide whether a matched item counts as changed.
                return (item1?.userLike == item2?.userLike
                        && item1?.commentCount == item2?.commentCount
                        && item1?.likeCount == item2?.likeCount
                        && item1?.editTime == item2?.editTime)
            }

            // Payload true when the image list did not change
            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                // A missing old image list counts as empty, so an old null list and a new empty
                // list still give true.
                if ((data?.get(oldItemPosition)?.imageList ?: emptyList())
                    == items[newItemPosition].imageList
                ) {
                    return true
                }
                return null
            }
        }.apply {
            attach(lifecycleOwner)
            stateListener.putView(
                RefreshLoadStateListener.State.EMPTY_CONTENT,
                binding.contentBinding.statePanel.root
            )
            // Footer shown when no more pages exist, with 8dp of top padding and 32dp of bottom
            // padding.
            stateListener.putView(
                RefreshLoadStateListener.State.HAS_NO_MORE,
                LayoutInflater
                    .from(context)
                    .inflate(
                        LayoutIds.SEARCH_BROADCAST_FOOTER,
                        null
                    ).apply {
                        setPadding(
                            paddingLeft, 8.dpToPx(), paddingRight, 32.dpToPx()
                        )
                    }
            )
            binding.contentBinding.pairPanel.root.apply {
                // Retry in the error panel starts again from the first page.
                findViewById<View>(R_id.retry_btn).setDebouncedClickListener {
                    loadFirstPage()
                }
            }.let {
                stateListener.putView(
                    RefreshLoadStateListener.State.HAS_ERROR,
                    it
                )
            }
            refreshLayout = binding.refreshLayout
        }

        // Cached items fill page 0 and page moves to 1, so the first loadMore asks for page 1.
        if (pendingItems.isNotEmpty()) {
            listPresenter?.setData(pendingItems)
            binding.refreshLayout.setLoadEnabled(true)
            page++
        }

        // Paired with unregister in onDetach.
        EventBuses.globalBus.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        // Resets all state, so a later attach shows only what setCachedResults supplies.
        pendingItems.clear()
        page = 0
        loading = false
        keyword = null
        listPresenter?.detach()
        listPresenter = null
        EventBuses.globalBus.unregister(this)
    }

    @Subscribe("broadcast_feed_update")
    fun on(event: BroadcastUpdateEvent) {
        Logger.i(logTag, "broadcast ${event.id} updated")
        // Events without an id are ignored.
        event.id.takeUnless { it.isNullOrEmpty() }?.let { id ->
            ServiceLocator.getService("broadcast", BroadcastApi::class.java).getFeedDetail(
                id,
                response = { item ->
                    listPresenter?.apply {
                        // The match depends on BroadcastFeedItem's equals; a fetched item not
                        // found in the list is dropped.
                        val index = items.indexOf(item)
                        if (index >= 0) {
                            // Keeps the isHot value of the item already shown, then hands setData
                            // a copied list with that one entry replaced.
                            item.isHot = items[index].isHot
                            setData(items.toMutableList().apply { this[index] = item })
                        }
                    }
                },
                error = { code, msg ->
                    Logger.e(logTag, "code $code, msg $msg")
                }
            )
        }
    }
}

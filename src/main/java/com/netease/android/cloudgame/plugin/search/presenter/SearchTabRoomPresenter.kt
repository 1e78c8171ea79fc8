/*
 * Shows room search results in a two-column grid that loads one page at a time. setResults stores
 * the keyword and the first page, and onAttach shows that page, turns on load-more and moves the
 * page counter to 1. Each time the grid reaches its end, requestNextPage calls
 * listPresenter.loadMore, which calls search for the next ROOM page of pageSize items. The retry
 * button on the error panel instead calls requestFirstPage, which resets the counter to 0 and
 * refreshes. A single loading flag lets only one request run at a time, and onDetach clears the
 * keyword, counter and pending items.
 */
package com.netease.android.cloudgame.plugin.search.presenter

import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import com.netease.android.cloudgame.api.livegame.adapter.RoomInfoListAdapter
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.binding4.RefreshFooterBinding
import ids.R_id
import app.ids.LayoutIds
import logging.Logger
import app.res2.ServiceLocator

/**
 * onAttach needs the binding's recyclerView, refreshLayout, and a contentBinding whose pairPanel
 * holds a retry_btn view.
 */
class SearchTabRoomPresenter(lifecycleOwner: LifecycleOwner, val binding: RefreshFooterBinding) :
    AbstractViewPresenter(lifecycleOwner, binding.root) {

    private val logTag = "SearchTabRoomPresenter"
    private var listPresenter: RecyclerRefreshLoadStatePresenter<LiveGameRoom>? = null

    /**
     * The next page to fetch: 0 means the response replaces the grid, and a higher value means it
     * is appended below.
     */
    private var curPage = 0
    private var keyword: String? = null
    /**
     * Guards against overlapping requests: requestFirstPage and requestNextPage return early while
     * it is true, and both search callbacks reset it.
     */
    private var loading = false

    private val pageSize = 10
    private var itemDecoration: GridSpacingItemDecoration = GridSpacingItemDecoration()
        .setSpacingInsets(
            dpToPx(8),
            dpToPx(8),
            0,
            dpToPx(16)
        )

    /**
     * onAttach reads these rooms once, so a setResults call after attach has no visible effect
     * until the presenter is attached again.
     */
    private val pendingItems = mutableListOf<LiveGameRoom>()

    /**
     * Call this before onAttach; later pages are searched with the keyword stored here.
     */
    fun setResults(keyword: String, rooms: List<LiveGameRoom>) {
        this.keyword = keyword
        pendingItems.clear()
        pendingItems.addAll(rooms)
    }

    override fun onAttach() {
        super.onAttach()

        binding.recyclerView.layoutManager = GridLayoutManager(context, 2)
        binding.recyclerView.itemAnimator = null

        // Drop a previously added instance so the decoration is not applied twice
        binding.recyclerView.removeItemDecoration(itemDecoration)
        binding.recyclerView.addItemDecoration(itemDecoration)

        binding.refreshLayout.setLoadView(RefreshLoadingView(context))
        binding.refreshLayout.setLoadEnabled(false)
        binding.refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            // Pull-to-refresh stays off, so reloading page 0 happens only through the retry
            // button.
            override fun canRefresh(): Boolean = false

            // It reports true even when requestNextPage returns early because a search is still in
            // flight.
            override fun canLoadMore(): Boolean {
                requestNextPage()
                return true
            }
        })

        binding.recyclerView.adapter = RoomInfoListAdapter(context, "search")
        listPresenter = object: RecyclerRefreshLoadStatePresenter<LiveGameRoom>(binding.recyclerView.adapter as RoomInfoListAdapter) {
            override fun loadMore() {
                super.loadMore()
                // Without a keyword no search runs, so the flag that requestNextPage set is reset
                // here to keep later requests from being blocked.
                if (!keyword.isNullOrEmpty()) search(keyword!!) else loading = false
            }

            override fun refresh() {
                super.refresh()
                if (!keyword.isNullOrEmpty()) search(keyword!!) else loading = false
            }

            // isItemSame returns false for every pair, while isContentSame below matches rooms by
            // roomId through equalsNonEmpty.
            override fun isItemSame(a: LiveGameRoom?, b: LiveGameRoom?): Boolean {
                return false
            }

            override fun isContentSame(a: LiveGameRoom?, b: LiveGameRoom?): Boolean {
                return a?.roomId.equalsNonEmpty(b?.roomId)
            }
        }
        listPresenter?.attach(lifecycleOwner)
        listPresenter?.stateListener?.putView(
            RefreshLoadStateListener.State.EMPTY_CONTENT,
            binding.contentBinding.statePanel.root
        )

        listPresenter?.stateListener?.putView(
            RefreshLoadStateListener.State.HAS_NO_MORE,
            LayoutInflater.from(context).inflate(LayoutIds.footerNoMore, null).apply {
                val top = dpToPx(8)
                val bottom = dpToPx(32)
                setPadding(paddingLeft, top, paddingRight, bottom)
            }
        )

        listPresenter?.stateListener?.putView(
            RefreshLoadStateListener.State.HAS_ERROR,
            binding.contentBinding.pairPanel.root.also {
                it.findViewById<View>(R_id.retry_btn).setDebouncedClickListener {
                    // Retry reloads from page 0, so a successful response replaces the grid's
                    // contents.
                    requestFirstPage()
                }
            }
        )

        listPresenter?.setRefreshLayout(binding.refreshLayout)

        // Show pending results as the first page
        if (pendingItems.isNotEmpty()) {
            // Example: if setResults gave 10 rooms, attach shows them, turns on load-more and sets
            // curPage to 1, so the first load-more asks for page 1. With no rooms nothing is set,
            // load-more stays off and curPage stays 0.
            listPresenter?.setData(pendingItems)
            binding.refreshLayout.setLoadEnabled(true)
            curPage++
        }
    }

    override fun onDetach() {
        super.onDetach()
        pendingItems.clear()
        curPage = 0
        loading = false
        // Clearing keyword here makes a late response fail the keyword check in search, so it
        // never touches the grid after detach.
        keyword = null

        listPresenter?.detach()
        listPresenter = null
    }

    private fun requestFirstPage() {
        Logger.info(logTag, "load first page, keyword: $keyword")
        if (loading) return
        loading = true
        curPage = 0
        listPresenter?.refresh()
    }

    private fun requestNextPage() {
        Logger.info(logTag, "load next page, curPage: $curPage, keyword: $keyword")
        if (loading) return
        loading = true
        listPresenter?.loadMore()
    }

    private fun search(keyword: String) {
        this.keyword = keyword

        ServiceLocator.get("search", ISearchService::class.java).search(
            keyword,
            ISearchService.SearchType.ROOM,
            curPage,
            pageSize,
            { response ->
                Logger.info(logTag, "search success, keyword: $keyword")
                loading = false
                // Only a response for the keyword still held in the field is applied; after
                // onDetach the field is null and the response is ignored.
                if (this.keyword == keyword) {
                    // Example: at curPage 2, the rooms are appended and curPage becomes 3.
                    if (curPage == 0)
                        listPresenter?.refreshData(response.roomResult?.rooms)
                    else
                        listPresenter?.appendPage(response.roomResult?.rooms)
                    curPage++
                }
            },
            { code, message ->
                loading = false
                // On failure curPage stays the same, so retrying or loading more asks for the same
                // page again.
                if (curPage == 0) {
                    listPresenter?.resetRefreshState()
                } else {
                    listPresenter?.onLoadFailed()
                }
            }
        )
    }
}

/*
 * Shows paged share-storage search results in a recycler view inside a refresh layout, where
 * pull-to-refresh is turned off and only load-more is used. restore() can seed a keyword and
 * cached results before onAttach, which shows them at once. Otherwise the load-state presenter's
 * refresh() and loadMore() both call search(). search() asks the search service for page pageIndex
 * of size pageSize, then either replaces or appends the list. The loading flag keeps requests from
 * overlapping, and pageIndex only advances after a page succeeds. onDetach clears every piece of
 * state, so the next attach starts fresh unless restore() runs again.
 */
package com.netease.android.cloudgame.plugin.search.presenter

import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import app.res2.ServiceLocator
import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import com.netease.android.cloudgame.api.share.data.ShareFileFeedInfo
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.plugin.share.adapter.ShareStorageAdapter
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger
import searchres.R
import app.binding4.RefreshHeaderBinding

class SearchTabShareStoragePresenter(lifecycleOwner: LifecycleOwner,
                                     val binding: RefreshHeaderBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root) {

    private val logTag = "SearchTabShareStoragePresenter"

    /**
     * Cached results handed in by restore(); they are shown on the next attach without a request
     * and cleared on detach.
     */
    private val results = ArrayList<ShareFileFeedInfo>()

    private val pageSize = 10
    /**
     * Zero-based index of the next page to request. While it is 0, the next success replaces the
     * list; any higher value appends to it.
     */
    private var pageIndex = 0
    /**
     * True while a search request is in flight. loadFirstPage and loadNextPage return early while
     * it is set, and every outcome of a request clears it again.
     */
    private var loading = false

    private val itemDecoration = GridSpacingItemDecoration().setSpacingInsets(
        0,
        8.dpToPx(),
        16.dpToPx(),
        16.dpToPx()
    )

    private var loadStatePresenter: RecyclerRefreshLoadStatePresenter<ShareFileFeedInfo>? = null

    private var keyword: String? = null

    override fun onAttach() {
        super.onAttach()
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.itemAnimator = null
        // Removing before adding keeps exactly one copy of the decoration when the presenter is
        // attached to the same view again.
        binding.recyclerView.removeItemDecoration(itemDecoration)
        binding.recyclerView.addItemDecoration(itemDecoration)

        binding.refreshLayout.setLoadView(RefreshLoadingView(context))
        // Load-more starts off and is switched on here only when restored results are shown below.
        binding.refreshLayout.setLoadEnabled(false)
        binding.refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun canRefresh(): Boolean {
                return false
            }

            // Asking whether more can load also starts the next page as a side effect. Repeated
            // calls while a request is pending are dropped by the loading check.
            override fun canLoadMore(): Boolean {
                loadNextPage()
                return true
            }
        })

        // The adapter gets the keyword as it stands at this moment, so restore() must run before
        // onAttach for the adapter to see the restored keyword.
        val adapter = ShareStorageAdapter(context, ShareStorageAdapter.Source.SHARE_STORAGE_TAB, keyword)
        binding.recyclerView.adapter = adapter

        loadStatePresenter = (object : RecyclerRefreshLoadStatePresenter<ShareFileFeedInfo>(adapter) {
            override fun loadMore() {
                super.loadMore()
                // With no keyword there is nothing to search, so the flag set by loadNextPage is
                // cleared here. Otherwise it would stay set and block every later load.
                if (keyword.isNullOrEmpty()) {
                    loading = false
                    return
                }
                search(keyword!!)
            }

            override fun refresh() {
                super.refresh()
                if (keyword.isNullOrEmpty()) {
                    loading = false
                    return
                }
                search(keyword!!)
            }

            override fun isItemSame(item1: ShareFileFeedInfo?, item2: ShareFileFeedInfo?): Boolean {
                return item1?.sharingId == item2?.sharingId
                        && item1?.isDir == item2?.isDir
                        && item1?.expireTime == item2?.expireTime
                        && item1?.descText == item2?.descText
                        && item1?.size == item2?.size
            }

            override fun isContentSame(item1: ShareFileFeedInfo?, item2: ShareFileFeedInfo?): Boolean {
                return item1?.sharingId.equalsNonEmpty(item2?.sharingId)
            }
        })
        // The header view sits above the result rows in the same adapter.
        adapter.addHeader(LayoutInflater.from(context).inflate(R.layout.share_storage_header, null))
        loadStatePresenter?.let { presenter ->
            presenter.attach(lifecycleOwner)
            presenter.stateListener.putView(
                RefreshLoadStateListener.State.EMPTY_CONTENT,
                binding.contentBinding.statePanel.root
            )
            presenter.stateListener.putView(
                RefreshLoadStateListener.State.HAS_NO_MORE,
                LayoutInflater.from(context).inflate(R.layout.res_footer, null).apply {
                    this.setPadding(this.paddingLeft, 8.dpToPx(), this.paddingRight, 32.dpToPx())
                }
            )
            presenter.stateListener.putView(
                RefreshLoadStateListener.State.HAS_ERROR,
                binding.contentBinding.pairPanel.root.apply {
                    findViewById<View>(R.id.retry_btn).setDebouncedClickListener {
                        loadFirstPage()
                    }
                }
            )
            presenter.setRefreshLayout(binding.refreshLayout)
        }

        // Restored results stand in for page 0, so pageIndex moves to 1. For example, ten cached
        // items mean the first load-more requests page 1, not page 0 again.
        if (results.isNotEmpty()) {
            loadStatePresenter?.setData(results)
            binding.refreshLayout.setLoadEnabled(true)
            pageIndex++
        }

        EventBuses.globalBus.register(this)
    }

    fun restore(keyword: String?, shareStorageResult: List<ShareFileFeedInfo>) {
        this.keyword = keyword
        results.clear()
        results.addAll(shareStorageResult)
    }

    override fun onDetach() {
        super.onDetach()
        // Resetting everything here means a later attach without restore() shows an empty list and
        // keeps load-more off.
        results.clear()
        pageIndex = 0
        loading = false

        keyword = null

        loadStatePresenter?.detach()
        loadStatePresenter = null

        EventBuses.globalBus.unregister(this)
    }

    private fun loadFirstPage() {
        Logger.i(logTag, "load first page, keyword: $keyword")
        if (loading) {
            return
        }
        loading = true
        pageIndex = 0
        loadStatePresenter?.refresh()
    }

    private fun loadNextPage() {
        Logger.i(logTag, "load next page, curPage: $pageIndex, keyword: $keyword")
        if (loading) {
            return
        }
        loading = true
        loadStatePresenter?.loadMore()
    }

    private fun search(keyword: String) {
        // The field is updated before the request so the callback can tell whether the keyword
        // changed while it was waiting.
        this.keyword = keyword
        ServiceLocator.get("search", ISearchService::class.java)
            .search(keyword, ISearchService.SearchType.SHARE_STORAGE, pageIndex, pageSize, {
                Logger.i(logTag, "search success, keyword: $keyword")
                loading = false
                // A response for a keyword other than the current one is dropped, although loading
                // has already been cleared.
                if (this.keyword != keyword) {
                    return@search
                }
                // With pageIndex 0 the list is replaced and pageIndex becomes 1. The next
                // load-more sends pageIndex 1 with pageSize 10 and appends what comes back.
                if (pageIndex == 0) {
                    loadStatePresenter?.refreshData(it.shareStorageResult?.shareFileFeedInfoList)
                } else {
                    loadStatePresenter?.appendPage(it.shareStorageResult?.shareFileFeedInfoList)
                }
                pageIndex++
            }, { _, _->
                loading = false
                // On failure pageIndex does not move, so the next attempt asks for the same page
                // again.
                if (pageIndex == 0) {
                    loadStatePresenter?.resetRefreshState()
                } else {
                    loadStatePresenter?.onLoadFailed()
                }
            })
    }
}

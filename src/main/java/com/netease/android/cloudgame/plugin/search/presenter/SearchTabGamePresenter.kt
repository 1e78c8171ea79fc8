/*
 * Shows game search results in a refreshable list and pages in more results from the search
 * service. setSearchResults stores a keyword and first page, and onAttach puts them on screen.
 * onAttach also wires the recycler, the adapter with its wish footer and click reporting, and a
 * list presenter whose refresh and loadMore both call search. The loading flag allows only one
 * request at a time, and currentPage decides whether a response replaces the list or is appended
 * to it. onDetach resets this state and drops the list presenter.
 */
package com.netease.android.cloudgame.plugin.search.presenter

import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager

import app.contract.UserInfoService
import app.binding4.RefreshGridBinding
import app.report.ReportServiceHolder
import app.res2.ServiceLocator

import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.game.adapter.GameRecommendListAdapter
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener

import logging.Logger
import res.R_id
import res.R_layout

class SearchTabGamePresenter(lifecycleOwner: LifecycleOwner,
                             val binding: RefreshGridBinding) : AbstractViewPresenter(lifecycleOwner, binding.root) {
    private val TAG = "SearchTabGamePresenter"

    private val pageSize = 10
    /**
     * Zero-based index of the next page to request. While it is 0, the next successful response
     * replaces the list instead of being appended.
     */
    private var currentPage = 0
    private var keyword: String? = null
    private val gameList = ArrayList<GameInfo>()
    /**
     * Set before a request starts and cleared by either search callback, or by the list presenter
     * when there is no keyword. While it is true, loadFirstPage and loadNextPage return without
     * doing anything.
     */
    private var loading = false

    private var itemDecoration = GridSpacingItemDecoration().setSpacingInsets(0.dp(), 8.dp(), 0, 16.dp())

    private var listPresenter: RecyclerRefreshLoadStatePresenter<GameInfo>? = null

    /**
     * Stores only the keyword and a copy of the items, without touching the view. The items reach
     * the adapter in onAttach, so this must be called before attach to show them.
     */
    fun setSearchResults(keyword: String?, list: List<GameInfo>) {
        this.keyword = keyword
        gameList.clear()
        gameList.addAll(list)
    }

    override fun onAttach() {
        super.onAttach()
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.itemAnimator = null
        // removed first so repeated attaches don't stack the decoration
        binding.recyclerView.removeItemDecoration(itemDecoration)
        binding.recyclerView.addItemDecoration(itemDecoration)
        binding.refreshLayout.loadView = RefreshLoadingView(context)
        // Loading more stays off until a seeded first page is shown further down in onAttach.
        binding.refreshLayout.setLoadEnabled(false)
        binding.refreshLayout.refreshLoadListener = object : RefreshLoadLayout.RefreshLoadListener {
            override fun canRefresh() = false
            // Each time the layout asks, this calls loadNextPage and answers true even when
            // loadNextPage returns early because a request is already running.
            override fun canLoadMore(): Boolean {
                loadNextPage()
                return true
            }
        }
        binding.recyclerView.adapter = GameRecommendListAdapter(context, "search").apply {
            addFooter(LayoutInflater.from(this.context).inflate(R_layout.search_wish_footer, null).apply {
                findViewById<View>(R_id.wish_btn).setDebouncedClickListener {
                    ServiceLocator.getService(UserInfoService::class.java).verifyLogin(this.context) {
                        WebViewLauncher.openFormattedUrl(this.context, "#/wish")
                    }
                }
            })
            actionListener = (object : GameRecommendListAdapter.ActionClickListener {
                override fun onAction(game: GameInfo) {
                    ReportServiceHolder.service.userV2("cgsearch_key_click", hashMapOf(
                            "keyword" to (keyword ?: ""),
                            "search_type" to ISearchService.SearchType.GAME.type,
                            "game_code" to (game.gameCode ?: ""),
                            "click_action" to "startgame"
                    ))
                }
            })
            itemListener = (object : GameRecommendListAdapter.ItemClickListener {
                override fun onClick(game: GameInfo) {
                    ReportServiceHolder.service.userV2("cgsearch_key_click", hashMapOf(
                            "keyword" to (keyword ?: ""),
                            "search_type" to ISearchService.SearchType.GAME.type,
                            "game_code" to (game.gameCode ?: ""),
                            "click_action" to "detail"
                    ))
                }
            })
        }
        // Both overrides call super and then search with the stored keyword. With no keyword they
        // only clear loading, so later loads are not blocked.
        listPresenter = object: RecyclerRefreshLoadStatePresenter<GameInfo>(binding.recyclerView.adapter as GameRecommendListAdapter) {
            override fun loadMore() {
                super.loadMore()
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

            // Two items count as the same when equalsNonEmpty holds for both name and icon. Their
            // content counts as the same when it holds for gameCode.
            override fun isItemSame(l1: GameInfo?, l2: GameInfo?): Boolean {
                return equalsNonEmpty(l1?.name, l2?.name) && equalsNonEmpty(l1?.icon, l2?.icon)
            }

            override fun isContentSame(l1: GameInfo?, l2: GameInfo?): Boolean {
                return equalsNonEmpty(l1?.gameCode, l2?.gameCode)
            }
        }
        listPresenter?.attach(lifecycleOwner)
        // The retry button in the error panel restarts from page 0.
        listPresenter?.stateListener?.putView(RefreshLoadStateListener.State.HAS_ERROR, binding.contentBinding.pairPanel.root.apply {
            findViewById<View>(R_id.retry_btn).setDebouncedClickListener {
                loadFirstPage()
            }
        })
        listPresenter?.setRefreshLayout(binding.refreshLayout)
        // Seeded results are reported, shown and allow loading more. currentPage goes from 0 to 1,
        // so the first loadMore asks for page 1 rather than fetching the seeded page again.
        if (gameList.isNotEmpty()) {
            ReportServiceHolder.service.userV2("cgsearch_key", hashMapOf(
                    "keyword" to (keyword ?: ""),
                    "search_type" to ISearchService.SearchType.GAME.type,
                    "game_results" to gameList.map { it.gameCode }.joinToString(",")
            ))
            listPresenter?.setData(gameList)
            binding.refreshLayout.setLoadEnabled(true)
            currentPage++
        }
    }

    /**
     * Clears the keyword, list, page and loading flag, so a later attach shows nothing until
     * setSearchResults is called again.
     */
    override fun onDetach() {
        super.onDetach()
        gameList.clear()
        currentPage = 0
        loading = false
        keyword = null
        listPresenter?.detach()
        listPresenter = null
    }

    private fun loadFirstPage() {
        Logger.info(TAG, "load first page, keyword: $keyword")
        if (loading) return
        loading = true
        // Resetting to 0 makes the response count as a first page, so it replaces the list instead
        // of appending to it.
        currentPage = 0
        listPresenter?.refresh()
    }

    private fun loadNextPage() {
        Logger.info(TAG, "load next page, curPage: $currentPage, keyword: $keyword")
        if (loading) return
        loading = true
        listPresenter?.loadMore()
    }

    /**
     * Stores the keyword, then asks for currentPage with pageSize 10. Example: page 0 fills the
     * list from displayGames and moves currentPage to 1. The next call asks for page 1, appends
     * its games and moves currentPage to 2.
     */
    internal fun search(keyword: String, force: Boolean = false) {
        this.keyword = keyword
        ServiceLocator.getService("search", ISearchService::class.java).search(
                keyword, ISearchService.SearchType.GAME,
                currentPage, pageSize,
                { result ->
                    Logger.info(TAG, "search success, keyword: $keyword")
                    // loading is cleared before the keyword check, so a dropped response still
                    // lets later loads run.
                    loading = false
                    // results for a keyword that has since changed are dropped
                    if (this.keyword != keyword) return@search
                    val list = ArrayList<GameInfo>()
                    if (currentPage == 0) {
                        list.addAll(result.gameResult?.displayGames ?: emptyList())
                        listPresenter?.refreshData(list)
                    } else {
                        list.addAll(result.gameResult?.games ?: emptyList())
                        listPresenter?.appendPage(result.gameResult?.games)
                    }
                    // Reports the game codes of the page just received, not the whole list.
                    ReportServiceHolder.service.userV2("cgsearch_key", hashMapOf(
                            "keyword" to (this.keyword ?: ""),
                            "search_type" to ISearchService.SearchType.GAME.type,
                            "game_results" to list.map { it.gameCode }.joinToString(",")
                    ))
                    currentPage++
                },
                { _, _ ->
                    loading = false
                    // A failed first page resets the refresh state, and any later page is marked
                    // as a failed load. currentPage is not advanced, so the next attempt asks for
                    // the same page again.
                    if (currentPage == 0) {
                        listPresenter?.resetRefreshState()
                    } else {
                        listPresenter?.onLoadFailed()
                    }
                })
    }
}

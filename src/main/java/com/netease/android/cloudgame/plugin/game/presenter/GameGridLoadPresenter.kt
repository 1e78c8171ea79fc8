/*
 * Drives a paged game grid: each request first shows loading placeholder cards, then replaces them
 * with the page returned by GameService, while a footer StateLayout shows empty, no-more or error
 * states. A refresh resets paging and, for some grid types, also fetches recommend broadcasts from
 * BroadcastService, which are spliced into the list at row positions counted in groups of three
 * games. If a game page answers while broadcasts are still loading, its handling waits in
 * pendingCallback and runs when they finish. A request token makes answers from superseded
 * requests do nothing.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import app.contract.UserInfoService
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import broadcast2.BroadcastService
import com.netease.android.cloudgame.api.broadcast.model.RecommendTopicBroadcastResp
import com.netease.android.cloudgame.commonui.view.CommonStateView
import com.netease.android.cloudgame.commonui.view.StateLayout
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.game.adapter.GameGridAdapter
import com.netease.android.cloudgame.plugin.game.fragment.GameGridFragment
import com.netease.android.cloudgame.plugin.game.service.GameService
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import logging.Logger
import app.recommend.RecommendBroadcastData
import app.ids.DrawableIds
import app.ids.StringIds
import scroller.TopSmoothScroller
import app.res2.ServiceLocator

/**
 * pageSize is both the requested page length and the unit used to decide when totalCount has been
 * reached.
 */
class GameGridLoadPresenter(
    adapter: GameGridAdapter,
    private val gridType: GameGridFragment.GameGridType,
    private val recyclerView: RecyclerView,
    private val pageSize: Int = DEFAULT_PAGE_SIZE
) : RefreshLoadListDataPresenter<GameInfo>(adapter) {

    companion object {
        private const val TAG = "GameGridLoadPresenter"
        private const val DEFAULT_PAGE_SIZE = 15
    }

    /**
     * Set in attach from gridType and sent with every game list request; null for grid types
     * without a mapping.
     */
    private var tabType: String? = null
    private var keyword: String? = null

    // load list data
    private var loading = false
    private var noMore = false
    private var page = 0
    /**
     * Incremented per request; a callback whose captured token no longer matches is ignored, so a
     * refresh discards answers still in flight.
     */
    private var requestToken = 0
    private var stateLayout: StateLayout? = null
    /**
     * Loading items shown while a request runs; appendPage strips them by identity against
     * GameGridAdapter.getLoadingItem().
     */
    private val placeholders = mutableListOf<GameInfo>()

    // load recommend broadcast data
    private val recommendBroadcasts = mutableListOf<RecommendTopicBroadcastResp>()
    /**
     * Broadcasts placed since the last successful broadcast load, counted to shift the positions
     * of later inserts.
     */
    private val shownRecommends = hashSetOf<RecommendTopicBroadcastResp>()
    private var recommendLoading = false
    /**
     * Holds the list response handler when it arrives during a broadcast load; the refresh
     * broadcast callback takes it out and runs it.
     */
    private var pendingCallback: (() -> Unit)? = null

    private fun insertRecommendBroadcasts() {
        // page is incremented before this is called from loadMore, so this only stops calls made
        // before any page has loaded.
        if (page == 0) {
            return
        }

        // recommend broadcast insert after each 3 items.
        // noMore 时直接插入到最后
        val line = items.filterNot { it is RecommendBroadcastData }.size / 3
        val newData = items.toMutableList()
        val inserted = hashSetOf<RecommendTopicBroadcastResp>()
        recommendBroadcasts.forEach {
            val pos = when {
                // Index is row*3 games plus one slot per shown broadcast at or above this row;
                // recommendBroadcasts is sorted by row, so with rows 0 and 2 and none shown, row 0
                // goes to 0 and row 2 to 6 + 1 = 7.
                it.row <= line -> it.row * 3 + shownRecommends.filter { i -> i.row <= it.row }.size
                // Rows beyond the loaded games wait for a later page, unless the list is finished,
                // when they go at the end.
                noMore -> newData.size
                else -> -1
            }
            if (pos < 0) {
                return@forEach
            }
            val broadcast = RecommendBroadcastData().apply {
                subtitle = it.id
                bannerUrl = it.title
                linkUrl = it.subTitle
                cardType = it.jumpTopic
                feedItems = it.broadcastList
            }
            newData.add(pos, broadcast)
            inserted.add(it)
            shownRecommends.add(it)
        }
        Logger.info(TAG, "check insert recommend broadcast, curPage $page, line $line, inserted ${inserted.map { it.row }}")
        setData(newData)
        // A row-0 broadcast lands at index 0, so the grid scrolls up to show it.
        if (inserted.firstOrNull { it.row == 0 } != null) {
            scrollToTop()
        }
        // Placed broadcasts leave the pending list so later pages cannot insert them again.
        recommendBroadcasts.removeAll(inserted)
    }

    /**
     * The layout is built once and reused, but every call passes it to adapter.addFooter again.
     */
    private fun getStateLayout(): StateLayout {
        if (stateLayout == null) {
            stateLayout = StateLayout(adapter.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // 64dp bottom padding below whichever state view is shown.
                val b64 = dpToPx(64)
                setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, b64)
                setViewFactory(StateLayout.State.EMPTY) {
                    CommonStateView(adapter.context)
                        .setImageRes(DrawableIds.emptyStateImage)
                        .setTitleRes(StringIds.gameEmptyTitle)
                        .setDescriptionRes(StringIds.gameEmptyDescription)
                        .setButtonRes(StringIds.gameEmptyButton) {
                            jumpToWishList()
                        }
                }
                setViewFactory(StateLayout.State.NO_MORE) {
                    CommonStateView(adapter.context)
                        .setImageRes(DrawableIds.listStateImage)
                        .setDescriptionRes(StringIds.gameNoMoreDescription)
                        .setButtonRes(StringIds.gameNoMoreButton) {
                            jumpToWishList()
                        }
                }
                setViewFactory(StateLayout.State.ERROR) {
                    CommonStateView(adapter.context)
                        .setImageRes(DrawableIds.listStateImage)
                        .setDescriptionRes(StringIds.loadErrorDescription)
                        .setButtonRes(StringIds.retryButton) {
                            // Retry asks for the same page, because a failed request does not
                            // advance page.
                            loadMore()
                        }
                }
            }
        }
        adapter.addFooter(stateLayout!!)
        return stateLayout!!
    }

    private fun jumpToWishList() {
        // The feedback page opens only after verifyLogin's callback runs.
        ServiceLocator.get(UserInfoService::class.java).verifyLogin(adapter.context) {
            WebViewLauncher.openFormattedUrl(adapter.context, "#/feedback")
        }
    }

    private fun showEmpty() {
        getStateLayout().showEmpty()
    }

    private fun showError() {
        getStateLayout().showError()
    }

    private fun showNoMore() {
        getStateLayout().showNoMore()
    }

    private fun hideState() {
        stateLayout?.showContent()
    }

    private fun scrollToTop() {
        recyclerView.layoutManager?.also {
            TopSmoothScroller(recyclerView.context, snapPreference = -1).apply { targetPosition = 0 }.apply { it.startSmoothScroll(this) }
        }
    }
    override fun isItemSame(oldItem: GameInfo?, newItem: GameInfo?): Boolean {
        // Items match only when they are the same non-null instance.
        return oldItem != null && oldItem === newItem
    }

    override fun isContentSame(oldItem: GameInfo?, newItem: GameInfo?): Boolean {
        // Content is compared only by gameCode through equalsNonEmpty.
        return oldItem?.gameCode.equalsNonEmpty(newItem?.gameCode)
    }

    fun isLoading(): Boolean {
        return loading
    }

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    override fun attach(lifecycleOwner: LifecycleOwner) {
        super.attach(lifecycleOwner)
        // MINI_GAME maps to "qq-game"; any other type sends no tab filter.
        tabType = when (gridType) {
            GameGridFragment.GameGridType.MOBILE -> "mobile"
            GameGridFragment.GameGridType.PC -> "pc"
            GameGridFragment.GameGridType.MINI_GAME -> "qq-game"
            else -> null
        }
    }

    private fun fillPlaceholders() {
        placeholders.clear()
        // The first page shows 9 placeholders; later pages add 3 + size % 3, e.g. 14 items give 5.
        val count = if (page == 0) 9 else 3 + size % 3
        repeat(count) {
            placeholders.add(GameGridAdapter.getLoadingItem())
        }
        if (page == 0) {
            setData(placeholders)
        } else {
            val tmp = items.toMutableList()
            tmp.addAll(placeholders)
            setData(tmp)
        }
    }

    override fun loadMore() {
        super.loadMore()
        // A request already in flight makes further calls no-ops until it answers or refresh
        // resets loading.
        if (loading) {
            return
        }
        if (noMore) {
            // Once finished, an empty page only strips any placeholders.
            appendPage(listOf())
            return
        }

        loading = true
        val curToken = ++requestToken
        fillPlaceholders()
        // Both callbacks compare curToken first, so only the newest request updates state.
        ServiceLocator.getService("game", GameService::class.java).requestGameList(tabType, keyword, page, pageSize, { resp ->
            if (curToken != requestToken) {
                return@requestGameList
            }
            loading = false
            val data = resp.gameList
            val onResponse = {
                if (page == 0) {
                    refreshData(data)
                } else {
                    // appendPage also removes this request's placeholders.
                    appendPage(data)
                }
                page += 1
                if (size == 0) {
                    noMore = true
                    showEmpty()
                } else if (data.isEmpty() || page * pageSize >= resp.totalCount) {
                    // With pageSize 15 and totalCount 40, page 3 gives 45 >= 40, so loading stops
                    // even though data was returned.
                    noMore = true
                    showNoMore()
                } else {
                    hideState()
                }
                insertRecommendBroadcasts()
            }
            // Deferring lets insertRecommendBroadcasts see the fetched broadcasts; a later
            // response replaces an earlier one still waiting.
            if (recommendLoading) {
                pendingCallback = { onResponse() }
            } else {
                onResponse()
            }
        }, { code, msg ->
            Logger.warn(TAG, "game load fail, code:$code, msg:$msg")
            if (curToken != requestToken) {
                return@requestGameList
            }
            loading = false
            // Clears placeholders without adding items; page stays the same for the retry.
            appendPage(listOf())
            showError()
        })
    }

    override fun appendPage(data: List<GameInfo>?) {
        Logger.info(TAG, "${toString()}, onLoadMore ${data?.size}")
        // Only the last item is checked, since placeholders are always appended at the end.
        val hasPlaceholders = items.lastOrNull() === GameGridAdapter.getLoadingItem()
        if (hasPlaceholders || !data.isNullOrEmpty()) {
            val newData = items.toMutableList()
            if (hasPlaceholders) {
                newData.removeAll { it === GameGridAdapter.getLoadingItem() }
            }
            if (!data.isNullOrEmpty()) {
                newData.addAll(data!!)
            }
            setData(newData)
        }
    }

    override fun refresh() {
        super.refresh()
        page = 0
        // Clearing loading lets the next loadMore issue a new request even if one is in flight;
        // the token change makes the old answer do nothing.
        loading = false
        noMore = false
        loadMore()
        // Broadcast slots differ per grid type; an empty slot, as for MINI_GAME, skips the
        // broadcast load.
        val pos = when (gridType) {
            GameGridFragment.GameGridType.MOBILE -> "mobile_game"
            GameGridFragment.GameGridType.PC -> "pc_game"
            GameGridFragment.GameGridType.OTHER -> "extra_game"
            else -> ""
        }
        if (pos.isNotEmpty()) {
            loadRecommendBroadcasts(pos) {
                // a deferred list response runs only once
                val callback = pendingCallback
                pendingCallback = null
                callback?.invoke()
            }
        }
    }

    private fun loadRecommendBroadcasts(pos: String, callback: () -> Unit) {
        recommendBroadcasts.clear()
        // While set, list responses wait in pendingCallback instead of applying.
        recommendLoading = true
        ServiceLocator.getService("broadcast", BroadcastService::class.java).getRecommendTopics(pos, {
            recommendLoading = false
            // Topics with no broadcasts are dropped, and ascending row order is needed for the
            // insert offset count.
            recommendBroadcasts.addAll(it.filter { topic -> topic.broadcastList.isNotEmpty() }.sortedWith(Comparator { o1, o2 -> o1.row.compareTo(o2.row) }))
            Logger.info(TAG, "get recommend broadcast list size: ${it.size}")
            // Reset here so positions are counted only against broadcasts from this load.
            shownRecommends.clear()
            callback()
        }, { _, _ ->
            recommendLoading = false
            // The callback still runs on failure so a waiting list response is applied, just
            // without broadcasts.
            callback()
        })
    }
}

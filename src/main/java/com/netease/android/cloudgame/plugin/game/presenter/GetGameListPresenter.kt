/*
 * Pages a game list from the games API into a GameRecyclerAdapter through
 * RecyclerRefreshLoadStatePresenter. The guarded entry points are loadFirstPage and loadNextPage:
 * they set loading and call refresh or loadMore. Those two build the same query from the page,
 * page size, live flag and the optional type, tag, excluded tag, source and only-main filters, and
 * send it. A successful refresh replaces the data and at once asks for the following page. Each
 * success advances page, and each failure clears the guard and leaves page unchanged. Items are
 * matched by gameId.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import app.contract.GameSelector.SelectGameOption
import logging.Logger
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.GameInfoListResponse
import com.netease.android.cloudgame.plugin.game.adapter.GameRecyclerAdapter
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.utils.equalsNonEmpty

class GetGameListPresenter(
    private val gameType: String, adapter: GameRecyclerAdapter,
    private val filterOption: SelectGameOption,
    private val tag: String? = null,
    private val excludeTag: String? = null,
    private val pageSize: Int = 20
) : RecyclerRefreshLoadStatePresenter<GameInfo>(adapter) {
    private val logTag = "GetGameListPresenter"

    /**
     * This is the index of the next page. After a refresh succeeds it is 1, so the follow-up
     * loadMore asks for page 1.
     */
    private var page = 0
    private var loading = false

    override fun loadMore() {
        super.loadMore()
        // Page, page size and live flag go into the path. For example, page 2 with the default
        // size gives page=2&per_page=20.
        var url = ApiUrls.buildUrl("/api/v2/games?page=%s&per_page=%s&live=%s",
            page, pageSize, filterOption.liveGame)
        val request = LoadMoreRequest(url)
            .setTimeout(15000)
        if (gameType.isNotEmpty()) {
            request.putParam("game_type", gameType)
        }
        if (!tag.isNullOrEmpty()) {
            request.putParam("tag", tag)
        }
        if (!excludeTag.isNullOrEmpty()) {
            request.putParam("not_tag", excludeTag)
        }
        // A source of 0 sends no src parameter at all, and any other value is sent as given.
        if (filterOption.source != 0) {
            request.putParam("src", filterOption.source)
        }
        if (filterOption.isOnlyMain) {
            request.putParam("only_main", true)
        }
        request.setSuccessCallback {
            onNextPageLoaded(it)
        }.setErrorCallback { code, msg ->
            onNextPageError(code, msg)
        }.send()
    }

    private fun onNextPageLoaded(resp: GameInfoListResponse) {
        loading = false
        // The counter moves before the items are appended, so a loadNextPage started from
        // appendPage already requests the following page.
        page++
        appendPage(resp.gameList)
    }

    private fun onNextPageError(code: Int, msg: String?) {
        Logger.e(logTag, "Fail to get game list: $code $msg")
        loading = false
        // Leaves page as it was, so the next load-more retries the same page.
        onLoadFailed()
    }

    override fun refresh() {
        super.refresh()
        // The page is always 0 here, whatever the page field holds.
        var url = ApiUrls.buildUrl("/api/v2/games?page=%s&per_page=%s&live=%s",
            0, pageSize, filterOption.liveGame)
        val request = RefreshRequest(url)
            .setTimeout(15000)
        if (gameType.isNotEmpty()) {
            request.putParam("game_type", gameType)
        }
        if (!tag.isNullOrEmpty()) {
            request.putParam("tag", tag)
        }
        if (!excludeTag.isNullOrEmpty()) {
            request.putParam("not_tag", excludeTag)
        }
        if (filterOption.source != 0) {
            request.putParam("src", filterOption.source)
        }
        if (filterOption.isOnlyMain) {
            request.putParam("only_main", true)
        }
        request.setSuccessCallback {
            onFirstPageLoaded(it)
        }.setErrorCallback { code, msg ->
            onFirstPageError(code, msg)
        }.send()
    }

    private fun onFirstPageLoaded(resp: GameInfoListResponse) {
        // The guard is cleared before loadNextPage below, otherwise that call would return at
        // once.
        loading = false
        page++
        refreshData(resp.gameList)
        // 每次刷新时都再加载下一页
        loadNextPage()
    }

    private fun onFirstPageError(code: Int, msg: String?) {
        Logger.e(logTag, "Fail to get game list: $code $msg")
        loading = false
        // page stays where loadFirstPage put it, so a retried refresh starts from 0 again.
        resetRefreshState()
    }

    /**
     * Identity delegates to the content check, so both comparisons reduce to comparing gameId with
     * equalsNonEmpty.
     */
    override fun isItemSame(t: GameInfo?, t2: GameInfo?): Boolean {
        return isContentSame(t, t2)
    }

    override fun isContentSame(t: GameInfo?, t2: GameInfo?): Boolean {
        return t?.gameId.equalsNonEmpty(t2?.gameId)
    }

    fun loadFirstPage() {
        Logger.d(logTag, "load first page, type $gameType, option $filterOption")
        // Returns while any request is in flight, including a next-page request.
        if (loading) {
            return
        }
        loading = true
        page = 0
        refresh()
    }

    fun loadNextPage() {
        Logger.d(logTag, "load next page $page, type $gameType, option $filterOption")
        if (loading) {
            return
        }
        loading = true
        loadMore()
    }

    private class LoadMoreRequest(url: String) : SimpleHttp.Request<GameInfoListResponse>(url)

    private class RefreshRequest(url: String) : SimpleHttp.Request<GameInfoListResponse>(url)
}

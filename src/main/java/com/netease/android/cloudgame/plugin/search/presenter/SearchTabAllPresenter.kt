/*
 * Keeps the search results for the "all" tab, with at most one result per search type, and shows
 * them in a RecyclerView in the fixed order of searchTypes. Results can arrive before or after the
 * presenter is attached. onAttach builds a new adapter from the stored list, sorted by that order,
 * and addSearchResult inserts any later result straight at its sorted position. While attached,
 * the presenter listens on the global event bus and reports game-result clicks with the keyword
 * given to setKeyword. onDetach unregisters and clears both the keyword and the results.
 */
package com.netease.android.cloudgame.plugin.search.presenter

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import com.netease.android.cloudgame.api.search.model.SearchResultResponse
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.search.adapter.SearchResultMultiAdapter
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.dp
import app.binding4.RecyclerBinding
import logging.Logger
import app.report.ReportServiceHolder
import search.SearchGameResultClickEvent

class SearchTabAllPresenter(
    lifecycleOwner: LifecycleOwner,
    private val binding: RecyclerBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root) {
    private val logTag = "SearchTabAllPresenter"
    /**
     * One decoration object is created here and reused on every attach, so repeated attaches
     * remove and re-add the same instance.
     */
    private val itemDecoration = GridSpacingItemDecoration().setSpacingInsets(0, dp(24), 0, dp(16))
    private var keyword: String? = null
    private val results = ArrayList<SearchResultResponse.SearchResult>()

    /**
     * Sets the display order of the result groups, and a type's index in this list is its sort
     * key. A type not in the list gets index -1, so it sorts ahead of every listed type.
     */
    private val searchTypes = listOf(
        ISearchService.SearchType.ACTIVITIES,
        ISearchService.SearchType.GY_MUSIC_SHEET,
        ISearchService.SearchType.GAME,
        ISearchService.SearchType.ROOM,
        ISearchService.SearchType.GROUP,
        ISearchService.SearchType.SHARE_STORAGE,
        ISearchService.SearchType.USER,
        ISearchService.SearchType.BROADCAST,
    )

    override fun onAttach() {
        super.onAttach()

        binding.recyclerView.layoutManager = LinearLayoutManager(context)

        // Only the first decoration is removed before this one is added, so a re-attach does not
        // stack the spacing twice.
        if (binding.recyclerView.itemDecorationCount > 0) {
            binding.recyclerView.removeItemDecorationAt(0)
        }
        binding.recyclerView.addItemDecoration(itemDecoration)

        val adapter = SearchResultMultiAdapter(context)
        // Replays results collected while detached. For example, GAME and ACTIVITIES stored in
        // that order come out as ACTIVITIES (key 0) and then GAME (key 2).
        adapter.setItems(results.sortedBy {
            searchTypes.indexOf(it.searchType)
        })
        adapter.notifyDataSetChanged()
        binding.recyclerView.adapter = adapter

        EventBuses.globalBus.register(this)
    }

    override fun onDetach() {
        super.onDetach()

        EventBuses.globalBus.unregister(this)
        keyword = null
        results.clear()
    }

    fun addSearchResult(result: SearchResultResponse.SearchResult) {
        // A second result of a type already stored is logged and dropped, even if its content
        // differs.
        if (results.firstOrNull { it.searchType == result.searchType } != null) {
            Logger.warn(logTag, "ignore duplicated search result, type ${result.searchType.type}")
            return
        }

        Logger.info(logTag, "add search result, type ${result.searchType.type}")
        results.add(result)

        // When detached, the result is only stored, and the next onAttach shows it.
        if (isAttached()) {
            val adapter = binding.recyclerView.adapter as SearchResultMultiAdapter
            // The new result is already in results, but it is not counted, because its key is not
            // smaller than its own key.
            adapter.insertResult(countResultsBefore(result.searchType), result)
            // 列表未向上滑动过（仍在顶部）时，插入后滚回顶部
            if (!binding.recyclerView.canScrollVertically(-1)) {
                binding.recyclerView.smoothScrollToPosition(0)
            }
        }
    }

    fun getBinding(): RecyclerBinding {
        return binding
    }

    /**
     * Counts the stored results whose key is lower than the given type's key. For example, with
     * ACTIVITIES (0) and USER (6) stored, adding ROOM (3) counts only ACTIVITIES and gives
     * position 1.
     */
    private fun countResultsBefore(searchType: ISearchService.SearchType): Int {
        return results.count { result ->
            (searchTypes.indexOf(searchType) > searchTypes.indexOf(result.searchType))
        }
    }

    @Subscribe("select_game_result_click")
    fun on(event: SearchGameResultClickEvent) {
        // Nothing is reported while the keyword is null or empty.
        if (!keyword.isNullOrEmpty()) {
            ReportServiceHolder.getService().userV2(
                "cgsearch_key_click",
                mapOf(
                    "keyword" to (keyword ?: ""),
                    "search_type" to ISearchService.SearchType.ALL.type,
                    "game_code" to (event.gameInfo.gameCode ?: ""),
                    "click_action" to event.clickAction,
                )
            )
        }
    }

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }
}

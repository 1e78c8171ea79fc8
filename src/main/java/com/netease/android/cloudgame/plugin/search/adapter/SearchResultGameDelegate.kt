/*
 * Shows up to three games as a horizontal strip of fixed-width cards inside a search result
 * section, with a button that posts a SearchParam for the full game search. Taps on a card or on
 * its action are not handled here. They are turned into SearchGameResultClickEvent posts on the
 * global bus, tagged "detail" or "startgame", and whatever receives them decides what happens.
 */
package com.netease.android.cloudgame.plugin.search.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import com.netease.android.cloudgame.api.search.model.SearchResultResponse
import com.netease.android.cloudgame.commonui.adapter.TypeDelegate
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.game.adapter.GameRecommendGridAdapter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import search.SearchGameResultClickEvent
import search.SearchParam
import searchres.R_layout
import searchres.R_string

@SuppressLint("NotifyDataSetChanged")
class SearchResultGameDelegate :
    TypeDelegate<SearchResultMultiAdapter.SearchResultViewHolder, SearchResultResponse.SearchResult>() {

    override fun getViewType(): Int {
        return SearchResultMultiAdapter.ViewType.GAME.ordinal
    }

    override fun bindViewHolder(
        holder: SearchResultMultiAdapter.SearchResultViewHolder,
        item: SearchResultResponse.SearchResult,
        payloads: List<Any>
    ) {
        holder.titleView.text = getResString(R_string.search_result_game)
        // Horizontal, not reversed, so the cards sit side by side in a single row.
        holder.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Removes the decoration from an earlier bind of this recycled holder so the spacing does
        // not accumulate.
        if (holder.recyclerView.itemDecorationCount > 0) {
            holder.recyclerView.removeItemDecorationAt(0)
        }
        holder.recyclerView.itemAnimator = null
        // Only the first of the four insets is non-zero, 8 dp, which spaces the cards along the
        // row.
        holder.recyclerView.addItemDecoration(
            GridSpacingItemDecoration()
                .setSpacingInsets(
                    8.dpToPx(),
                    0,
                    0,
                    0
                )
        )
        // Cards are fixed at 109 dp wide, and at most the first three display games are shown; the
        // cast assumes only game results reach this view type.
        holder.recyclerView.adapter = GameRecommendGridAdapter(context, "search").apply {
            val style = GameRecommendGridAdapter.GridStyle()
            style.width = 109.dpToPx()
            this.style = style
            val all = (item as SearchResultResponse.GameResult).displayGames
            setItems(all.take(3))
            notifyDataSetChanged()
            // Both listeners only post events, so the grid adapter itself never starts a game or
            // opens details.
            actionListener = StartGameListener()
            itemListener = DetailClickListener()
        }
        holder.moreButton.setDebouncedClickListener {
            EventBuses.globalBus
                .post(
                    SearchParam(ISearchService.SearchType.GAME)
                )
        }
    }

    override fun createViewHolder(parent: ViewGroup): SearchResultMultiAdapter.SearchResultViewHolder {
        return SearchResultMultiAdapter.SearchResultViewHolder(
            LayoutInflater.from(context)
                .inflate(
                    R_layout.search_result_section,
                    parent,
                    false
                )
        )
    }

    /**
     * Handles the card's action, posting the game with the "startgame" tag.
     */
    private class StartGameListener : GameRecommendGridAdapter.ActionClickListener {
        override fun onAction(gameInfo: GameInfo) {
            EventBuses.globalBus
                .post(
                    SearchGameResultClickEvent(gameInfo, "startgame")
                )
        }
    }

    /**
     * Handles a tap on the card itself, posting the game with the "detail" tag.
     */
    private class DetailClickListener : GameRecommendGridAdapter.ItemClickListener {
        override fun onClick(gameInfo: GameInfo) {
            EventBuses.globalBus
                .post(
                    SearchGameResultClickEvent(gameInfo, "detail")
                )
        }
    }
}

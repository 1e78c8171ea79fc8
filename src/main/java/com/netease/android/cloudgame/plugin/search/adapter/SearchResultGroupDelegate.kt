/*
 * Shows up to three chat groups as a nested vertical list inside a search result section, with a
 * button that posts a SearchParam for the full group search on the global bus. On every bind it
 * sets the title, layout manager and spacing, then replaces the inner adapter, as the broadcast
 * and game delegates do.
 */
package com.netease.android.cloudgame.plugin.search.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.android.cloudgame.api.livechat.adapter.GroupListAdapter
import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import com.netease.android.cloudgame.api.search.model.SearchResultResponse
import com.netease.android.cloudgame.commonui.adapter.TypeDelegate
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import search.SearchParam
import searchres.R_layout
import searchres.R_string

@SuppressLint("NotifyDataSetChanged")
class SearchResultGroupDelegate :
    TypeDelegate<SearchResultMultiAdapter.SearchResultViewHolder, SearchResultResponse.SearchResult>() {

    override fun getViewType(): Int {
        return SearchResultMultiAdapter.ViewType.GROUP.ordinal
    }

    override fun bindViewHolder(
        holder: SearchResultMultiAdapter.SearchResultViewHolder,
        item: SearchResultResponse.SearchResult,
        payloads: List<Any>
    ) {
        holder.titleView.text = getResString(R_string.search_result_group)
        // Vertical list, so the groups stack one per row.
        holder.recyclerView.layoutManager = LinearLayoutManager(context)
        // Removes the decoration from an earlier bind of this recycled holder so the row spacing
        // does not grow on each rebind.
        if (holder.recyclerView.itemDecorationCount > 0) {
            holder.recyclerView.removeItemDecorationAt(0)
        }
        holder.recyclerView.itemAnimator = null
        // Only the second of the four insets is non-zero, 8 dp, which spaces the stacked rows.
        holder.recyclerView.addItemDecoration(
            GridSpacingItemDecoration()
                .setSpacingInsets(
                    0.dpToPx(),
                    8.dpToPx(),
                    0,
                    0
                )
        )
        // A new adapter on each bind, given at most the first three groups; the cast assumes only
        // group results reach this view type.
        holder.recyclerView.adapter = GroupListAdapter(context).apply {
            setItems((item as SearchResultResponse.GroupResult).groups.take(3))
            notifyDataSetChanged()
        }
        // The section does not open the full list itself; it only posts a SearchParam for the
        // group type.
        holder.moreButton.setDebouncedClickListener {
            EventBuses.globalBus
                .post(
                    SearchParam(ISearchService.SearchType.GROUP)
                )
        }
    }

    /**
     * Uses the shared section layout unchanged, unlike the broadcast delegate, which clears its
     * side margins.
     */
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
}

/*
 * Renders the room section of the search results: a title, a two-column grid of up to four rooms,
 * and a "more" button that posts a room-type SearchParam on the global event bus. createViewHolder
 * inflates the shared search_result_item layout. bindViewHolder then sets up the holder's nested
 * RecyclerView again on every bind and builds a new RoomInfoListAdapter each time.
 */
package com.netease.android.cloudgame.plugin.search.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.netease.android.cloudgame.api.livegame.adapter.RoomInfoListAdapter
import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import com.netease.android.cloudgame.api.search.model.SearchResultResponse
import com.netease.android.cloudgame.commonui.adapter.TypeDelegate
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import search.R
import search.SearchParam

class SearchResultRoomDelegate : TypeDelegate<SearchResultMultiAdapter.SearchResultViewHolder, SearchResultResponse.SearchResult>() {
    /**
     * The view type is the ordinal of ROOM, so reordering the ViewType entries changes the value
     * this delegate reports.
     */
    override fun getViewType(): Int = SearchResultMultiAdapter.ViewType.ROOM.ordinal

    override fun bindViewHolder(
        holder: SearchResultMultiAdapter.SearchResultViewHolder,
        item: SearchResultResponse.SearchResult,
        payloads: List<Any>,
    ) {
        holder.titleView.text = getString(R.string.search_result_room)

        holder.recyclerView.layoutManager = GridLayoutManager(context, 2)
        // Holders are recycled, so the decoration added by an earlier bind is removed before a new
        // one is added. Without this, the spacing would stack up with every rebind.
        if (holder.recyclerView.itemDecorationCount > 0) {
            holder.recyclerView.removeItemDecorationAt(0)
        }
        holder.recyclerView.itemAnimator = null
        holder.recyclerView.addItemDecoration(GridSpacingItemDecoration().setSpacingInsets(8.dp(), 8.dp(), 0, 0))
        val recyclerView = holder.recyclerView
        val roomListAdapter = RoomInfoListAdapter(context, "search")
        // The cast throws ClassCastException if any other result type is bound to this view type.
        // take(4) fills at most two rows of the two-column grid and returns fewer rooms when the
        // list is shorter.
        roomListAdapter.setItems((item as SearchResultResponse.RoomResult).rooms.take(4))
        roomListAdapter.notifyDataSetChanged()
        recyclerView.adapter = roomListAdapter

        // The click asks for the full room search by posting SearchParam with SearchType.ROOM.
        holder.moreButton.setDebouncedClickListener {
            EventBuses.globalBus.post(SearchParam(ISearchService.SearchType.ROOM))
        }
    }

    override fun createViewHolder(parent: ViewGroup): SearchResultMultiAdapter.SearchResultViewHolder {
        return SearchResultMultiAdapter.SearchResultViewHolder(LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false))
    }
}

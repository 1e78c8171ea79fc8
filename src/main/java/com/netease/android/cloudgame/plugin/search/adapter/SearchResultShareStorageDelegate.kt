/*
 * Renders the shared-storage section of the search results: a title, a vertical list of up to
 * three entries from shareFileFeedInfoList, and a "more" button that posts a share-storage
 * SearchParam on the global bus. createViewHolder inflates a dedicated layout and sets the nested
 * list's side margins to zero once per holder. bindViewHolder then resets the list's layout
 * manager, decoration and adapter on each bind.
 */
package com.netease.android.cloudgame.plugin.search.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import com.netease.android.cloudgame.api.search.model.SearchResultResponse
import com.netease.android.cloudgame.commonui.adapter.TypeDelegate
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.plugin.share.adapter.ShareStorageAdapter
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import search.R
import search.SearchParam

class SearchResultShareStorageDelegate : TypeDelegate<SearchResultMultiAdapter.SearchResultViewHolder, SearchResultResponse.SearchResult>() {
    override fun getViewType(): Int = SearchResultMultiAdapter.ViewType.SHARE_STORAGE.ordinal

    /**
     * A full notifyDataSetChanged is acceptable here because it runs on a newly built adapter
     * before that adapter is attached, so there is no earlier state to diff against.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun bindViewHolder(
        holder: SearchResultMultiAdapter.SearchResultViewHolder,
        item: SearchResultResponse.SearchResult,
        payloads: List<Any>,
    ) {
        holder.titleView.text = getString(R.string.search_result_share_storage)

        holder.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            // Removing the decoration left on a recycled holder stops the spacing from building up
            // across rebinds.
            if (itemDecorationCount > 0) {
                removeItemDecorationAt(0)
            }
            // 取消item 变化时的动画
            itemAnimator = null
            addItemDecoration(GridSpacingItemDecoration().setSpacingInsets(0.dp(), 8.dp(), 16.dp(), 0))
        }
        val recyclerView = holder.recyclerView
        val adapter = ShareStorageAdapter(context, ShareStorageAdapter.Source.ALL_TAB)
        // take(3) limits the preview to three files. The cast fails with ClassCastException if a
        // different result type reaches this delegate.
        adapter.setItems((item as SearchResultResponse.ShareStorageResult).shareFileFeedInfoList.take(3))
        adapter.notifyDataSetChanged()
        recyclerView.adapter = adapter

        holder.moreButton.setDebouncedClickListener {
            EventBuses.globalBus.post(SearchParam(ISearchService.SearchType.SHARE_STORAGE))
        }
    }

    override fun createViewHolder(parent: ViewGroup): SearchResultMultiAdapter.SearchResultViewHolder {
        return SearchResultMultiAdapter.SearchResultViewHolder(LayoutInflater.from(context).inflate(R.layout.search_result_share_storage_item, parent, false)).apply {
            // 此处修改分享存储列表的左右边距
            val recycler = itemView.findViewById<View>(R.id.recycler_view)
            // This cast requires recycler_view's parent in search_result_share_storage_item to be
            // a ConstraintLayout. The params are assigned back so that the changed margins take
            // effect.
            val layout = recycler.layoutParams as ConstraintLayout.LayoutParams
            layout.leftMargin = 0
            layout.rightMargin = 0
            recycler.layoutParams = layout
        }
    }
}

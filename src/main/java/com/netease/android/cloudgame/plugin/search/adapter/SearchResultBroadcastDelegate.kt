/*
 * Shows up to three broadcast feed items as a nested vertical list inside a search result section,
 * with a button that asks for the full broadcast search. bindViewHolder rebuilds the inner list's
 * layout manager, spacing and adapter on each bind. createViewHolder remembers the last holder it
 * made and ties event bus registration to the attach state of that holder's inner list, so feed
 * update events are handled only while it is attached. On an update, the changed feed's detail is
 * fetched and swapped into the inner adapter in place.
 */
package com.netease.android.cloudgame.plugin.search.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import api.BroadcastApi
import events.BroadcastFeedUpdateEvent as BroadcastUpdateEvent
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import com.netease.android.cloudgame.api.search.model.SearchResultResponse
import com.netease.android.cloudgame.commonui.adapter.TypeDelegate
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastFeedAdapter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger
import search.SearchParam
import searchres.R_id
import searchres.R_layout
import searchres.R_string
import app.res2.ServiceLocator

@SuppressLint("NotifyDataSetChanged")
class SearchResultBroadcastDelegate :
    TypeDelegate<SearchResultMultiAdapter.SearchResultViewHolder, SearchResultResponse.SearchResult>() {

    /**
     * Last holder returned by createViewHolder; the update handler works on this holder only.
     */
    private var viewHolder: SearchResultMultiAdapter.SearchResultViewHolder? = null
    private val tag: String = "SearchResultBroadcastDelegate"

    override fun getViewType(): Int {
        return SearchResultMultiAdapter.ViewType.BROADCAST.ordinal
    }

    override fun bindViewHolder(
        holder: SearchResultMultiAdapter.SearchResultViewHolder,
        item: SearchResultResponse.SearchResult,
        payloads: List<Any>
    ) {
        holder.titleView.text = getResString(R_string.search_result_broadcast)
        holder.recyclerView.layoutManager = LinearLayoutManager(context)
        // Removes the decoration added by an earlier bind of this recycled holder so the spacing
        // does not stack up.
        if (holder.recyclerView.itemDecorationCount > 0) {
            holder.recyclerView.removeItemDecorationAt(0)
        }
        // With no item animator, adapter swaps and item changes are applied without animation.
        holder.recyclerView.itemAnimator = null
        holder.recyclerView.addItemDecoration(
            GridSpacingItemDecoration()
                .setSpacingInsets(
                    0.dpToPx(),
                    8.dpToPx(),
                    0,
                    0
                )
        )
        // A fresh adapter on each bind, filled with at most the first three broadcasts; five
        // results show three, and the rest are reached through the more button.
        holder.recyclerView.adapter = BroadcastFeedAdapter(context, BroadcastFeedAdapter.Source.search).apply {
            val all = (item as SearchResultResponse.BroadcastResult).broadcasts
            setItems(all.take(3))
            notifyDataSetChanged()
        }
        holder.moreButton.setDebouncedClickListener {
            // The section does not open the full list itself; it posts a SearchParam for the
            // broadcast type on the global bus.
            EventBuses.globalBus.post(SearchParam(ISearchService.SearchType.BROADCAST))
        }
    }

    /**
     * Runs only while registered; a null or empty feed id, or an inner adapter that is not a
     * BroadcastFeedAdapter, leaves the list untouched.
     */
    @Subscribe("broadcast_feed_update")
    fun on(event: BroadcastUpdateEvent) {
        Logger.info(tag, "broadcast ${event.feedId} updated")
        event.feedId.let {
            if (it.isNullOrEmpty()) return@let
            val adapter = (viewHolder!!.recyclerView.adapter as? BroadcastFeedAdapter) ?: return@let
            // On success the fetched detail replaces the matching item; on failure only the code
            // and message are logged.
            ServiceLocator.getService("broadcast", BroadcastApi::class.java)
                .getFeedDetail(it, { item -> replaceItem(adapter, item) }, { i, s -> logError(this, i, s) })
        }
    }

    override fun createViewHolder(parent: ViewGroup): SearchResultMultiAdapter.SearchResultViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(
                R_layout.search_result_section,
                parent,
                false
            )
        // Clears the content area's side margins for this section only; the same section layout is
        // used unchanged by other delegates.
        view.findViewById<View>(R_id.section_content).updateLayoutParams<ConstraintLayout.LayoutParams> {
            leftMargin = 0
            rightMargin = 0
        }
        return SearchResultMultiAdapter.SearchResultViewHolder(view).apply {
            viewHolder = this
            // Every holder's list adds the same listener, which registers this one delegate
            // instance.
            this.recyclerView.addOnAttachStateChangeListener(attachListener)
        }
    }

    // Listens for feed updates only while the list is attached
    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            EventBuses.globalBus.register(this@SearchResultBroadcastDelegate)
        }

        override fun onViewDetachedFromWindow(v: View) {
            EventBuses.globalBus.unregister(this@SearchResultBroadcastDelegate)
        }
    }

    private companion object {
        /**
         * Finds the first item equal to the fetched one, copies the list with it replaced, hands
         * the copy to setItems and notifies only that position with payload true; nothing changes
         * if no item matches.
         */
        private fun replaceItem(adapter: BroadcastFeedAdapter, item: BroadcastFeedItem) {
            val index = adapter.dataList.indexOfFirst { it == item }
            if (index >= 0) {
                val newItems = ArrayList<BroadcastFeedItem>()
                newItems.addAll(adapter.dataList)
                newItems[index] = item
                adapter.setItems(newItems)
                adapter.notifyItemChanged(index, true)
            }
        }

        /**
         * Logs under the delegate's own tag.
         */
        private fun logError(delegate: SearchResultBroadcastDelegate, code: Int, msg: String?) {
            Logger.error(delegate.tag, "code $code, msg $msg")
        }
    }
}

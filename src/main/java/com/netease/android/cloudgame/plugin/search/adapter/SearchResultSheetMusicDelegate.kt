/*
 * Renders the sheet-music section of the search results as a vertical list of up to three entries
 * with the "more" button hidden, and keeps those entries current through "sheet_music_update"
 * events. createViewHolder stores the holder and adds an attach listener to its nested list. That
 * listener registers this delegate on the global bus while the list is attached to a window and
 * unregisters it on detach. When an event arrives, on() fetches the named sheet music through
 * SheetMusicApi, and updateSheetMusic swaps the fetched item into the adapter currently on the
 * list.
 */
package com.netease.android.cloudgame.plugin.search.adapter

import model.SheetMusic
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.android.cloudgame.api.search.model.SearchResultResponse
import com.netease.android.cloudgame.api.sheetmusic.adapter.SheetMusicListAdapter
import com.netease.android.cloudgame.commonui.adapter.TypeDelegate
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.getString
import app.res2.ServiceLocator
import app.gameevent.TextValue
import logging.Logger
import sheetmusic.SheetMusicApi
import search.R

class SearchResultSheetMusicDelegate : TypeDelegate<SearchResultMultiAdapter.SearchResultViewHolder, SearchResultResponse.SearchResult>() {
    /**
     * Only the most recently created holder is kept, so events update that holder's list and no
     * other.
     */
    private var holder: SearchResultMultiAdapter.SearchResultViewHolder? = null
    private val tag: String = "SearchResultSheetMusicDelegate"
    /**
     * Because registration follows attach and detach, the delegate receives sheet-music events
     * only while the list is attached to a window.
     */
    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // attach后开始监听乐谱事件
            EventBuses.globalBus.register(this@SearchResultSheetMusicDelegate)
        }

        override fun onViewDetachedFromWindow(v: View) {
            // detach后取消监听乐谱事件
            EventBuses.globalBus.unregister(this@SearchResultSheetMusicDelegate)
        }
    }

    override fun getViewType(): Int = SearchResultMultiAdapter.ViewType.GY_MUSIC_SHEET.ordinal

    override fun bindViewHolder(
        holder: SearchResultMultiAdapter.SearchResultViewHolder,
        item: SearchResultResponse.SearchResult,
        payloads: List<Any>,
    ) {
        holder.titleView.text = getString(R.string.search_result_sheet_music)

        holder.recyclerView.layoutManager = LinearLayoutManager(context)
        if (holder.recyclerView.itemDecorationCount > 0) {
            holder.recyclerView.removeItemDecorationAt(0)
        }
        holder.recyclerView.itemAnimator = null
        holder.recyclerView.addItemDecoration(GridSpacingItemDecoration().setSpacingInsets(0.dp(), 8.dp(), 0, 0))
        // Each bind creates a new adapter, so on() reads the adapter back from the recycler
        // instead of keeping its own reference.
        holder.recyclerView.adapter = SheetMusicListAdapter(context).apply {
            setItems((item as SearchResultResponse.SheetMusicResult).musics.take(3))
            notifyDataSetChanged()
        }

        // This is set on every bind because this section posts no SearchParam. It keeps the button
        // of the shared layout hidden even on recycled holders.
        holder.moreButton.visibility = View.GONE
    }

    override fun createViewHolder(parent: ViewGroup): SearchResultMultiAdapter.SearchResultViewHolder {
        return SearchResultMultiAdapter.SearchResultViewHolder(LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false)).apply {
            this@SearchResultSheetMusicDelegate.holder = this
            this.recyclerView.addOnAttachStateChangeListener(attachListener)
        }
    }

    @Subscribe("sheet_music_update")
    fun on(event: TextValue) {
        Logger.info(tag, "sheet music ${event.text} updated")
        // Returns early if no holder has been created yet or if the list does not hold a
        // SheetMusicListAdapter, for example before the first bind.
        val _holder = holder ?: return
        val adapter = _holder.recyclerView.adapter as? SheetMusicListAdapter ?: return
        // The fetched item goes to updateSheetMusic together with the adapter that was captured
        // when the event arrived.
        ServiceLocator.get("sheetmusic", SheetMusicApi::class.java).getSheetMusic(event.text, {
            updateSheetMusic(adapter, it)
        }, null)
    }

    private fun updateSheetMusic(adapter: SheetMusicListAdapter, music: SheetMusic) {
        // indexOf relies on SheetMusic's equals. For example, with list [a, b, c] and a fetched b'
        // that equals b, index is 1 and the new list is [a, b', c]. An index of -1 leaves the list
        // unchanged.
        val index = adapter.dataList.indexOf(music)
        if (index >= 0) {
            // The list is copied and handed to setItems instead of being edited in place, and then
            // only the changed row is notified.
            val items = ArrayList<SheetMusic>()
            items.addAll(adapter.dataList)
            items[index] = music
            adapter.setItems(items)
            adapter.notifyItemContentChanged(index, true)
        }
    }
}

/*
 * Calls the wrapper's page point refresh when the items change as a whole, are inserted or are
 * removed. Moves and in-place item changes keep the default empty handling and trigger nothing.
 */
package com.netease.android.cloudgame.commonui.view

import androidx.recyclerview.widget.RecyclerView

/** Recounts the wrapper's page points whenever its adapter's items change. */
class PagerAdapterObserver(private val pagerWrapper: CGRecyclerViewPagerWrapper) : RecyclerView.AdapterDataObserver() {

    override fun onChanged() {
        CGRecyclerViewPagerWrapper.accessRefreshPagePoint(pagerWrapper)
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        CGRecyclerViewPagerWrapper.accessRefreshPagePoint(pagerWrapper)
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        CGRecyclerViewPagerWrapper.accessRefreshPagePoint(pagerWrapper)
    }
}

/*
 * Passes a whole change, an insert or a removal of pager items to the wrapper's
 * onPagerItemsChanged. Moves and in-place item changes trigger nothing.
 */
package com.netease.android.cloudgame.commonui.view

import androidx.recyclerview.widget.RecyclerView

/** Recounts the wrapper's page points whenever its pager's items change. */
class ViewPager2AdapterObserver(private val wrapper: CGViewPager2Wrapper) : RecyclerView.AdapterDataObserver() {

    override fun onChanged() {
        wrapper.onPagerItemsChanged()
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        wrapper.onPagerItemsChanged()
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        wrapper.onPagerItemsChanged()
    }
}

package com.netease.android.cloudgame.commonui.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Follows a vertical list's scrolling and reports the item nearest to a line at [anchorRatio] of
 * the list's height (the section being read), and the range of visible items, each when it changes.
 */
class RecyclerViewScrollHelper(private val recyclerView: RecyclerView, private val anchorRatio: Float) {

    interface ScrollCallback {
        fun onNearestChanged(nearest: Int) {}

        fun onVisibleRangeChanged(firstIndex: Int, lastIndex: Int) {}

        /** A scroll up reached the list's top. */
        fun onReachTop() {}

        /** A scroll down reached the list's bottom. */
        fun onReachBottom() {}
    }

    private var callback: ScrollCallback? = null
    private var lastIndex = -1
    private var firstVisible = -1
    private var lastVisible = -1

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateNearest()
                if (dy < 0 && !recyclerView.canScrollVertically(-1)) callback?.onReachTop()
                if (dy > 0 && !recyclerView.canScrollVertically(1)) callback?.onReachBottom()
            }
        })
    }

    fun setCallback(callback: ScrollCallback?) {
        this.callback = callback
    }

    /** The last nearest item reported; -1 before the first. */
    fun getLastIndex() = lastIndex

    /** Works the nearest item and the visible range out again and reports what changed. */
    fun updateNearest() {
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val first = manager.findFirstVisibleItemPosition()
        val last = manager.findLastVisibleItemPosition()
        if (first < 0) return
        if (first != firstVisible || last != lastVisible) {
            firstVisible = first
            lastVisible = last
            callback?.onVisibleRangeChanged(first, last)
        }
        val anchor = recyclerView.height * anchorRatio
        var nearest = first
        for (i in first..last) {
            val view = manager.findViewByPosition(i) ?: continue
            if (view.top <= anchor) nearest = i else break
        }
        // At the bottom of the list the last item is the one being read.
        if (!recyclerView.canScrollVertically(1)) nearest = last
        if (nearest != lastIndex) {
            lastIndex = nearest
            callback?.onNearestChanged(nearest)
        }
    }
}

package com.netease.android.cloudgame.commonui.view

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

abstract class BaseContentAdapter<VH : RecyclerView.ViewHolder, T>(context: Context) : HeaderFooterRecyclerAdapter<VH, T>(context) {

    companion object

    /**
     * One extra item at each end of the content.
     */
    protected val extraViewCount
        get() = 2

    /**
     * For example, 5 items in total gives 3 content items.
     */
    val contentCount
        get() = super.getItemCount() - extraViewCount

    // Positions 0 and contentCount + 1 are extra items that wrap to the last and the first content item
    fun getContentPosition(pos: Int): Int {
        // With 3 content items, position 0 gives 2, position 4 gives 0, and positions 1–3 give
        // 0–2.
        return when (pos) {
            0 -> contentCount - 1
            contentCount + 1 -> 0
            else -> pos - 1
        }
    }
}

/*
 * Offsets RecyclerView items by their adapter position: the first item gets all four given
 * offsets, the last gets only right and bottom ones set from left and top, and every other item
 * gets right and bottom only.
 */
package com.netease.android.cloudgame.commonui.view

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class EdgeSpacingItemDecoration(
        private var bottom: Int = 0,
        private var top: Int = 0,
        private var right: Int = 0,
        private var left: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemCount = state.itemCount
        // With a single item the right and bottom offsets reuse the left and top values.
        if (itemCount == 1) {
            outRect.set(left, top, left, top)
        } else {
            val position = parent.getChildAdapterPosition(view)
            when (position) {
                0 -> {
                    outRect.set(left, top, right, bottom)
                }
                itemCount - 1 -> {
                    outRect.set(0, 0, left, top)
                }
                else -> {
                    outRect.set(0, 0, right, bottom)
                }
            }
        }
    }
}

/*
 * Gives every content item half the vertical spacing above and below it and half the horizontal
 * spacing on each side, so two neighbours are separated by the full spacing. Header and footer
 * rows of a HeaderFooterRecyclerAdapter get no offset.
 */
package com.netease.android.cloudgame.commonui.view

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    private val verticalSpacing: Int,
    private val horizontalSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)

        val adapter = parent.adapter
        if (adapter is HeaderFooterRecyclerAdapter<*, *>) {
            val isHeader = adapter.isHeaderPosition(position)
            val isFooter = adapter.isFooterPosition(position)
            if (isHeader || isFooter) {
                return
            }
        }

        // Odd values lose a pixel, e.g. spacing 5 gives 2 on each side.
        outRect.top = verticalSpacing / 2
        outRect.bottom = verticalSpacing / 2
        outRect.left = horizontalSpacing / 2
        outRect.right = horizontalSpacing / 2
    }
}

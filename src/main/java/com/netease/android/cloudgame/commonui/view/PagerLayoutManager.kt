/*
 * A linear layout manager that shows the last visible item at full size and the others shrunk to
 * sideScale across the scroll axis (scaleY when horizontal, scaleX when vertical). During a scroll
 * the last visible item and the one before it are rescaled step by step in opposite directions by
 * the distance moved; after a layout and when scrolling stops, every child is set exactly.
 */
package com.netease.android.cloudgame.commonui.view

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import logging.Logger
import kotlin.math.max
import kotlin.math.min

class PagerLayoutManager protected constructor() : LinearLayoutManager(null) {

    private var tag: String? = null
    /**
     * Scale of every child other than the last visible one.
     */
    var sideScale: Float = 0f
        private set

    override fun onLayoutCompleted(state: RecyclerView.State) {
        super.onLayoutCompleted(state)
        applyScaleToChildren()
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        // 0 is the idle state, so scales are snapped once scrolling ends.
        if (state == 0) {
            applyScaleToChildren()
        }
    }

    /**
     * The child equal to findViewByPosition(position) gets scale 1 and every other child gets sideScale; orientation
     * decides whether scaleY or scaleX is set.
     */
    private fun applyScaleToChildren() {
        val position = findLastVisibleItemPosition()
        Logger.info(tag, "visible position $position")
        val view = findViewByPosition(position)
        for (index in 0 until childCount) {
            if (orientation == 0) {
                getChildAt(index)?.scaleY = if (getChildAt(index) == view)  1f else sideScale
            } else {
                getChildAt(index)?.scaleX = if (getChildAt(index) == view)  1f else sideScale
            }
        }
    }

    /**
     * Adds dScale and clamps: a shrink stops at sideScale and a growth at 1.
     */
    private fun scaleChild(view: View, dScale: Float) {
        val scale = (if (orientation == 0) view.scaleY else view.scaleX) + dScale
        if (dScale < 0) {
            if (orientation == 0) view.scaleY = max(scale, sideScale) else view.scaleX = max(scale, sideScale)
        } else {
            if (orientation == 0) view.scaleY = min(scale, 1f) else view.scaleX = min(scale, 1f)
        }
    }

    // 按滚动距离调整当前项与前一项的缩放
    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scrollBy = super.scrollHorizontallyBy(dx, recycler, state)
        var position = findLastVisibleItemPosition()
        var view = findViewByPosition(position)
        if (view != null) {
            // Uses the distance actually scrolled; e.g. sideScale 0.8, width 500 and 50 px give
            // +0.04, so half a width covers the whole range. The previous item gets the same step
            // negated, and a backward scroll reverses both.
            val dScale = scrollBy * 2f / view.width.toFloat() * (1f - sideScale)
            scaleChild(view, dScale)
        }
        if (position > 0) {
            view = findViewByPosition(--position)
            if (view != null) {
                val dScale = - (scrollBy * 2f / view.width.toFloat() * (1f - sideScale))
                scaleChild(view, dScale)
            }
        }
        return scrollBy
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scrollBy = super.scrollVerticallyBy(dy, recycler, state)
        var position = findLastVisibleItemPosition()
        var view = findViewByPosition(position)
        if (view != null) {
            // Same as the horizontal case, with item height in place of width.
            val dScale = scrollBy * 2f / view.height.toFloat() * (1f - sideScale)
            scaleChild(view, dScale)
        }
        if (position > 0) {
            view = findViewByPosition(--position)
            if (view != null) {
                val dScale = - (scrollBy * 2f / view.height.toFloat() * (1f - sideScale))
                scaleChild(view, dScale)
            }
        }
        return scrollBy
    }
}

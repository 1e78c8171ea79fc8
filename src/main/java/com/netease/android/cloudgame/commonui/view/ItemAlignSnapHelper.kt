/*
 * Snaps a RecyclerView so the chosen item lines up with the start of the list instead of its
 * center. Choosing which item to snap to is inherited from LinearSnapHelper; only the scroll
 * distance is replaced.
 */
package com.netease.android.cloudgame.commonui.view

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.LinearSnapHelper

class ItemAlignSnapHelper : LinearSnapHelper() {
    private var horizontalHelper: OrientationHelper? = null
    private var verticalHelper: OrientationHelper? = null

    /**
     * Created on first use and then reused for every later call, whichever layout manager is
     * passed.
     */
    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager)
        }
        return horizontalHelper!!
    }

    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager)
        }
        return verticalHelper!!
    }

    private fun distanceToStart(targetView: View, helper: OrientationHelper): Int {
        // Example: decorated start 100, start padding 16, left decoration 8 gives 76, so the
        // item's decorated start settles at 24. The identity check against verticalHelper decides
        // whether the top or the left inset is used.
        return helper.getDecoratedStart(targetView) - helper.startAfterPadding - if (helper === verticalHelper) helper.layoutManager.getTopDecorationHeight(targetView) else helper.layoutManager.getLeftDecorationWidth(targetView)
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        // Index 0 is the x scroll and index 1 is the y scroll; the cross axis stays 0.
        val out = IntArray(2)
        // The layout manager must be a LinearLayoutManager or a subclass, or this cast throws.
        if ((layoutManager as LinearLayoutManager).orientation == LinearLayoutManager.HORIZONTAL) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager))
            out[1] = 0
        } else {
            out[0] = 0
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager))
        }

        return out
    }
}

package com.netease.android.cloudgame.commonui.view

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.n_2
import androidx.recyclerview.widget.o_2

/**
 * Snaps along the LinearLayoutManager's orientation only, and the other component of the result is
 * always 0.
 */
class ItemAlignSnapHelper : o_2() {
    private var horizontalHelper: n_2? = null
    private var verticalHelper: n_2? = null

    /**
     * Created once and cached, so the first layout manager passed is used for later calls too.
     */
    private fun getHorizontalHelper(layoutManager: RecyclerView.o_2): n_2 {
        if (horizontalHelper == null) {
            horizontalHelper = n_2.a(layoutManager)
        }
        return horizontalHelper!!
    }

    private fun getVerticalHelper(layoutManager: RecyclerView.o_2): n_2 {
        if (verticalHelper == null) {
            verticalHelper = n_2.c(layoutManager)
        }
        return verticalHelper!!
    }

    private fun distanceToStart(targetView: View, helper: n_2): Int {
        return helper.g(targetView) - helper.n() - helper.k().l0(targetView)
    }

    override fun c(layoutManager: RecyclerView.o_2, targetView: View): IntArray {
        val out = IntArray(2)
        // Needs a LinearLayoutManager. Any other manager throws ClassCastException on this cast.
        if ((layoutManager as LinearLayoutManager).y2() == LinearLayoutManager.HORIZONTAL) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager))
            out[1] = 0
        } else {
            out[0] = 0
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager))
        }

        return out
    }
}

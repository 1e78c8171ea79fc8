package scroller

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/** A smooth scroller that snaps its target to the given side (-1: start/top, 1: end, 0: nearest). */
class TopSmoothScroller(context: Context, private val snapPreference: Int = SNAP_TO_START) :
    LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference(): Int = snapPreference

    override fun getHorizontalSnapPreference(): Int = snapPreference
}

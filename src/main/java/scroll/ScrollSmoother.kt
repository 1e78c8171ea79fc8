package scroll

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Smooth scroll to a target position that snaps the target to the start (-1), the end (1) or
 * anywhere (0) it shows, at speedFactor times the default speed (0.01: a hundredth of it).
 */
class ScrollSmoother(
    context: Context,
    private val snapPreference: Int = SNAP_TO_ANY,
    private val speedFactor: Float = 1f
) : LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference() = snapPreference

    override fun getHorizontalSnapPreference() = snapPreference

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
        super.calculateSpeedPerPixel(displayMetrics) / speedFactor
}

package layout

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Scrolls a list to a tab's section. direction picks where the section ends up: -1 (SNAP_TO_START)
 * puts its top at the list's top, 1 (SNAP_TO_END) its bottom at the list's bottom.
 */
class TabSmoothScroller(context: Context, private val direction: Int = SNAP_TO_START) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int = direction
}

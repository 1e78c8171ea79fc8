package commonui

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * Shows pageCount pages at once: the current page full size, its neighbours shrunk to scaleRatio
 * and drawn closer so that each neighbour covers coverRatio of the gap a full-size page would
 * leave; pages beyond pageCount / 2 are hidden.
 */
class PageTransformer(
    private val scaleRatio: Float,
    private val pageCount: Int,
    private val coverRatio: Float
) : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val distance = abs(position)
        val scale = if (distance >= 1f) scaleRatio else 1f - (1f - scaleRatio) * distance
        page.scaleX = scale
        page.scaleY = scale
        // A page shrunk to scale leaves (1 - scale) / 2 of its width empty on each side.
        page.translationX = -position * page.width * (1f - scale) / 2f * (1f + coverRatio)
        page.translationZ = -distance
        page.visibility = if (distance >= pageCount / 2 + 1) View.INVISIBLE else View.VISIBLE
    }
}

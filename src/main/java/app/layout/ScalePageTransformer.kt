package app.layout

import android.view.View
import com.netease.android.cloudgame.commonui.layoutmanager.GalleryLayoutManager
import kotlin.math.abs

/**
 * Shrinks gallery items towards the sides: the centred item keeps its size, an item a whole step
 * away (position -1 or 1) is drawn at scale.
 */
class ScalePageTransformer(val scale: Float = 0.8f) : GalleryLayoutManager.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        val factor = 1f - (1f - scale) * abs(position)
        view.scaleX = factor
        view.scaleY = factor
    }
}

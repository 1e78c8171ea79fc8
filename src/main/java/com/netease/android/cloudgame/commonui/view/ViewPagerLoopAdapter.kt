package com.netease.android.cloudgame.commonui.view

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * A pager adapter that pages round and round: with more than one real page it reports a very large
 * count, and position p shows real page p % [getRealCount].
 */
abstract class ViewPagerLoopAdapter : PagerAdapter() {

    abstract fun getRealCount(): Int

    /** Makes the view of real page [position]; null shows nothing. */
    abstract fun createView(container: ViewGroup, position: Int): View?

    /** Fills the view made by [createView] and adds it to [container]. */
    open fun bindView(container: ViewGroup, position: Int, parentView: View) {
        container.addView(parentView)
    }

    override fun getCount(): Int {
        val real = getRealCount()
        return if (real > 1) LOOP_COUNT else real
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val real = getRealCount()
        val index = if (real > 0) position % real else position
        val view = createView(container, index) ?: View(container.context)
        bindView(container, index, view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun getItemPosition(item: Any) = POSITION_NONE

    companion object {
        private const val LOOP_COUNT = 10000
    }
}

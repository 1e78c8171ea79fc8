/*
 * A ViewPager adapter base that keeps a list of items, wraps each subclass-built view in a new
 * FrameLayout, and records the page the pager last made primary. instantiateItem tags the inner
 * view with its item under tag_image_info before the frame is attached, so the view can read the
 * item when it attaches. setPrimaryItem unwraps that same frame to expose the inner view and its
 * position.
 */
package com.netease.android.cloudgame.plugin.image.viewer

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import image.R
import logging.Logger

abstract class AbstractImageViewerAdapter<T, V : View> : PagerAdapter() {
    private val logTag = "AbstractImageViewerAdapter"

    private val itemList = ArrayList<T>()

    val items: List<T>
        get() = itemList

    private var currentView: V? = null
    private var currentPosition: Int? = -1

    /**
     * Replaces the whole list, and null leaves it empty. The pager is not told here, so
     * ImagePreviewActivity calls notifyDataSetChanged right after.
     */
    fun setItems(items: List<T>?) {
        this.itemList.clear()
        items?.apply {
            this@AbstractImageViewerAdapter.itemList.addAll(this)
        }
    }

    fun getCurrentView(): V? = currentView

    fun getCurrentPosition(): Int? = currentPosition

    override fun getCount(): Int = itemList.size

    override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {
        Logger.d(logTag, "instantiateItem position:$position")
        val frameLayout = FrameLayout(viewGroup.context)
        val view = createItemView(viewGroup, position)
        view.setTag(R.id.tag_image_info, items[position])
        frameLayout.addView(view)
        viewGroup.addView(frameLayout)
        return frameLayout
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        @Suppress("UNCHECKED_CAST")
        currentView = (`object` as FrameLayout).getChildAt(0) as V
        currentPosition = position
    }

    override fun destroyItem(viewGroup: ViewGroup, position: Int, `object`: Any) {
        // The object is the FrameLayout returned by instantiateItem, which isViewFromObject
        // matches by identity.
        viewGroup.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    abstract fun createItemView(viewGroup: ViewGroup, position: Int): V
}

/*
 * Shows a list of pendants as ViewPager pages, each a full-size, center-cropped image loaded from
 * the pendant's image URL. setData swaps the whole list, and the pager rebuilds every page because
 * getItemPosition always answers POSITION_NONE. Taps are forwarded to the listener set through
 * setOnItemClickListener, if any.
 */
package com.netease.android.cloudgame.plugin.banner.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.Pendant
import com.netease.android.cloudgame.utils.setDebouncedClickListener

/** The pages of a pendant banner: one image a pendant; a tap hands the pendant to the listener. */
class PendantAdapter : PagerAdapter() {

    interface OnItemClickListener {
        fun onPendantClick(position: Int, pendant: Pendant)
    }

    private var pendants: List<Pendant> = emptyList()
    private var listener: OnItemClickListener? = null

    fun setData(list: List<Pendant>) {
        pendants = list
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun getCount(): Int = pendants.size

    /**
     * instantiateItem returns the ImageView itself as the page key, so a page matches its key only
     * when they are the same object.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val pendant = pendants[position]
        val view = ImageView(container.context)
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        ImageLoader.glideLoader.displayUrl(container.context, view, pendant.image)
        // The position and pendant are captured when the page is built, and the listener field is
        // read only at tap time, so a listener set later still gets taps.
        view.setDebouncedClickListener { listener?.onPendantClick(position, pendant) }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    /**
     * The key is the view that instantiateItem returned, so it can be removed from the container
     * directly.
     */
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    /** Pages are rebuilt after setData, since a position may now hold another pendant. */
    override fun getItemPosition(item: Any): Int = POSITION_NONE
}

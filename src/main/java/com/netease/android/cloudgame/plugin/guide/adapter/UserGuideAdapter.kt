/*
 * Supplies the pages of a looping guide pager: createView inflates one page, restyled for the
 * live-tab guide type, and bindView fills it from the item at that position and attaches it to the
 * container. Items are copied in through setItems, and the pager reads the page count from
 * getRealCount, so callers notify the adapter after setting items, as the guide dialog does.
 */
package com.netease.android.cloudgame.plugin.guide.adapter

import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.android.cloudgame.commonui.view.ViewPagerLoopAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.UserGuideItem
import com.netease.android.cloudgame.plugin.export.interfaces.IGuideService
import com.netease.android.cloudgame.plugin.export.interfaces.IGuideService.GuideType
import com.netease.android.cloudgame.utils.dp2px
import com.netease.android.cloudgame.utils.getResColor
import guide.color
import guide.id
import guide.layout
import logging.Logger

class UserGuideAdapter(val type: GuideType) : ViewPagerLoopAdapter() {

    private val TAG = "UserGuideAdapter"
    /**
     * Own copy of the items; bindView indexes it directly, so positions must lie within 0 until
     * getRealCount().
     */
    private val items = ArrayList<UserGuideItem>()

    /**
     * Replaces the whole list but does not notify the pager; the caller calls notifyDataSetChanged
     * afterwards.
     */
    fun setItems(items: List<UserGuideItem>) {
        this.items.clear()
        this.items.addAll(items)
    }
    override fun getRealCount(): Int {
        return items.size
    }

    /**
     * Works on a page returned by createView: loads the image URL, fills title and description,
     * and adds the page to the container itself.
     */
    override fun bindView(container: ViewGroup, position: Int, parentView: View) {
        (parentView.findViewById<View>(id.guide_image) as ImageView).run {
            adjustViewBounds = true
            ImageLoader.glideLoader.displayUrl(
                container.context,
                this,
                items[position].image
            )
        }

        // A null or empty title hides the view with INVISIBLE, so it still takes its space in the
        // page.
        if (!TextUtils.isEmpty(items[position].title)) {
            (parentView.findViewById<View>(id.guide_title) as TextView).text = items[position].title
        } else {
            (parentView.findViewById<View>(id.guide_title) as TextView).visibility = View.INVISIBLE
        }
        // The description is HTML formatted
        if (!TextUtils.isEmpty(items[position].desc)) {
            (parentView.findViewById<View>(id.guide_desc) as TextView).text =
                Html.fromHtml(items[position].desc.toString())
        } else {
            (parentView.findViewById<View>(id.guide_desc) as TextView).visibility = View.INVISIBLE
        }
        container.addView(parentView)
    }

    /**
     * Builds a fresh page on every call; inflating with attachToRoot false leaves attaching it to
     * bindView.
     */
    override fun createView(container: ViewGroup, position: Int): View? {
        Logger.verbose(TAG, "instantiateView, $position")

        val parentView = LayoutInflater.from(container.context)
            .inflate(layout.user_guide_item, container, false)

        val titleView = parentView.findViewById<View>(id.guide_title) as TextView
        val descView = parentView.findViewById<View>(id.guide_desc) as TextView
        val imageView = parentView.findViewById<View>(id.guide_image) as ImageView

        // Live-tab pages get a 22sp title, their own title and description colours, 8dp top
        // margins and no left or right margin on the image.
        if (type == IGuideService.GuideType.type_live_tab) {
            titleView.setTextSize(22.0f)
            titleView.setTextColor(getResColor(color.live_tab_title))
            descView.setTextColor(getResColor(color.live_tab_desc))

            // The params are cast to LinearLayout params and reassigned so the new margins take
            // effect.
            val descParams = descView.layoutParams as LinearLayout.LayoutParams
            descParams.topMargin = dp2px(8)
            descView.layoutParams = descParams

            val imageParams = imageView.layoutParams as LinearLayout.LayoutParams
            imageParams.leftMargin = 0
            imageParams.rightMargin = 0
            imageParams.topMargin = dp2px(8)
            imageView.layoutParams = imageParams
        }
        return parentView
    }
}

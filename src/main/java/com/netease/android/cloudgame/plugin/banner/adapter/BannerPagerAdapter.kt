package com.netease.android.cloudgame.plugin.banner.adapter

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.report.ReportServiceHolder
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.utils.setDebouncedClickListener

/**
 * The pages of a banner pager: one picture a banner (with its title when a title size is set); a
 * tap hands the banner to the listener. The page shown is reported once under pageId, until
 * pause() stops the reports; the next data refresh starts them again.
 */
class BannerPagerAdapter(private val pageId: String = "") : PagerAdapter() {

    interface BannerItemListener {
        fun onBannerClick(position: Int, info: BannerInfo)
    }

    private var banners: List<BannerInfo> = emptyList()
    private var listener: BannerItemListener? = null
    private var cornerRadius = 0
    private var spacing = 0
    private var titleTextSize = 0f
    private var indicatorMargin = 0
    private var paused = false
    private val shown = HashSet<String>()

    fun setData(list: List<BannerInfo>) {
        banners = list
    }

    fun setItemListener(listener: BannerItemListener?) {
        this.listener = listener
    }

    fun setCornerRadius(px: Int) {
        cornerRadius = px
    }

    /** The gap in pixels between a page's picture and its neighbours. */
    fun setSpacing(px: Int) {
        spacing = px
    }

    fun setTitleTextSize(sp: Float) {
        titleTextSize = sp
    }

    /** The room in pixels kept under the title for the pager's indicator. */
    fun setIndicatorMargin(px: Int) {
        indicatorMargin = px
    }

    fun pause() {
        paused = true
    }

    override fun notifyDataSetChanged() {
        paused = false
        shown.clear()
        super.notifyDataSetChanged()
    }

    override fun getCount(): Int = banners.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val banner = banners[position]
        val context = container.context
        val page = FrameLayout(context)
        page.setPadding(spacing / 2, 0, spacing / 2, 0)
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        page.addView(image, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        ImageLoader.glideLoader.displayRoundedUrl(context, image, banner.image, null, cornerRadius)
        if (titleTextSize > 0 && !banner.title.isNullOrEmpty()) {
            val title = TextView(context)
            title.text = banner.title
            title.setTextColor(Color.WHITE)
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize)
            title.setPadding(indicatorMargin / 2, 0, indicatorMargin / 2, indicatorMargin)
            page.addView(title, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        }
        page.setDebouncedClickListener { listener?.onBannerClick(position, banner) }
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return page
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        val banner = banners.getOrNull(position) ?: return
        if (!paused && shown.add(banner.id ?: position.toString())) {
            ReportServiceHolder.service.userV2("banner_show", mapOf("page" to pageId, "banner_id" to (banner.id ?: "")))
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    /** Pages are rebuilt after setData, since a position may now hold another banner. */
    override fun getItemPosition(item: Any): Int = POSITION_NONE
}

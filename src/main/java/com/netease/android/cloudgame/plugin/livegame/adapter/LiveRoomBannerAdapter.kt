package com.netease.android.cloudgame.plugin.livegame.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.utils.setDebouncedClickListener

/** The live room's banner pages: one picture a banner; a tap hands the banner to the click listener. */
class LiveRoomBannerAdapter : PagerAdapter() {

    interface BannerClickListener {
        fun onBannerClick(position: Int, banner: BannerInfo)
    }

    private var banners: List<BannerInfo> = emptyList()
    private var clickListener: BannerClickListener? = null

    fun setBanners(list: List<BannerInfo>) {
        banners = list
        notifyDataSetChanged()
    }

    fun setClickListener(listener: BannerClickListener?) {
        clickListener = listener
    }

    fun getBanner(position: Int): BannerInfo? = banners.getOrNull(position)

    override fun getCount(): Int = banners.size

    override fun getItemPosition(item: Any): Int = PagerAdapter.POSITION_NONE

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val banner = banners[position]
        val image = ImageView(container.context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        ImageLoader.glideLoader.displayUrl(container.context, image, banner.image)
        image.setDebouncedClickListener { clickListener?.onBannerClick(position, banner) }
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}

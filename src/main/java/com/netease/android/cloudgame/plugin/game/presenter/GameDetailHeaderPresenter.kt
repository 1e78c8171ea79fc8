/*
 * Fills a game detail header from a GameDetailInfo: the title with a delayed marquee, an icon
 * image, an auto-switching carousel of activity banners and a row of tag views. bindGameInfo is
 * the single entry point; it sets the title and icon, then hands off to bindActivityBanners and
 * bindGameTags, and each of those hides its container when its list is empty. All views come from
 * the PagerBinding passed in, whose root is also the view given to AbstractViewPresenter.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import app.activityresult.ApplicationHolder
import app.binding5.PagerBinding
import app.contract.PendantApi
import app.ids.LayoutIds
import app.ids.ViewIds
import app.res2.ServiceLocator
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.banner.adapter.BannerPagerAdapter
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.plugin.game.model.GameDetailInfo
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import logging.Logger

class GameDetailHeaderPresenter(lifecycleOwner: LifecycleOwner, private val binding: PagerBinding) : AbstractViewPresenter(
    lifecycleOwner, binding.root) {

    private val TAG = "GameDetailHeaderPresenter"

    override fun onAttach() {
        super.onAttach()
    }

    override fun onDetach() {
        super.onDetach()
    }

    fun bindGameInfo(info :GameDetailInfo) {
        binding.titleView.text = (info.gameInfo?.name ?: "")

        // Marquee for the title, started after a delay
        binding.titleView.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            isHorizontalFadingEdgeEnabled = true
            setHorizontallyScrolling(true)
            // The marquee is set up 3000 ms after binding, and startMarquee then waits another 300
            // ms before selecting the view. A TextView marquee scrolls only while the view is
            // selected or focused. Each call to bindGameInfo posts another of these delayed
            // runnables.
            postDelayed({ startMarquee(binding.titleView) }, 3000)
        }

        ImageLoader.glideLoader
            .displayUrl(context, binding.bannerImage, info.gameInfo?.icon)
        bindActivityBanners(info)
        bindGameTags(info)
    }

    private fun bindActivityBanners(info: GameDetailInfo) {
        Logger.log(TAG, "detail activity size ${info.activityBanners.size}")
        // With no banners, the wrapper is hidden and auto-switch is turned off, so the hidden
        // pager does not keep switching pages.
        if (info.activityBanners.isEmpty()) {
            binding.pagerWrapper.visibility = View.GONE
            binding.pagerWrapper.setAutoSwitch(false)
            return
        }
        binding.pagerWrapper.visibility = View.VISIBLE
        val pagerAdapter = BannerPagerAdapter().apply {
            setCornerRadius(12.dpToPx())
            setSpacing(11.dpToPx())
            setData(info.activityBanners)
            notifyDataSetChanged()
        }
        binding.pagerWrapper.setAutoSwitch(true)
        // The interval comes only from the first banner's staySeconds, converted to milliseconds;
        // for example, 5 seconds gives 5000L. The emptiness check above guarantees first() has an
        // element.
        binding.pagerWrapper.setSwitchInterval(info.activityBanners.first().staySeconds * 1000L)
        pagerAdapter.setItemListener(object : BannerPagerAdapter.BannerItemListener {
            override fun onBannerClick(position: Int, bannerInfo: BannerInfo) {
                // Handle banner click
                Logger.log(TAG, "click banner $position, $bannerInfo")
                // The click is reported and forwarded only when the context resolves to an
                // AppCompatActivity; otherwise it is only logged.
                val activity = context.getActivity() as? AppCompatActivity
                if (activity != null) {
                    ApplicationHolder.getReportService().userV2("details_activity", hashMapOf<String, Any>("position" to position))
                    ServiceLocator.get("banner", PendantApi::class.java).clickBanner(activity, bannerInfo)
                }
            }
        })
        binding.viewPager.adapter = pagerAdapter
    }

    private fun bindGameTags(info: GameDetailInfo) {
        Logger.log(TAG, "game tag list ${info.gameDetail?.tagList}")
        // isNullOrEmpty covers three cases: a null gameDetail, a null tagList and an empty
        // tagList.
        if (info.gameDetail?.tagList.isNullOrEmpty()) {
            binding.tagFlow.visibility = View.GONE
            return
        }
        binding.tagFlow.visibility = View.VISIBLE
        // Tags from an earlier binding are cleared first, so binding again does not duplicate
        // them.
        binding.tagFlow.removeAllViews()
        info.gameDetail?.tagList?.forEach { tag ->
            binding.tagFlow.addView(LayoutInflater.from(context).inflate(LayoutIds.tagItem, null).apply {
                findViewById<TextView>(ViewIds.tagText).text = tag
            })
        }
    }

    companion object {
        /**
         * 开启跑马灯效果
         *
         */
        private fun startMarquee(view: TextView) {
            view.setSingleLine(true)
            view.setEllipsize(TextUtils.TruncateAt.MARQUEE)
            // -1 makes the marquee repeat indefinitely.
            view.marqueeRepeatLimit = -1
            view.postDelayed({ selectForMarquee(view) }, 300)
        }

        private fun selectForMarquee(view: TextView) {
            view.setSelected(true)
        }
    }
}

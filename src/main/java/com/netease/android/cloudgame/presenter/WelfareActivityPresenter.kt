/*
 * Fills a vertical list of welfare activity banners fetched from the banner service for the
 * "mobile_welfare" position. A needRefresh flag gates each fetch: attach and onSwitchIn try to
 * refresh, the fetch clears the flag, and onShow or a page change away from the WELFARE fragment
 * sets it again. The response callback rebuilds the list from scratch, reports an exposure per
 * banner and wires clicks to the banner service. It then posts WelfareActivityLoadedEvent on the
 * global bus. onAttach registers with the event bus and LifecycleBinder, and onDetach undoes both.
 */
package com.netease.android.cloudgame.presenter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner

import app.banner.BannerService
import app.event.PageChangedEvent
import events.WelfareActivityLoadedEvent
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.ui.binding2.WelfareActivityBinding

import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudpc.R

import logging.Logger

class WelfareActivityPresenter(
    lifecycleOwner: LifecycleOwner,
    val binding: WelfareActivityBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root), LifecycleListener {

    private val tag = "WelfareActivityPresenter"
    /**
     * Starts true, so the first attach always fetches.
     */
    private var needRefresh = true

    /**
     * Maps a status name to its label; a null or unknown status gives an empty string.
     */
    private fun getStatusText(status: String?) = when (status) {
        BannerInfo.Status.running.name -> getResString(R.string.app_welfare_activity_status_running)
        BannerInfo.Status.ended.name -> getResString(R.string.app_welfare_activity_status_end)
        BannerInfo.Status.prerun.name -> getResString(R.string.app_welfare_activity_status_preview)
        else -> ""
    }

    private fun refreshBanners() {
        Logger.info(tag, "refresh banner, needRefresh $needRefresh")
        if (!needRefresh) {
            return
        }
        // Cleared before the request, so calls made before the next onShow or qualifying page
        // change return early, even if this request never answers.
        needRefresh = false

        ServiceLocator.getService("banner", BannerService::class.java).getBannerList("mobile_welfare", emptyMap(), SimpleHttp.ResponseCallback { list ->
            Logger.info(tag, "banner size ${list.size}")
            // The response can arrive after onDetach; the views are left untouched then.
            if (!isAttached()) {
                return@ResponseCallback
            }
            // Removes earlier items so that a repeated refresh replaces the list instead of
            // appending to it.
            binding.activityList.removeAllViews()
             // Native ad banners are dropped; every other action type becomes an item.
             for (info in list.filter { it.actionType != BannerInfo.ActionType.native_banner_ad.name }) {
                ReportServiceHolder.getService().userV2("activity_bannerexpose",
                    mapOf("activity_id" to (info.id ?: ""))
                )
                // Inflating with the parent but without attaching yields the
                // LinearLayout.LayoutParams that the cast below needs; addView at the end of the
                // loop attaches the item.
                val item = LayoutInflater.from(context).inflate(R.layout.main_ui_welfare_activity_banner_item, binding.activityList, false)
                val layoutParams = item.layoutParams as LinearLayout.LayoutParams
                // Puts a 16 dp gap above every item, the first one included.
                layoutParams.topMargin = 16.dpToPx()
                item.layoutParams = layoutParams
                ImageLoader.glideLoader.displayUrl(context, item.findViewById(R.id.banner_iv), info.image)
                // A titled banner shows its text over a visible mask; an untitled one keeps the
                // text view's space (INVISIBLE) but removes the mask.
                if (!TextUtils.isEmpty(info.title)) {
                    item.findViewById<TextView>(R.id.banner_tv)!!.text = info.title
                    item.findViewById<View>(R.id.banner_mask)!!.visibility = View.VISIBLE
                } else {
                    item.findViewById<TextView>(R.id.banner_tv)!!.visibility = View.INVISIBLE
                    item.findViewById<View>(R.id.banner_mask)!!.visibility = View.GONE
                }
                // The click is always reported, but the banner opens only when the context
                // resolves to an AppCompatActivity.
                item.setDebouncedClickListener {
                    ReportServiceHolder.getService().userV2("activity_bannerclick",
                        mapOf("activity_id" to (info.id?:"") )
                    )
                    (getActivity(context) as? AppCompatActivity)?.let { ctx ->
                        ServiceLocator.getService("banner", BannerService::class.java)
                            .clickBanner(ctx, info)
                    }
                }
                val statusIv = item.findViewById<SwitchButton>(R.id.banner_status)
                // The switch is on only for running; ended, prerun and unknown statuses all show
                // as off, with the off text from getStatusText (empty for unknown).
                val isRunning = BannerInfo.Status.running.name == info.status
                statusIv!!.setIsOn(isRunning)
                if (isRunning) {
                    statusIv.setOnText(getStatusText(info.status))
                } else {
                    statusIv.setOffText(getStatusText(info.status))
                }
                binding.activityList.addView(item)
            }
            // Posted on the handler, so the event goes out after this callback has added all
            // items.
            CGApp.getHandler().post {
                postBannerUpdated()
            }
        }, null)
    }

    private fun postBannerUpdated() {
        EventBuses.globalBus.post(WelfareActivityLoadedEvent())
    }

    /**
     * Called when the welfare tab becomes current; it fetches only if needRefresh was set.
     */
    fun onSwitchIn() {
        Logger.info(tag, "onSwitchIn")
        refreshBanners()
    }

    fun onSwitchOut() {
        Logger.info(tag, "onSwitchOut")
    }

    override fun onShow() {
        needRefresh = true
    }

    override fun onAttach() {
        super.onAttach()
        EventBuses.globalBus.register(this)
        LifecycleBinder.register(this)
        refreshBanners()
    }

    override fun onDetach() {
        super.onDetach()
        EventBuses.globalBus.unregister(this)
        LifecycleBinder.unregister(this)
    }

    @Subscribe("MainUIPageChange")
    fun on(msg: PageChangedEvent) {
        // Example: moving to any fragment other than WELFARE marks the list stale, so the next
        // onSwitchIn reloads it.
        if (msg.fragmentId != AbstractMainUIFragment.FragmentId.WELFARE) {
            needRefresh = true
        }
    }
}

/*
 * Drives the welfare sign-in page: on attach it creates a WelfareSignDailyPresenter for the daily
 * section and, for logged-in users, requests an embedded feed ad for the benefits slot. A
 * needRefresh flag decides whether onSwitchIn reloads sign info and user info. The flag is set by
 * onShow and by page changes away from WELFARE, and cleared by onSwitchIn. Lifecycle pause and
 * resume are forwarded to the loaded ad. onDetach undoes each registration made in onAttach and
 * destroys the ad.
 */
package com.netease.android.cloudgame.presenter

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.netease.android.cloudgame.api.ad.AdLayoutHelper
import com.netease.android.cloudgame.api.ad.model.EmbedAdsInfo
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.utils.getActivity
import binding2.WelfareSignBinding
import logging.Logger
import app.login.LoginStore
import ad.AdReporter
import ad.AdService
import ad.AdapterObserver
import adview.AdView
import app.event.PageChangedEvent
import app.contract.SessionState
import app.contract.UserInfoService
import app.res2.ServiceLocator

class WelfareSignPresenter(lifecycleOwner: LifecycleOwner, private val binding: WelfareSignBinding) :
    AbstractViewPresenter(lifecycleOwner, binding.root), LifecycleListener, LifecycleObserver {

    private val logTag = "WelfareSignPresenter"

    /**
     * Created in onAttach. It is declared as the base type, so calls specific to the daily
     * presenter go through a safe cast.
     */
    private var dailyPresenter: AbstractViewPresenter? = null
    /**
     * Stays null unless a valid feed ad loaded for a supported platform.
     */
    private var adView: AdView? = null

    /**
     * Starts true, so the first onSwitchIn always reloads.
     */
    private var needRefresh: Boolean = true

    override fun onShow() {
        needRefresh = true
    }

    override fun onAttach() {
        super.onAttach()

        EventBuses.globalBus.register(this)

        attachDailyPresenter()

        // Login is checked only at attach time; logging in later does not request the ad here.
        if (LoginStore.getInstance().isLoggedIn()) {
            loadBenefitsAds()
        }

        // Registers for LifecycleListener callbacks such as onShow and for lifecycle pause/resume
        // events. Both are removed in onDetach.
        LifecycleBinder.register(this)
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onDetach() {
        super.onDetach()
        dailyPresenter?.onDetach()
        EventBuses.globalBus.unregister(this)
        adView?.destroy()
        LifecycleBinder.unregister(this)
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    @Subscribe("MainUIPageChange")
    fun on(event: PageChangedEvent) {
        // Leaving for any other page forces a reload on the next switch-in.
        if (event.fragmentId != AbstractMainUIFragment.FragmentId.WELFARE) {
            needRefresh = true
        }
    }

    private fun attachDailyPresenter() {
        dailyPresenter = WelfareSignDailyPresenter(lifecycleOwner, binding.dailyContainer)
        dailyPresenter?.onAttach()
    }

    private fun loadBenefitsAds() {
        ServiceLocator.getService("ad", AdService::class.java).requestEmbedAd("benefits_ads",
            { onBenefitsAdsLoaded(it) },
            { code, msg ->
                onBenefitsAdsError(code, msg)
            })
    }

    private fun onBenefitsAdsLoaded(info: EmbedAdsInfo) {
        // An invalid config hides the whole ad area.
        if (!info.isConfigValid()) {
            binding.benefitsAds.benefitsAdContainer.setVisibility(View.GONE)
        } else {
            val activity = context.getActivity()
            // Without an activity or a feed-type ad, adView keeps whatever it held before, yet the
            // container below is still made visible.
            if (activity != null && info.isFeedAdType()) {
                // When the session flag is true, only the Ubix platform may build an ad; any other
                // platform clears adView instead.
                if (ServiceLocator.getService(SessionState::class.java).getSessionFlag() == true && !info.isUbixPlatform()) {
                    Logger.w(logTag, "some thing went wrong, abort getPreload FeedAdResource!")
                    adView = null
                } else {
                    // Chooses the factory by platform, and a null adsId is passed as an empty
                    // string. If no platform matches, the current adView is kept.
                    adView = when {
                        info.isToponPlatform() -> {
                            ServiceLocator.getService("ad", AdReporter::class.java)
                                    .createToponFeedAd(activity, info.adsId ?: "")
                        }
                        info.isGroMorePlatform() -> {
                            ServiceLocator.getService("ad", AdReporter::class.java)
                                    .createGroMoreFeedAd(activity, info.adsId ?: "")
                        }
                        info.isUbixPlatform() -> {
                            ServiceLocator.getService("ad", AdReporter::class.java)
                                    .createUbixFeedAd(activity, info.adsId ?: "")
                        }
                        else -> adView
                    }
                }
            }
            adView?.setAdPosition("benefits_ads")
            binding.benefitsAds.benefitsAdContainer.setVisibility(View.VISIBLE)

            // Renders into the benefits frame using the two widths from AdLayoutHelper, with an
            // observer that overrides nothing.
            adView?.render(binding.benefitsAds.benefitsAdFrame,
                AdLayoutHelper.INSTANCE.computeAdWidth(context),
                AdLayoutHelper.INSTANCE.getAdWidth(context),
                object : AdapterObserver() {
                })
        }
    }

    /**
     * Any load failure hides the ad area, whatever the code and message.
     */
    private fun onBenefitsAdsError(code: Int, msg: String) {
        binding.benefitsAds.benefitsAdContainer.setVisibility(View.GONE)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        adView?.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        adView?.onResume()
    }

    fun onSwitchIn() {
        Logger.info(logTag, "onSwitchIn, needRefresh $needRefresh")
        // Skips the reload when nothing has marked the page stale since the last switch-in.
        if (!needRefresh) return
        needRefresh = false
        (dailyPresenter as? WelfareSignDailyPresenter)?.reloadSignInfo()
        // User info is refreshed only for logged-in users, with both arguments left null.
        if (LoginStore.getInstance().isLoggedIn()) {
            ServiceLocator.getService(UserInfoService::class.java).getMyUserInfo(null, null)
        }
    }

    fun onSwitchOut() {
        Logger.info(logTag, "onSwitchOut")
        (dailyPresenter as? WelfareSignDailyPresenter)?.onReset()
    }
}

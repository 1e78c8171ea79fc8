/*
 * Shows a home banner pager from a ViewStub, loading banners on switchIn and turning auto
 * switching on or off on attach, resume, stop and switchOut. switchIn uses a list cached in
 * HomeDataManager once, clearing it, and otherwise requests one from the "banner" service; both
 * paths end in successFunc, which builds a new pager adapter and sets the switch interval.
 * lastSuccessTime limits fetching to once per 300000 ms. onShow, onDetach and load errors reset it
 * to 0, so the next switchIn fetches again. hasDataShow keeps banners already shown visible when a
 * later load fails.
 */
package com.netease.android.cloudgame.presenter

import android.view.View
import android.view.ViewStub
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.contract.PendantApi
import app.res2.ServiceLocator
import app.ui.binding2.GameBannerPagerBinding
import com.netease.android.cloudgame.HomeDataManager
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.plugin.banner.adapter.BannerPagerAdapter
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.utils.getActivity
import logging.Logger
import kotlin.math.abs

class GameBannerPresenter(
    lifecycleOwner: LifecycleOwner,
    private val vs: ViewStub,
) : AbstractViewPresenter(lifecycleOwner, vs), LifecycleObserver, LifecycleListener {

    /**
     * Null until the stub inflates, so every use goes through ?. or an early return.
     */
    private var binding: GameBannerPagerBinding? = null

    private var lastSuccessTime = 0L
    private var hasDataShow = false

    private val logTag = "GameBannerPresenter"

    init {
        // Binding is created only when the stub inflates, which happens when it is first made
        // visible.
        vs.setOnInflateListener { _, inflated -> onViewInflated(vs, inflated) }
    }

    private fun onViewInflated(vs: ViewStub, inflated: View) {
        val binding = GameBannerPagerBinding.bind(inflated)
        binding.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(v: View) {
            }

            override fun onViewAttachedToWindow(v: View) {
                // Auto switching resumes each time the inflated view is attached to a window;
                // detaching does nothing here.
                binding.pagerWrapper.setAutoSwitch(true)
            }
        })
        this.binding = binding
    }

    private fun invokeCallback(callback: (List<BannerInfo>) -> Unit, data: List<BannerInfo>) {
        callback(data)
    }

    private fun onLoadError(code: Int, error: String?) {
        // After banners have been shown, an error leaves them visible and only hides the stub if
        // nothing was shown yet.
        if (!hasDataShow) {
            vs.visibility = View.GONE
        }
        // Zero makes the next switchIn's elapsed check true, so a failed load is retried on the
        // next switch in.
        lastSuccessTime = 0L
        Logger.debug(logTag, "lastSuccessTime force = ${lastSuccessTime}")
    }

    fun switchOut() {
        Logger.info(logTag, "onSwitchOut")
        val binding = binding ?: return

        binding.pagerWrapper.setAutoSwitch(false)
        val pagerAdapter = binding.gameBannerPager.adapter
        // Only a BannerPagerAdapter is paused; any other adapter type is left running.
        if (pagerAdapter is BannerPagerAdapter) {
            pagerAdapter.pause()
        }
    }

    override fun onShow() {
        lastSuccessTime = 0L
        Logger.debug(logTag, "lastSuccessTime force = ${lastSuccessTime}")
    }

    override fun onAttach() {
        super.onAttach()
        // Registers for the @OnLifecycleEvent callbacks onResume and onStop below.
        lifecycleOwner.lifecycle.addObserver(this)
        LifecycleBinder.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        lifecycleOwner.lifecycle.removeObserver(this)
        LifecycleBinder.unregister(this)

        // Detaching clears the throttle and the shown flag, so a later attach starts as if no data
        // had loaded.
        lastSuccessTime = 0L
        hasDataShow = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Logger.info(logTag, "onResume")
        binding?.pagerWrapper?.setAutoSwitch(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Logger.info(logTag, "onStop")
        binding?.pagerWrapper?.setAutoSwitch(false)
    }


    fun switchIn() {
        binding?.pagerWrapper?.setAutoSwitch(true)

        val needRefresh =
            abs(System.currentTimeMillis() - lastSuccessTime) > 300000L
        Logger.info(
            logTag,
            "onSwitchIn, needRefresh needRefresh = $needRefresh, lastSuccessTime = $lastSuccessTime, hasDataShow = $hasDataShow"
        )

        if (!needRefresh) {
            return
        }

        val successFunc = { infos: List<BannerInfo> ->
            if (isAttached) {
                if (infos.isNotEmpty()) {
                    hasDataShow = true
                    vs.visibility = View.VISIBLE

                    binding?.also {
                        // Each refresh builds a new adapter and replaces the pager's adapter
                        // instead of updating the old one.
                        val pagerAdapter = BannerPagerAdapter("mobile_home")
                        pagerAdapter.setData(infos)
                        pagerAdapter.notifyDataSetChanged()
                        pagerAdapter.setItemListener(object : BannerPagerAdapter.BannerItemListener {
                            override fun onBannerClick(position: Int, info: BannerInfo) {
                                val actionType = info.actionType
                                if (actionType.isNullOrEmpty()) {
                                    return
                                }
                                // Clicks go to the "banner" service only when the view's context
                                // gives an AppCompatActivity.
                                val activity = getActivity(context) ?: return
                                if (activity is AppCompatActivity) {
                                    ServiceLocator.getService(
                                        "banner",
                                        PendantApi::class.java
                                    ).clickBanner(activity, info)
                                }
                            }
                        })
                        it.gameBannerPager.adapter = pagerAdapter
                    }
                    // The first banner's staySeconds sets the interval for all banners, e.g. 5
                    // seconds gives 5000 ms.
                    binding?.pagerWrapper?.setSwitchInterval(infos[0].staySeconds * 1000L)
                    binding?.pagerWrapper?.setAutoSwitch(true)
                } else {
                    hasDataShow = false
                    vs.visibility = View.GONE
                }

                // Recorded for empty and non-empty results alike, so an empty list also stops
                // refetching for 300000 ms.
                lastSuccessTime = System.currentTimeMillis()
                Logger.debug(logTag, "lastSuccessTime force = ${lastSuccessTime}")
            }
        }

        val infoList = HomeDataManager.getBannerList()
        if (infoList != null) {
            // Cleared before use so a cached list is consumed at most once; later refreshes go to
            // the service.
            HomeDataManager.setBannerList(null)
            successFunc(infoList)
        } else {
            ServiceLocator.getService("banner", PendantApi::class.java)
                .getBannerList(
                    "mobile_home", emptyMap(),
                    { list: List<BannerInfo> -> invokeCallback(successFunc, list) },
                    { code: Int, msg: String? ->
                        onLoadError(
                            code,
                            msg
                        )
                    })
        }
    }
}

/*
 * Shows an auto-rotating banner pager on the search page only while banners exist and the search
 * text is empty. onAttach binds the shared view model, asks PendantApi for "mobile_search" banners
 * and registers the presenter as a lifecycle observer. The lifecycle callbacks turn rotation on at
 * resume and off at stop. hasBanners links the banner result with the title observer, so later
 * text changes cannot reveal an empty pager.
 */
package com.netease.android.cloudgame.plugin.search.presenter

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.contract.PendantApi
import com.netease.android.cloudgame.plugin.banner.adapter.BannerPagerAdapter
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.getActivity
import logging.Logger
import app.binding4.PagerBinding
import app.viewmodel.TextStateViewModel
import app.res2.ServiceLocator

class SearchBannerPresenter(lifecycleOwner: LifecycleOwner, private val binding: PagerBinding)
    : AbstractViewPresenter(lifecycleOwner, binding.root), LifecycleObserver {

    private val tag = "SearchBannerPresenter"

    private lateinit var searchContentViewModel: TextStateViewModel

    /**
     * Set only when a banner result arrives; until then updateVisibility keeps the pager hidden
     * even with empty text.
     */
    private var hasBanners = false

    private val searchTextObserver = Observer { value: String? ->
        updateVisibility(value)
    }

    private fun updateVisibility(content: String?) {
        // Both conditions must hold: with banners loaded and "abc" typed, the pager is hidden;
        // clearing the text shows it again.
        binding.root.visibility = if (hasBanners && content.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    override fun onAttach() {
        super.onAttach()
        searchContentViewModel =
            ViewModelProvider(getActivity(context) as ViewModelStoreOwner)[TextStateViewModel::class.java]
        searchContentViewModel.title.observe(lifecycleOwner, searchTextObserver)

        ServiceLocator.get("banner", PendantApi::class.java).getBannerList("mobile_search", emptyMap(), { data: List<BannerInfo> ->
            onBannersLoaded(data)
        }, null)
        // Lets the annotated onResume and onStop receive events; onDetach removes the
        // registration.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onDetach() {
        super.onDetach()
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Logger.d(tag, "onResume")
        binding.viewPagerWrapper.setAutoSwitch(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Logger.d(tag, "onStop")
        binding.viewPagerWrapper.setAutoSwitch(false)
    }

    private fun onBannersLoaded(data: List<BannerInfo>) {
        Logger.d(tag, "get search banner: $data")
        if (!isAttached) {
            return
        }
        // Set before the empty check, so an empty result also keeps later title changes from
        // showing the pager.
        hasBanners = data.isNotEmpty()
        if (data.isEmpty()) {
            binding.root.visibility = View.GONE
            return
        }
        // Applies the same rule as updateVisibility to the current title, since the observer may
        // have fired before the banners arrived.
        binding.root.visibility =
            if (searchContentViewModel.title.value.isNullOrEmpty()) View.VISIBLE else View.GONE
        // init ViewPager
        binding.viewPagerWrapper.setSwitchInterval(data[0].staySeconds * 1000L)
        binding.viewPager.apply {
            // Each load installs a new adapter, replacing any earlier one.
            adapter = BannerPagerAdapter("mobile_search").also {
                it.setData(data)
                it.notifyDataSetChanged()
                it.setItemListener(object : BannerPagerAdapter.BannerItemListener {
                    override fun onBannerClick(position: Int, banner: BannerInfo) {
                        // Clicks are ignored when the host activity is not an AppCompatActivity.
                        val activity = getActivity(context) as? AppCompatActivity ?: return
                        ServiceLocator.get("banner", PendantApi::class.java)
                            .clickBanner(activity, banner)
                    }
                })
            }
        }
    }
}

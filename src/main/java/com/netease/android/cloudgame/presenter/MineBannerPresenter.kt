/*
 * Runs the profile-page banner carousel. loadBanners fetches the list once, and onBannerLoaded
 * configures the pager wrapper and hands a padded copy of the list to the adapter. A failure or an
 * empty list hides the whole view. Auto-switching follows the lifecycle, turning on in onResume
 * and off in onStop. Callers can also toggle it through startAutoSwitch and stopAutoSwitch.
 */
package com.netease.android.cloudgame.presenter

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import com.netease.android.cloudgame.plugin.banner.adapter.BannerRvAdapter
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.utils.hideView
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.show
import app.contract.PendantApi
import app.ui.binding2.MineBannerBinding
import logging.Logger
import app.res2.ServiceLocator

class MineBannerPresenter(
        lifecycleOwner: LifecycleOwner,
        val binding: MineBannerBinding)
    : AbstractViewPresenter(lifecycleOwner, binding.root), DefaultLifecycleObserver {
    /**
     * Set only after a successful load while attached, so a failed load lets the next loadBanners
     * call try again.
     */
    private var dataLoaded: Boolean = false
    private val adapter = BannerRvAdapter(context)
    companion object {
        private const val TAG = "MineBannerPresenter"
    }

    init {
        initView()
    }

    /**
     * Needs a non-empty list, since list.last() and list.first() throw otherwise. For example,
     * [A,B,C] becomes [C,A,B,C,A], size 5, and a single [A] becomes [A,A] and then [A,A,A,A], size
     * 4.
     */
    private fun expandBannerList(list: List<BannerInfo>): List<BannerInfo> {
        val newBannerList = ArrayList<BannerInfo>()
        newBannerList.addAll(list)
        // 当轮播 banner 只有一个时，补影分身以支持左右滑动
        if (list.size == 1) {
            newBannerList.addAll(list)
        }
        // 首尾追加影分身，实现轮播效果
        newBannerList.add(0, list.last())
        newBannerList.add(list.first())
        Logger.info(TAG, "origin size: ${list.size}, expand banner list size: ${newBannerList.size}")
        return newBannerList
    }

    private fun initView() {
        binding.viewPager.isNestedScrollingEnabled = false
        binding.viewPager.adapter = adapter
        binding.wrapper.pageCount = 3
        binding.wrapper.setAutoSwitch(true)
        // Passes every selected position to the adapter so it knows the current page.
        binding.wrapper.pageChangeCallback = (object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                adapter.setCurrentPosition(position)
            }
        })
        binding.wrapper.attachPagerLater(binding.viewPager, binding.pagePoint)
        binding.leftButton.setDebouncedClickListener {
            binding.wrapper.scrollToPrevious()
        }
        binding.rightButton.setDebouncedClickListener {
            binding.wrapper.scrollToNext()
        }
    }

    private fun onBannerLoaded(list: List<BannerInfo>) {
        // A result arriving after detach is dropped and leaves dataLoaded false.
        if (!isAttached) return
        dataLoaded = true
        show(binding.root)
        if (list.isNotEmpty()) {
            binding.wrapper.showPagePoint = list.size > 1
            // The switch interval comes from the first banner only; a staySeconds of 5 gives 5000
            // ms.
            binding.wrapper.switchInterval = list[0].staySeconds * 1000L
            // Keeps two pages off screen when there are more than two banners, otherwise one.
            binding.viewPager.offscreenPageLimit = if (list.size > 2) 2 else 1
            adapter.setItems(expandBannerList(list))
            adapter.notifyDataSetChanged()
            Logger.info(TAG, "banner data load success, size: ${list.size}, switchInterval: ${list[0].staySeconds}")
        } else {
            hideView(binding.root)
        }
    }

    private fun onBannerLoadFailed(code: Int, msg: String?) {
        Logger.warn(TAG, "get banner list fail in mine page, code: $code, msg: $msg")
        hideView(binding.root)
    }

    private fun setAutoSwitch(enable : Boolean) {
        binding.wrapper.setAutoSwitch(enable)
    }

    override fun onAttach() {
        super.onAttach()
        // Registering in onAttach and removing in onDetach limits the onResume and onStop
        // callbacks to the attached period.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onDetach() {
        lifecycleOwner.lifecycle.removeObserver(this)
        super.onDetach()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        setAutoSwitch(true)
    }

    override fun onStop(owner: LifecycleOwner) {
        setAutoSwitch(false)
        super.onStop(owner)
    }

    fun loadBanners() {
        if (dataLoaded) return
        ServiceLocator.get("banner", PendantApi::class.java).getBannerList(
            "personal_center", null,
            { onBannerLoaded(it) }, { code, msg -> onBannerLoadFailed(code, msg) }
        )
    }

    fun startAutoSwitch() {
        setAutoSwitch(true)
    }

    fun stopAutoSwitch() {
        setAutoSwitch(false)
        // Besides stopping rotation, this releases the adapter's resources.
        adapter.release()
    }
}

/*
 * Shows a welfare panel: a scrollable tab strip above a vertical list in which each tab's section
 * is added as a header row, with tab selection and list scroll kept in step. On attach, if
 * runtimeRequest is set, earlier tabs, headers and strip entries are cleared, the searchBar view
 * is shown, and GamingWelfareService is asked for tabs for the game code; onTabsLoaded then adds a
 * strip tab and, for known types, a section with its presenter, and selects the default tab.
 * Selecting a tab smooth-scrolls the list to the header at the same position, while
 * RecyclerViewScrollHelper callbacks select the tab for the nearest header or, at the list ends,
 * the first or last tab. Presenters and the global event bus registration are released in
 * onDetachedFromWindow.
 */
package com.netease.android.cloudgame.gaming.view.menu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding3.ListPageBinding
import app.binding3.RecyclerPageBinding
import app.binding3.TabPageBinding
import app.contract.UserInfoService
import app.gameevent.GamingMenuRefreshEvent
import layout.TabSmoothScroller
import logging.Logger
import app.res2.ServiceLocator
import app.resources.ColorRes
import app.resources.DrawableIds
import app.resources.ResourceIdsPrimary
import com.google.android.material.tabs.TabLayout
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.BlankAdapter
import com.netease.android.cloudgame.commonui.view.RecyclerViewScrollHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.data.GamingWelfareTab
import com.netease.android.cloudgame.gaming.data.GamingWelfareTabType
import com.netease.android.cloudgame.gaming.service.GamingWelfareService
import com.netease.android.cloudgame.gaming.view.presenter.GamingMenuActivityPresenter
import com.netease.android.cloudgame.gaming.view.presenter.GamingMenuBonusPresenter
import com.netease.android.cloudgame.gaming.view.presenter.GamingMenuCouponPresenter
import com.netease.android.cloudgame.gaming.view.presenter.GamingMenuGiftPresenter
import com.netease.android.cloudgame.utils.colorDrawable
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.getDrawable

class GameMenuWelfareCenterLayout : FrameLayout, TabLayout.OnTabSelectedListener, RecyclerViewScrollHelper.ScrollCallback {

    /**
     * Must be set before the view is attached: without it no tabs are requested and every section
     * builder returns without adding a header.
     */
    var runtimeRequest: RuntimeRequest? = null
    private val tag = "GameMenuWelfareCenterLayout"

    /**
     * Order matches the tab strip, and a tab's position here is used as the list position to
     * scroll to and to select from.
     */
    private val tabs: MutableList<GamingWelfareTab> = mutableListOf()
    private val binding: TabPageBinding

    private val adapter: BlankAdapter
    private val scrollHelper: RecyclerViewScrollHelper

    /**
     * Each presenter is created only when the host activity is an AppCompatActivity; a later
     * section of the same type replaces the field, so only the last one is detached.
     */
    private var giftPresenter: GamingMenuGiftPresenter? = null
    private var activityPresenter: GamingMenuActivityPresenter? = null
    private var bonusPresenter: GamingMenuBonusPresenter? = null
    private var couponPresenter: GamingMenuCouponPresenter? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {

        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        background = colorDrawable(ColorRes.welfareBackground)

        binding = TabPageBinding.inflateInto(LayoutInflater.from(context), this)

        adapter = BlankAdapter(context)
        binding.listView.adapter = adapter
        binding.listView.layoutManager = LinearLayoutManager(context)
        // No item animator, so headers added or cleared on each attach appear without change
        // animations.
        binding.listView.itemAnimator = null

        binding.viewPager.tabMode = TabLayout.MODE_SCROLLABLE
        binding.viewPager.addOnTabSelectedListener(this)

        // The helper reports nearest-position and end-of-list events back to this view through
        // ScrollCallback.
        scrollHelper = RecyclerViewScrollHelper(binding.listView, 0.3f)
        scrollHelper.setCallback(this)
    }

    /**
     * Returns null outside the list, e.g. index 3 with three tabs, so scroll callbacks past the
     * known tabs select nothing.
     */
    private fun getTab(index: Int): GamingWelfareTab? {
        return if (index in 0 until tabs.size) tabs[index] else null
    }

    private fun addActivityTab(tab: GamingWelfareTab) {
        // Returns before inflating anything when no request is set, so no header is added for this
        // tab.
        val request = runtimeRequest ?: return
        val adapter = adapter

        val binding = RecyclerPageBinding.inflate(LayoutInflater.from(context))
        val activity = getActivity()
        if (activity is AppCompatActivity) {
            activityPresenter = GamingMenuActivityPresenter(activity, binding, request)
        }
        binding.titleText.text = tab.tabName
        val itemView = binding.root
        val lp = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Start, end and top margins are 12dp; the bottom margin is left to layoutChangeListener
        // when this is the last section.
        lp.marginStart = dpToPx(12)
        lp.marginEnd = dpToPx(12)
        lp.topMargin = dpToPx(12)
        itemView.layoutParams = lp
        adapter.addHeader(itemView)
        activityPresenter?.onAttach()
    }

    /**
     * Same layout as the activity section, but the header is added before the presenter is created
     * and attached.
     */
    private fun addVipBonusTab(tab: GamingWelfareTab) {
        val request = runtimeRequest ?: return
        val binding = RecyclerPageBinding.inflate(LayoutInflater.from(context))
        binding.titleText.text = tab.tabName

        val adapter = adapter
        val itemView = binding.root
        val lp = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.marginStart = dpToPx(12)
        lp.marginEnd = dpToPx(12)
        lp.topMargin = dpToPx(12)
        itemView.layoutParams = lp
        adapter.addHeader(itemView)

        val activity = getActivity()
        if (activity is AppCompatActivity) {
            bonusPresenter = GamingMenuBonusPresenter(activity, binding, request)
        }
        bonusPresenter?.onAttach()
    }

    /**
     * Coupon sections also get a trailing title icon and a fixed subtitle string.
     */
    private fun addCouponTab(tab: GamingWelfareTab) {
        val request = runtimeRequest ?: return

        val binding = RecyclerPageBinding.inflate(LayoutInflater.from(context))
        binding.titleText.text = tab.tabName
        binding.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null,
            getDrawable(DrawableIds.couponTitleIcon), null)
        binding.subtitleText.text = getResString(ResourceIdsPrimary.couponSubtitle)

        val adapter = adapter
        val itemView = binding.root
        val lp = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.marginStart = dpToPx(12)
        lp.marginEnd = dpToPx(12)
        lp.topMargin = dpToPx(12)
        itemView.layoutParams = lp
        adapter.addHeader(itemView)

        val activity = getActivity()
        if (activity is AppCompatActivity) {
            couponPresenter = GamingMenuCouponPresenter(activity, binding, request)
        }
        couponPresenter?.onAttach()
    }

    /**
     * Uses ListPageBinding and takes no tab argument, so no title from the tab is set here.
     */
    private fun addGiftTab() {
        val request = runtimeRequest ?: return
        val adapter = adapter

        val binding = ListPageBinding.inflate(LayoutInflater.from(context))
        val activity = getActivity()
        if (activity is AppCompatActivity) {
            giftPresenter = GamingMenuGiftPresenter(activity, binding, request)
        }
        val itemView = binding.root
        val lp = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.marginStart = dpToPx(12)
        lp.marginEnd = dpToPx(12)
        lp.topMargin = dpToPx(12)
        itemView.layoutParams = lp
        adapter.addHeader(itemView)
        giftPresenter?.onAttach()
    }

    /**
     * Results that arrive after detach are dropped; the list is appended to, relying on
     * onAttachedToWindow having cleared it.
     */
    private fun onTabsLoaded(tabs: List<GamingWelfareTab>) {
        if (!isAttachedToWindow) {
            return
        }

        binding.searchBar.root.visibility = View.GONE
        this.tabs.addAll(tabs)
        // With no tabs the strip and list stay empty, with the searchBar view already hidden.
        if (this.tabs.isEmpty()) {
            return
        }
        for (tab in this.tabs) {
            // Added with setSelected false so building the strip does not trigger scrolling; one
            // selection is made after the loop.
            binding.viewPager.addTab(binding.viewPager.newTab().setText(tab.tabName), false)
            // tabType is compared with enum constant names; a tab of any other type gets a strip
            // entry but no section.
            if (tab.tabType == GamingWelfareTabType.activity.name) {
                addActivityTab(tab)
            } else if (tab.tabType == GamingWelfareTabType.giftpack.name) {
                addGiftTab()
            } else if (tab.tabType == GamingWelfareTabType.vip_bonus.name) {
                addVipBonusTab(tab)
            } else if (tab.tabType == GamingWelfareTabType.coupon.name) {
                addCouponTab(tab)
            }
        }

        // The header at the last tab's position gets the bottom-filler behaviour, e.g. with four
        // tabs header 3; if no header exists there, nothing is registered.
        adapter.getHeaderAt(this.tabs.size - 1)?.addOnAttachStateChangeListener(AttachStateListener(this))

        // 默认选中的Tab
        selectTab(this.tabs.find { it.isDefault } ?: this.tabs.first())
    }

    /**
     * Adds layoutChangeListener only while the last header is attached to a window and removes it
     * on detach.
     */
    private class AttachStateListener(private val layout: GameMenuWelfareCenterLayout) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            v.addOnLayoutChangeListener(layout.layoutChangeListener)
        }

        override fun onViewDetachedFromWindow(v: View) {
            v.removeOnLayoutChangeListener(layout.layoutChangeListener)
        }
    }

    /**
     * Looks the tab up by equality, so a tab not in the list does nothing; selecting in the strip
     * calls onTabSelected, which may start a scroll.
     */
    private fun selectTab(tab: GamingWelfareTab) {
        val index = tabs.indexOf(tab)
        if (index < 0) {
            return
        }
        binding.viewPager.selectTab(binding.viewPager.getTabAt(index))
    }

    /**
     * Maps the nearest header position straight to the tab at the same index.
     */
    override fun onNearestChanged(nearest: Int) {
        super.onNearestChanged(nearest)
        Logger.info(tag, "onScrollToNearestPosition, $nearest")
        getTab(nearest)?.let { selectTab(it) }
    }

    /**
     * At the ends, the first or last tab is selected even if its header never becomes nearest,
     * such as a short last section.
     */
    override fun onReachTop() {
        super.onReachTop()
        Logger.info(tag, "onScrollToTop")
        if (tabs.isEmpty()) {
            return
        }
        selectTab(this.tabs.first())
    }

    override fun onReachBottom() {
        super.onReachBottom()
        Logger.info(tag, "onScrollToBottom")
        if (tabs.isEmpty()) {
            return
        }
        selectTab(this.tabs.last())
    }

    /**
     * Also asks UserInfoService for the current user's info, passing null for both callbacks.
     */
    override fun bringToFront() {
        super.bringToFront()

        ServiceLocator.getService(UserInfoService::class.java).getMyUserInfo(null, null)
    }

    override fun onVisibleRangeChanged(first: Int, last: Int) {
        super.onVisibleRangeChanged(first, last)
        Logger.info(tag, "onScrollVisible, [$first, $last]")
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        Logger.info(tag, "onTabSelected ${tab?.position}")
        // Ignores a null tab and positions outside the loaded tabs.
        val index = tab?.position ?: return
        if (index < 0 || index >= tabs.size) {
            return
        }
        // No scroll is started when scrollHelper's last index already equals this position, which
        // covers selections made from scroll callbacks.
        if (scrollHelper.getLastIndex() == index) {
            return
        }
        // Direction is -1 while the list can still scroll down and 1 once it is at the bottom; it
        // is passed to TabSmoothScroller as is.
        val scrollDirection = if (binding.listView.canScrollVertically(1)) -1 else 1
        val scroller = TabSmoothScroller(context, direction = scrollDirection)
        scroller.targetPosition = index
        binding.listView.layoutManager?.startSmoothScroll(scroller)
    }

    /**
     * Same handling as onTabSelected, so tapping the current tab scrolls back to its section if
     * the list has moved away from it.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        Logger.info(tag, "onTabReSelected ${tab?.position}")
        val index = tab?.position ?: return
        if (index < 0 || index >= tabs.size) {
            return
        }
        if (scrollHelper.getLastIndex() == index) {
            return
        }
        val scrollDirection = if (binding.listView.canScrollVertically(1)) -1 else 1
        val scroller = TabSmoothScroller(context, direction = scrollDirection)
        scroller.targetPosition = index
        binding.listView.layoutManager?.startSmoothScroll(scroller)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        Logger.info(tag, "onTabUnSelected ${tab?.position}")
    }

    /**
     * Received only while attached, since registration happens in onAttachedToWindow and removal
     * in onDetachedFromWindow.
     */
    @Subscribe(value = ["GameWelfareScrollChange"])
    fun on(event: GamingMenuRefreshEvent) {
        Logger.info(tag, "need refresh scroll position")
        // updateNearest is posted to CGApp.getHandler() and runs in a later message, not during the
        // event dispatch.
        CGApp.getHandler().post {
            scrollHelper.updateNearest()
        }
    }

    /**
     * Every attach with a request rebuilds from scratch: tabs, headers and strip entries are
     * cleared before the new request, so re-attaching does not duplicate sections.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        runtimeRequest?.let { request ->
            Logger.info(tag, "refresh, old tab count: ${tabs.size}, request: $runtimeRequest")
            tabs.clear()
            adapter.clearHeaders()
            binding.viewPager.removeAllTabs()
            binding.searchBar.root.visibility = View.VISIBLE

            // The service is looked up under the "gaming" key; success goes to onTabsLoaded and
            // failure to onTabsLoadFailed.
            val service = ServiceLocator.getService("gaming", GamingWelfareService::class.java)
            service.requestWelfareTabs(request.gameCode,
                { this.onTabsLoaded(it) }, { code, msg ->
                    onTabsLoadFailed(code, msg)
                })
        }
        // Registers on the bus even when no request is set, matching the unconditional unregister
        // on detach.
        EventBuses.globalBus.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        giftPresenter?.onDetach()
        activityPresenter?.onDetach()
        bonusPresenter?.onDetach()
        couponPresenter?.onDetach()
        EventBuses.globalBus.unregister(this)
    }

    /**
     * On failure only the searchBar view is hidden; code and msg are not used and no tabs are
     * added.
     */
    private fun onTabsLoadFailed(code: Int, msg: String) {
        if (!isAttachedToWindow) {
            return
        }
        binding.searchBar.root.visibility = View.GONE
    }

    // 让最后一个Tab的内容至少占满列表可见高度，以便能滚动选中它
    private val layoutChangeListener = View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        val lp = (view.layoutParams as RecyclerView.LayoutParams)
        Logger.info(tag, "handle last tab, height: ${view.height}")
        // Space left below the last section, e.g. list height 800 with 20px top and bottom padding
        // and a 300px section gives a 460px bottom margin.
        val remain = (binding.listView.height - binding.listView.paddingTop -
            binding.listView.paddingBottom - view.height)
        // When the section is taller than the visible area, the bottom margin is left unchanged.
        if (remain >= 0) {
            lp.bottomMargin = remain
        }
        view.layoutParams = lp
    }
}

/*
 * Drives a social tab made of a TabLayout header, a ViewPager and a publish button, keeping the
 * header, the pager and the selected tab id in step. Three fragments are stored by enum ordinal,
 * but tabs and pages are indexed by position in currentTabs, which holds three tabs when logged in
 * and two otherwise; the adapter maps one to the other. onAttach builds everything and onDetach
 * tears it down. onShow and page-change events set needsRefresh so the next onSwitchIn rebuilds
 * the tabs for the current login state. The publish button's bottom margin follows two
 * activity-scoped LiveData margins plus a fixed 24dp gap.
 */
package com.netease.android.cloudgame.presenter

import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment
import com.netease.android.cloudgame.fragment.LiveSocialBroadcastFragment
import com.netease.android.cloudgame.fragment.LiveSocialFriendFragment
import com.netease.android.cloudgame.fragment.LiveSocialGroupFragment
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudpc.R
import app.activityresult.ApplicationHolder
import app.contract.UserInfoService
import app.event.PageChangedEvent
import logging.Logger
import app.login.LoginStore
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import router.Router
import app.ui.binding2.LiveTabSocialBinding
import viewmodel.BannerViewModel
import viewmodel.BroadcastMarginViewModel

class LiveSocialPresenter(
    lifecycleOwner: LifecycleOwner,
    val binding: LiveTabSocialBinding,
    private val fragmentManager: FragmentManager,
) : AbstractViewPresenter(lifecycleOwner, binding.root), TabLayout.OnTabSelectedListener, LifecycleListener {

    companion object {
        private const val tag = "LiveSocialPresenter"

        /**
         * Used as the pager's offscreen page limit; with at most three tabs, every page stays
         * alive once created.
         */
        private const val pageLimit = 3

        /**
         * Order here is display order, which differs from enum order: BROADCAST_TAB is position 0
         * but ordinal 1.
         */
        private val allTabs = arrayOf(SocialTabId.BROADCAST_TAB, SocialTabId.GROUP_TAB, SocialTabId.FRIEND_TAB)
        /**
         * Logged-out list; broadcast stays first so position 0 is always a valid fallback in
         * selectTab.
         */
        private val defaultTabs = arrayOf(SocialTabId.BROADCAST_TAB, SocialTabId.GROUP_TAB)
    }

    enum class SocialTabId {
        GROUP_TAB,
        BROADCAST_TAB,
        FRIEND_TAB,
    }

    /**
     * Keyed by SocialTabId.ordinal, not by tab position; filled in onAttach and emptied in
     * onDetach.
     */
    private val fragments = SparseArray<LazyFragment>()
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * Set by onShow and by leaving the live page; onSwitchIn consumes it and is a no-op while it
     * is false.
     */
    private var needsRefresh = false
    /**
     * Survives tab rebuilds so the user's choice is restored, unless a logout forces it back to
     * BROADCAST_TAB.
     */
    private var selectedTab = SocialTabId.BROADCAST_TAB
    private var currentTabs: Array<SocialTabId> = defaultTabs

    /**
     * Both models come from the activity's ViewModelProvider, so they are the same instances any
     * other code in that activity gets for these classes.
     */
    private val broadcastMarginModel =
        ViewModelProvider(binding.root.getActivity() as AppCompatActivity).get(
            BroadcastMarginViewModel::class.java
        )
    private val liveSocialModel = ViewModelProvider((binding.root.getActivity() as AppCompatActivity)).get(BannerViewModel::class.java)
    private val broadcastMarginObserver = Observer<Int> { onBroadcastMarginChanged(it) }
    private val liveSocialMarginObserver = Observer<Int> { onLiveSocialMarginChanged(it) }

    /**
     * Sums both margins, reading a missing value as 0, plus 24dp. For example, 120 and no value
     * give 120 + 0 + 24dp. The cast assumes the button's parent is a CoordinatorLayout. The params
     * are assigned back so the view picks up the new margin.
     */
    private fun updateBottomMargin() {
        binding.publishBroadcast.root.layoutParams = (binding.publishBroadcast.root.layoutParams as CoordinatorLayout.LayoutParams).also {
            it.bottomMargin = (broadcastMarginModel.marginLiveData.value ?: 0) + (liveSocialModel.marginLiveData.value ?: 0) + 24.dpToPx()
        }
    }

    /**
     * The group tab stays listed when logged out; choosing it goes through the login check in
     * onTabSelected.
     */
    private fun updateCurrentTabs() {
        val isLogin = LoginStore.getInstance().isLoggedIn()
        currentTabs = if (isLogin)  allTabs else defaultTabs
    }

    /**
     * Clears and recreates every header tab from currentTabs. Each tab is added with setSelected
     * false, so none is selected until selectTab runs.
     */
    private fun setupTabViews() {
        binding.tabHeader.removeAllTabs()
        currentTabs.forEach {
            when (it) {
                SocialTabId.GROUP_TAB -> binding.tabHeader.addTab(
                    binding.tabHeader.newTab()
                        .setCustomView(R.layout.main_ui_live_tab_social_tab_header).also { tab ->
                            tab.customView?.let { view ->
                                view.findViewById<SwitchButton>(R.id.social_switch_btn)!!.apply {
                                    // The same text is used for both states; only the background
                                    // marks selection.
                                    setOnText(R.string.app_live_tab_social_group)
                                    setOffText(R.string.app_live_tab_social_group)
                                    setOffBg(R.drawable.main_ui_social_group_unselected)
                                    setOnBg(R.drawable.main_ui_social_group_selected)
                                    // Not clickable, so taps reach the tab itself; the switch
                                    // state is driven only by onTabSelected and onTabUnselected.
                                    isClickable = false
                                    setIsOn(false)
                                }
                            }
                        }
                    , false
                )

                SocialTabId.BROADCAST_TAB -> binding.tabHeader.addTab(
                    binding.tabHeader.newTab()
                        .setCustomView(R.layout.main_ui_live_tab_social_tab_header).also { tab ->
                            tab.customView?.let { view ->
                                view.findViewById<SwitchButton>(R.id.social_switch_btn)!!.apply {
                                    setOnText(R.string.app_live_tab_social_broadcast)
                                    setOffText(R.string.app_live_tab_social_broadcast)
                                    setOffBg(R.drawable.main_ui_social_broadcast_unselected)
                                    setOnBg(R.drawable.main_ui_social_broadcast_selected)
                                    isClickable = false
                                    setIsOn(false)
                                }
                            }
                        }
                    , false
                )

                SocialTabId.FRIEND_TAB -> binding.tabHeader.addTab(
                    binding.tabHeader.newTab()
                        .setCustomView(R.layout.main_ui_live_tab_social_tab_header).also { tab ->
                            tab.customView?.let { view ->
                                view.findViewById<SwitchButton>(R.id.social_switch_btn)!!.apply {
                                    setOnText(R.string.app_live_tab_social_friend)
                                    setOffText(R.string.app_live_tab_social_friend)
                                    setOffBg(R.drawable.main_ui_social_friend_unselected)
                                    setOnBg(R.drawable.main_ui_social_friend_selected)
                                    isClickable = false
                                    setIsOn(false)
                                }
                            }
                        }
                    , false
                )
            }
        }
    }

    /**
     * The argument is ignored; updateBottomMargin rereads both LiveData values so each change is
     * combined with the other's latest value.
     */
    private fun onBroadcastMarginChanged(margin: Int?) {
        updateBottomMargin()
    }

    private fun onLiveSocialMarginChanged(margin: Int?) {
        updateBottomMargin()
    }

    /**
     * Sends a SWITCH_OUT action to the broadcast fragment when it is the selected tab; other tabs
     * get nothing.
     */
    fun onSwitchOut() {
        Logger.info(tag, "onSwitchOut")
        // Guards against a stale selection, such as FRIEND_TAB after a logout has shrunk the tab
        // list.
        if (!currentTabs.contains(selectedTab)) {
            return
        }
        // only the broadcast tab is told about leaving
        when (selectedTab) {
            SocialTabId.BROADCAST_TAB -> {
                // Lookup is by ordinal because the SparseArray is keyed that way.
                val fragment = fragments.get(selectedTab.ordinal)
                fragment.onNewIntent(Bundle().also { bundle ->
                    bundle.putString(
                        LiveSocialBroadcastFragment.getActionKey(),
                        LiveSocialBroadcastFragment.Action.SWITCH_OUT.name
                    )
                })
            }

            else -> Unit
        }
    }

    /**
     * Expands the app bar even when the selected tab is absent, then asks the selected fragment to
     * scroll up. The broadcast fragment also gets a refresh.
     */
    fun scrollCurrentTabToTop() {
        binding.appBarLayout.setExpanded(true, true)
        if (!currentTabs.contains(selectedTab)) {
            return
        }
        when (selectedTab) {
            SocialTabId.GROUP_TAB -> {
                val fragment = fragments.get(selectedTab.ordinal)
                fragment.onNewIntent(Bundle().also { bundle ->
                    bundle.putString(
                        LiveSocialGroupFragment.getActionKey(),
                        LiveSocialGroupFragment.Action.SCROLL_TO_TOP.name
                    )
                })
            }

            SocialTabId.BROADCAST_TAB -> {
                val fragment = fragments.get(selectedTab.ordinal)
                fragment.onNewIntent(Bundle().also { bundle ->
                    bundle.putString(
                        LiveSocialBroadcastFragment.getActionKey(),
                        LiveSocialBroadcastFragment.Action.SCROLL_TO_TOP_AND_REFRESH.name
                    )
                })
            }

            SocialTabId.FRIEND_TAB -> {
                val fragment = fragments.get(selectedTab.ordinal)
                fragment.onNewIntent(Bundle().also { bundle ->
                    bundle.putString(
                        LiveSocialFriendFragment.getActionKey(),
                        LiveSocialFriendFragment.Action.SCROLL_TO_TOP.name
                    )
                })
            }
        }
    }

    /**
     * Maps a tab id to its position in currentTabs. An id missing from the list, for example
     * FRIEND_TAB while logged out, falls back to position 0. Selecting a tab that is not yet
     * selected reaches onTabSelected through the registered listener.
     */
    fun selectTab(tabId: SocialTabId) {
        if (!currentTabs.contains(tabId)) {
            binding.tabHeader.selectTab(binding.tabHeader.getTabAt(0))
        } else {
            binding.tabHeader.selectTab(binding.tabHeader.getTabAt(currentTabs.indexOf(tabId)))
        }
    }

    /**
     * Only raises the flag; the rebuild waits for onSwitchIn.
     */
    override fun onShow() {
        needsRefresh = true
    }

    /**
     * Order matters: the fragments must exist before the adapter's getItem reads them, and
     * currentTabs must be set before the tabs are built and getCount is asked.
     */
    override fun onAttach() {
        super.onAttach()
        Logger.info(tag, "onAttach")
        EventBuses.globalBus.register(this)

        fragments.put(SocialTabId.BROADCAST_TAB.ordinal, LiveSocialBroadcastFragment())
        fragments.put(SocialTabId.GROUP_TAB.ordinal, LiveSocialGroupFragment())
        fragments.put(SocialTabId.FRIEND_TAB.ordinal, LiveSocialFriendFragment())

        // Computes the tab list for the login state at attach time.
        updateCurrentTabs()
        setupTabViews()

        binding.tabHeader.addOnTabSelectedListener(this)
        // A transparent indicator leaves the SwitchButton backgrounds as the only sign of
        // selection.
        binding.tabHeader.setSelectedTabIndicator(R.drawable.transparent_drawable)
        binding.viewPager.offscreenPageLimit = pageLimit
        binding.viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Swipes select the matching header tab. onTabSelected then moves the pager to the
            // same item, which it already shows.
            override fun onPageSelected(position: Int) {
                binding.tabHeader.selectTab(binding.tabHeader.getTabAt(position))
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        }.also { pageChangeListener = it })
        // FragmentPagerAdapter over the shared FragmentManager; page count and order come from
        // currentTabs.
        binding.viewPager.adapter = object : FragmentPagerAdapter(fragmentManager) {
            override fun getItem(position: Int): LazyFragment {
                // Position to id to ordinal: when logged out, position 1 gives GROUP_TAB, ordinal
                // 0, so the group fragment.
                val tabId = currentTabs[position]
                Logger.info(tag, "getItem, position $position, ${tabId.name}")
                return fragments[tabId.ordinal] as LazyFragment
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                Logger.info(tag, "destroy fragment ${obj.hashCode()}")
                super.destroyItem(container, position, obj)
            }

            override fun getCount(): Int {
                return currentTabs.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val obj = super.instantiateItem(container, position)
                Logger.info(tag, "instantiate fragment: ${obj.hashCode()}")
                return obj
            }

            // Ids follow the fragment instance rather than the position, so FragmentPagerAdapter
            // matches each fragment by its own id even when a tab-list change shifts positions.
            override fun getItemId(position: Int): Long {
                return getItem(position).hashCode().toLong()
            }

            // POSITION_NONE makes notifyDataSetChanged in onSwitchIn drop and re-place every page
            // against the new currentTabs.
            override fun getItemPosition(`object`: Any): Int {
                return POSITION_NONE
            }
        }

        // A logged-out user cannot stay on a login-only tab, so the selection goes back to
        // broadcast.
        if (!LoginStore.getInstance().isLoggedIn()) {
            selectedTab = SocialTabId.BROADCAST_TAB
        }
        selectTab(selectedTab)

        LifecycleBinder.register(this)

        // Applies the margin at once, before the observers deliver their first values.
        updateBottomMargin()
        broadcastMarginModel.marginLiveData.observe(lifecycleOwner, broadcastMarginObserver)
        liveSocialModel.marginLiveData.observe(lifecycleOwner, liveSocialMarginObserver)

        // Logged in, it opens the publish page and reports the action; otherwise it runs a
        // permission check and opens the community link only if the check reports success.
        binding.publishBroadcast.actionButton.setDebouncedClickListener {
            if (LoginStore.getInstance().isLoggedIn()) {
                Router.getInstance().build("/broadcast/BroadcastPublishActivity")
                    .navigation(context)
                ReportServiceHolder.getService().userV2("broadcast_edit")
            } else {
                ServiceLocator.get(UserInfoService::class.java).checkPermission(context) { success ->
                    if (success) {
                        ServiceLocator.get(IPluginLink::class.java).openLink(context, "cloudgaming://topage?path=livecommunity")
                    }
                }
            }
        }
    }

    /**
     * Reverses onAttach. The adapter is cleared before the fragments so the pager does not ask for
     * items from an emptied array.
     */
    override fun onDetach() {
        super.onDetach()
        EventBuses.globalBus.unregister(this)

        binding.viewPager.adapter = null
        fragments.clear()
        binding.tabHeader.removeOnTabSelectedListener(this)
        pageChangeListener?.let { binding.viewPager.removeOnPageChangeListener(it) }
        pageChangeListener = null

        broadcastMarginModel.marginLiveData.removeObserver(broadcastMarginObserver)
        liveSocialModel.marginLiveData.removeObserver(liveSocialMarginObserver)
        LifecycleBinder.unregister(this)
    }

    /**
     * Taps and programmatic selection both land here. This syncs the switch, the pager item,
     * selectedTab, reports and the publish button's visibility.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        Logger.info(tag, "select tab ${tab?.position}")
        val view = tab?.customView ?: return
        // Login-gated path: the pager switch, the state change and hiding the publish button
        // happen only inside the block passed to verifyLogin.
        if (currentTabs[tab.position] == SocialTabId.GROUP_TAB) { // group tab need verify login state
            // Captured before the login check so the header can return to the previous tab.
            val oldTab = selectedTab
            ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
                view.findViewById<SwitchButton>(R.id.social_switch_btn)!!.setIsOn(true)
                Logger.info(tag, "pager size: ${binding.viewPager.childCount}")
                binding.viewPager.setCurrentItem(tab.position, false)
                selectedTab = currentTabs[tab.position]

                binding.publishBroadcast.root.isVisible = false
            }
            // If the user is still logged out after the call, the header goes back to oldTab and
            // selectedTab stays unchanged.
            if (!LoginStore.getInstance().isLoggedIn()) {
                selectTab(oldTab)
            }
        } else {
            view.findViewById<SwitchButton>(R.id.social_switch_btn)!!.setIsOn(true)
            Logger.info(tag, "pager size: ${binding.viewPager.childCount}")
            // Jumps without animation to the page at the same position as the tab.
            binding.viewPager.setCurrentItem(tab.position, false)
            selectedTab = currentTabs[tab.position]

            when (selectedTab) {
                SocialTabId.BROADCAST_TAB -> {
                    ApplicationHolder.getReportService().userV2("broadcast_show")
                }

                SocialTabId.FRIEND_TAB -> {
                    ApplicationHolder.getReportService().userV2("info_show")
                }

                else -> Unit
            }

            // The publish button is shown only on the broadcast tab; every other tab hides it.
            binding.publishBroadcast.root.isVisible = selectedTab == SocialTabId.BROADCAST_TAB
        }
    }

    /**
     * Turns off the switch of the tab that lost selection, so only the selected tab shows its on
     * background.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        Logger.info(tag, "unselect tab ${tab?.position}")
        tab?.customView?.let { view ->
            view.findViewById<SwitchButton>(R.id.social_switch_btn)!!.setIsOn(false)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        Logger.info(tag, "reselect tab ${tab?.position}")
    }

    /**
     * Leaving for any main page other than LIVE marks the tabs for rebuild; login state may change
     * while away.
     */
    @Subscribe("MainUIPageChange")
    fun on(event: PageChangedEvent) {
        if (event.fragmentId != AbstractMainUIFragment.FragmentId.LIVE) {
            needsRefresh = true
        }
    }

    /**
     * Forwards args only when attached and when tabId is both selected and in the current list; in
     * every other case args are dropped.
     */
    fun onNewIntent(tabId: SocialTabId, args: Bundle?) {
        Logger.info(tag, "onNewIntent $tabId, selectTabId $selectedTab")
        if (!isAttached) return
        if (selectedTab == tabId && currentTabs.contains(tabId)) {
            fragments[tabId.ordinal].onNewIntent(args)
        }
    }

    /**
     * Rebuilds only when flagged. It recomputes the tab list, recreates the header tabs and has
     * the pager re-place its pages. It then restores the selection, or resets it to broadcast when
     * logged out.
     */
    fun onSwitchIn() {
        Logger.info(tag, "onSwitchIn, $needsRefresh")
        if (!needsRefresh) return

        needsRefresh = false
        updateCurrentTabs()
        setupTabViews()
        binding.viewPager.adapter?.notifyDataSetChanged()
        if (!LoginStore.getInstance().isLoggedIn()) {
            selectedTab = SocialTabId.BROADCAST_TAB
        }
        selectTab(selectedTab)
    }

}

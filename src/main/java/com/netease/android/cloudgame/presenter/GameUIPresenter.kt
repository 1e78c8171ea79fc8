/*
 * Drives the game section's tab strip and page pager. onSwitchIn checks whether the last good load
 * is older than MAX_LIFETIME, then takes a one-shot preloaded list from HomeDataManager or
 * requests one. applyTabList passes the result, or a single fallback tab, to updateTabs.
 * updateTabs filters the tabs, rebuilds the TabLayout, maps each tab to a fragment and wires the
 * ViewPager. Selection flows both ways: onTabSelected moves the pager, and the page listener
 * selects the matching tab. lastSuccessTime and hasDataShow are shared by onShow, onDetach and
 * applyTabList to decide when to reload.
 */
package com.netease.android.cloudgame.presenter

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager
import app.device.CustomizeSettingsConfig
import app.device.DeviceBrandList
import logging.Logger
import app.login.LoginStore
import app.minigame.MiniGameService
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.ui.binding2.GameFragmentBinding
import app.ui.binding2.GameTabLayoutBinding
import com.google.android.material.tabs.TabLayout
import com.netease.android.cloudgame.HomeDataManager
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.fragment.GameActivityFragment
import com.netease.android.cloudgame.model.GameTabInfo
import com.netease.android.cloudgame.model.GameTabList
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.plugin.game.fragment.GameGridFragment
import com.netease.android.cloudgame.plugin.game.fragment.GameRecommendFragment
import com.netease.android.cloudgame.utils.setFakeBold
import com.netease.android.cloudpc.R

class GameUIPresenter(
    lifecycleOwner: LifecycleOwner,
    private val binding: GameFragmentBinding,
    val fragmentManager: FragmentManager
) : AbstractViewPresenter(lifecycleOwner, binding.root), TabLayout.OnTabSelectedListener,
    LifecycleListener {

    companion object {
        private const val TAG = "GameUIPresenter"
        /**
         * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
         */
        private const val MAX_LIFETIME: Long = 5 * 60 * 1000
    }

    /**
     * desc is compared with GameTabInfo.tabType; a tab whose type matches none of these is dropped
     * in updateTabs.
     */
    enum class GameTabId(val desc: String) {
        RECOMMEND("recommend"),
        MOBILE("mobile"),
        PC("pc"),
        OTHER("more_game"),
        MINI_GAME("qq_game"),
        WEB_ACTIVITY("activity"),
        NEW_RECOMMEND("new_recommend")
    }

    /**
     * The order here is both the tab strip order and the pager page order, so a position indexes
     * this list directly.
     */
    private val tabs = mutableListOf<GameTabInfo>()
    /**
     * Keyed by GameTabInfo, so lookups depend on that type's equals and hashCode.
     */
    private val fragments = hashMapOf<GameTabInfo, LazyFragment>()
    /**
     * Set in onTabSelected and read by onNewIntent.
     */
    private var selectedTab: GameTabInfo? = null
    private var tabLayout : TabLayout? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    /**
     * 0 makes the next onSwitchIn reload, because the current time minus 0 is far above
     * MAX_LIFETIME.
     */
    private var lastSuccessTime: Long = 0
    /**
     * Becomes true once a non-empty list is applied, so a later empty or failed load keeps the
     * tabs already on screen.
     */
    private var hasDataShow = false

    /**
     * Does nothing when no tab of that type is in the current list, for example before any list
     * has loaded.
     */
    fun selectTabById(id: GameTabId) {
        Logger.info(TAG, "select game tab id: $id")
        tabs.firstOrNull { it.tabType == id.desc }?.let {
            selectTab(it)
        }
    }

    /**
     * A null or unknown info gives index -1, and nothing is selected; a real selection reaches
     * onTabSelected through the listener.
     */
    private fun selectTab(info: GameTabInfo?) {
        val log = tabLayout?.selectedTabPosition
        Logger.info(TAG, "select game tab info: $info, old selected=$log")
        val index = tabs.indexOf(info)
        if (index != -1) {
            Logger.info(TAG, "do select $index")
            tabLayout?.getTabAt(index)?.let {
                tabLayout?.selectTab(it)
            }
        }
    }

    private fun updateTabs(list: List<GameTabInfo>) {
        tabs.clear()
        fragments.clear()
        tabs.addAll(list)
        // Starts from every known type and removes the hidden ones below.
        val visibleTabs = mutableSetOf(*GameTabId.values().map { it.desc }.toTypedArray())
        // When this config check returns true for the device brand list, the mobile, mini-game and
        // web activity tabs are hidden.
        if (CustomizeSettingsConfig.alwaysAllowed("limit_mobilegame_show", "gamelist_new", DeviceBrandList.INSTANCE.brandListPrimary)) {
            visibleTabs.remove(GameTabId.MOBILE.desc)
            visibleTabs.remove(GameTabId.MINI_GAME.desc)
            visibleTabs.remove(GameTabId.WEB_ACTIVITY.desc)
        }
        //QQ小游戏
        if (!ServiceLocator.get(
                "minigame",
                MiniGameService::class.java
            ).isMiniGameEnabled()
        ) {
            visibleTabs.remove(GameTabId.MINI_GAME.desc)
        }
        // Every type left in visibleTabs has a branch in the loop below, so each remaining tab
        // gets a fragment, which getItem's !! relies on.
        tabs.removeIf { it.tabType == null || !visibleTabs.contains(it.tabType) }
        // Unhooks and removes the previous strip so it no longer fires selection callbacks.
        tabLayout?.let {
            it.removeOnTabSelectedListener(this)
            binding.tabContainer.removeView(it)
        }
        // A fresh TabLayout is built on each update and inflated without attaching; it is then
        // inserted at index 0 of the container.
        tabLayout = GameTabLayoutBinding.inflate(
            LayoutInflater.from(context),
            binding.tabContainer,
            false
        ).root

        tabLayout?.let { tabLayout ->
            tabLayout.addOnTabSelectedListener(this)
            binding.tabContainer.addView(tabLayout, 0)

            // The branches differ only in the fragment they create; tabs are added unselected, and
            // the selectTab call at the end chooses the first one.
            tabs.forEach { tab ->
                if (tab.tabType == GameTabId.RECOMMEND.desc) {
                    // RECOMMEND passes true and NEW_RECOMMEND passes false as the first argument.
                    fragments.put(tab, GameRecommendFragment.newInstance(true, tab.id))
                    val tabHeader = tabLayout.newTab()
                    tabHeader.setCustomView(R.layout.main_ui_tab_header_new)
                    tabHeader.view.findViewById<TextView>(R.id.tab_title)?.text = tab.title
                    tabLayout.addTab(tabHeader, false)
                    return@forEach
                }
                if (tab.tabType == GameTabId.NEW_RECOMMEND.desc) {
                    fragments.put(tab, GameRecommendFragment.newInstance(false, tab.id))
                    val tabHeader = tabLayout.newTab()
                    tabHeader.setCustomView(R.layout.main_ui_tab_header_new)
                    tabHeader.view.findViewById<TextView>(R.id.tab_title)?.text = tab.title
                    tabLayout.addTab(tabHeader, false)
                    return@forEach
                }
                if (tab.tabType == GameTabId.MOBILE.desc) {
                    // A null id is passed as an empty string.
                    fragments.put(tab, GameGridFragment.newInstance(GameGridFragment.GameGridType.MOBILE, tab.id ?: ""))
                    val tabHeader = tabLayout.newTab()
                    tabHeader.setCustomView(R.layout.main_ui_tab_header_new)
                    tabHeader.view.findViewById<TextView>(R.id.tab_title)?.text = tab.title
                    tabLayout.addTab(tabHeader, false)
                    return@forEach
                }
                if (tab.tabType == GameTabId.PC.desc) {
                    fragments.put(tab, GameGridFragment.newInstance(GameGridFragment.GameGridType.PC, tab.id ?: ""))
                    val tabHeader = tabLayout.newTab()
                    tabHeader.setCustomView(R.layout.main_ui_tab_header_new)
                    tabHeader.view.findViewById<TextView>(R.id.tab_title)?.text = tab.title
                    tabLayout.addTab(tabHeader, false)
                    return@forEach
                }
                if (tab.tabType == GameTabId.OTHER.desc) {
                    fragments.put(tab, GameGridFragment.newInstance(GameGridFragment.GameGridType.OTHER, tab.id ?: ""))
                    val tabHeader = tabLayout.newTab()
                    tabHeader.setCustomView(R.layout.main_ui_tab_header_new)
                    tabHeader.view.findViewById<TextView>(R.id.tab_title)?.text = tab.title
                    tabLayout.addTab(tabHeader, false)
                    return@forEach
                }
                if (tab.tabType == GameTabId.MINI_GAME.desc) {
                    fragments.put(tab, GameGridFragment.newInstance(GameGridFragment.GameGridType.MINI_GAME, tab.id ?: ""))
                    val tabHeader = tabLayout.newTab()
                    tabHeader.setCustomView(R.layout.main_ui_tab_header_new)
                    tabHeader.view.findViewById<TextView>(R.id.tab_title)?.text = tab.title
                    tabLayout.addTab(tabHeader, false)
                    return@forEach
                }
                if (tab.tabType == GameTabId.WEB_ACTIVITY.desc) {
                    // The web activity tab is built from activityUrl rather than id.
                    fragments.put(tab, GameActivityFragment.newInstance(tab.activityUrl ?: ""))
                    val tabHeader = tabLayout.newTab()
                    tabHeader.setCustomView(R.layout.main_ui_tab_header_new)
                    tabHeader.view.findViewById<TextView>(R.id.tab_title)?.text = tab.title
                    tabLayout.addTab(tabHeader, false)
                    return@forEach
                }
            }
        }

        // viewPager
        if (binding.viewPager.adapter == null) {
            // Keeps at least 6 neighbouring pages alive: 4 fragments give max(3, 6) = 6, and 10
            // give 9.
            binding.viewPager.offscreenPageLimit = Math.max(fragments.size - 1, 6)
            // Created only while no adapter is set; onDetach clears it, so the next update after a
            // reattach builds it again.
            binding.viewPager.adapter = object : FragmentPagerAdapter(fragmentManager) {
                override fun getItem(i: Int): Fragment {
                    val info = tabs[i]
                    return fragments[info]!!
                }

                override fun getItemId(position: Int): Long {
                    // Ids come from the fragment's hashCode, so fragments created by a new update
                    // get new ids and their tags do not match the old pages.
                    return getItem(position).hashCode().toLong()
                }

                override fun getCount(): Int = fragments.size

                // POSITION_NONE makes notifyDataSetChanged drop and re-instantiate every page.
                override fun getItemPosition(object_: Any): Int = POSITION_NONE

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val result = super.instantiateItem(container, position)
                    Logger.info(TAG, "instantiate fragment: ${result.hashCode()}")
                    return result
                }

                override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                    Logger.info(TAG, "destroy fragment ${item.hashCode()}")
                    super.destroyItem(container, position, item)
                }
            }
            // Removes the previous listener so only one stays registered.
            pageChangeListener?.let { binding.viewPager.removeOnPageChangeListener(it) }
            pageChangeListener = object :
                ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(p: Int) {
                    Logger.debug(TAG, "onPageSelected $p")
                    // Selecting the tab calls onTabSelected, which sets the pager item again; this
                    // check skips that when the tab already matches.
                    if (tabLayout?.selectedTabPosition != p) {
                        tabLayout?.getTabAt(p)?.select()
                    }
                }
            }
            binding.viewPager.addOnPageChangeListener(pageChangeListener!!)
        } else {
            // The adapter exists already, so it is told to reload from the refreshed tabs and
            // fragments maps.
            binding.viewPager.adapter?.notifyDataSetChanged()
        }

        // Opens on the first tab of the list. An empty list selects nothing.
        selectTab(tabs.firstOrNull())
    }

    override fun onShow() {
        // Forces a reload on the next onSwitchIn.
        lastSuccessTime = 0
    }

    override fun onAttach() {
        super.onAttach()
        Logger.info(TAG, "onAttach")
        LifecycleBinder.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        Logger.info(TAG, "onDetach")
        // Clearing the adapter makes the next updateTabs build a new adapter and page listener.
        binding.viewPager.adapter = null
        LifecycleBinder.unregister(this)
        lastSuccessTime = 0
        hasDataShow = false
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        Logger.info(TAG, "onTabSelected ${tab.position}")
        // Relies on the TabLayout positions matching the order of tabs.
        selectedTab = tabs[tab.position]
        tab.customView?.findViewById<TextView>(R.id.tab_title)?.run {
            setFakeBold(true)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        // Jumps straight to the page without a smooth scroll.
        binding.viewPager.setCurrentItem(tab.position, false)
        val tabId = selectedTab
        // RECOMMEND, NEW_RECOMMEND and WEB_ACTIVITY fall to the else branch, which reports the tab
        // id, or an empty string when the id is null.
        when (tabId?.tabType) {
            GameTabId.MOBILE.desc -> {
                ReportServiceHolder.getService().userV2("mobile_game_tab_click")
            }
            GameTabId.PC.desc -> {
                ReportServiceHolder.getService().userV2("pc_game_tab_click")
            }
            GameTabId.OTHER.desc -> {
                ReportServiceHolder.getService().userV2("more_game_tab_click")
            }
            GameTabId.MINI_GAME.desc -> {
                ReportServiceHolder.getService().userV2("qq_game_tab_click")
            }
            else -> ReportServiceHolder.getService().userV2(
                "recommend_tab_click", mapOf("tab_id" to (tabId?.id ?: "")))
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        tab.customView?.findViewById<TextView>(R.id.tab_title)?.run {
            setFakeBold(false)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        Logger.info(TAG, "tab reselect ${tab.position}")
    }

    /**
     * Passes the bundle on only when the requested type is the tab already selected; otherwise the
     * intent is ignored.
     */
    fun onNewIntent(id: GameTabId, bundle: Bundle?) {
        val tabId = selectedTab
        Logger.info(TAG, "onNewIntent $id, selectTabId $tabId")
        val tab = tabs.firstOrNull { it.tabType == id.desc }
        if (tab != null && tabId == tab) {
            fragments[tab]?.onNewIntent(bundle)
        }
    }

    fun onSwitchIn() {
        // abs keeps the check working if the clock moves backwards; with lastSuccessTime 0 the
        // result is always true.
        val needRefresh = Math.abs(System.currentTimeMillis() - lastSuccessTime) > MAX_LIFETIME
        Logger.info(TAG, "onSwitchIn, needRefresh needRefresh = $needRefresh, " +
                "lastSuccessTime = $lastSuccessTime, hasDataShow = $hasDataShow")
        if (!needRefresh) return
        val db = HomeDataManager
        val preloadData = db.getTabList()
        if (preloadData != null) {
            Logger.info(TAG, "use tab preload")
            // Cleared so the preloaded list is used only once.
            db.setTabList(null)
            applyTabList(preloadData)
        } else{
            Logger.info(TAG, "dont use tab preload")
            val url =
                ApiUrls.buildUrl(LoginStore.getApiPrefix() + "home_page_tabs")
            TabListRequest(api = url)
                .setSuccessCallback { response ->
                    onTabListLoaded(response)
                }
                .setErrorCallback { code, msg ->
                    onTabListError(code, msg)
                }
                .send()
        }
    }

    private fun onTabListLoaded(list: GameTabList?) {
        applyTabList(list)
    }

    /**
     * A null list and an empty tab list take the same fallback path.
     */
    private fun applyTabList(list: GameTabList?) {
        if (list?.tabs.isNullOrEmpty()) {
            // Keeps the tabs already shown instead of replacing them with the fallback.
            if (hasDataShow) return
            hasDataShow = false
            // Left at 0 so the next onSwitchIn tries again.
            lastSuccessTime = 0
            // A single recommend tab with no id, so the screen still has one page.
            val tabInfo = GameTabInfo().apply {
                this.id = null
                this.tabType = GameTabId.RECOMMEND.desc
                this.title = "推荐"
            }
            updateTabs(listOf(tabInfo))
        } else {
            hasDataShow = true
            lastSuccessTime = System.currentTimeMillis()
            updateTabs(list?.tabs!!)
        }
    }


    /**
     * Shows the server message, then applies the same fallback as an empty response.
     */
    private fun onTabListError(code: Int, msg: String?) {
        ToastUtils.showPlainToast(msg)
        applyTabList(null)
    }


    fun onSwitchOut() {
        Logger.info(TAG, "onSwitchOut")
    }
}

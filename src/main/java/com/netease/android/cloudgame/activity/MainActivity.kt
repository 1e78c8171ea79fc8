/*
 * Runs the app's main tabbed screen: a footer TabLayout and a non-swipeable ViewPager kept in
 * step, whose pages come from a SparseArray of five fragments keyed by FragmentId ordinal and
 * ordered by FragmentTabs.fragmentIds. Login and logout both go through resetMainUi, which
 * recomputes the visible id list, rebuilds the tab headers, makes the pager drop and recreate its
 * pages, and then reselects FragmentTabs.currentFragmentId. Selecting a tab moves the pager and
 * records currentFragmentId, and selecting a page selects the tab back. Both sides skip the call
 * when they are already in step. A cloud-device tab check at startup and after onShow resets the
 * UI when its result disagrees with whether CLOUD is in the tab list. The banner and tab
 * presenters are created in onCreate and released in onDestroy.
 */
package com.netease.android.cloudgame.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.netease.android.cloudgame.RenderState
import com.netease.android.cloudgame.HomeDataManager
import com.netease.android.cloudgame.api.ad.AdLayoutHelper
import com.netease.android.cloudgame.api.ad.SplashAdHelper
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment
import com.netease.android.cloudgame.fragment.CloudUIFragment
import com.netease.android.cloudgame.fragment.GameUIFragment
import com.netease.android.cloudgame.fragment.LiveUIFragment
import com.netease.android.cloudgame.fragment.MineUIFragment
import com.netease.android.cloudgame.fragment.WelfareUIFragment
import com.netease.android.cloudgame.gaming.service.GamingService
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.network.RequestQueue
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.AccountPlugin
import com.netease.android.cloudgame.plugin.account.LoginService
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.StartGameVipConfig
import com.netease.android.cloudgame.plugin.export.interfaces.IGuideService
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.presenter.GameStatusBannerPresenter
import com.netease.android.cloudgame.presenter.NoticeBannerPresenter
import com.netease.android.cloudgame.presenter.UnLoginBannerPresenter
import com.netease.android.cloudgame.presenter.MainUITabPresenter
import com.netease.android.cloudgame.utils.ChannelUtil
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.choose
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudpc.R
import gameapi.GameDataApi
import app.activityresult.ApplicationHolder
import app.contract.PageCallback
import app.contract.UpgradeChecker
import app.contract.UserInfoService
import app.device.CustomizeSettings
import app.flag.GlobalSwitch
import app.login.LoginStore
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.ui.binding2.MainUiBinding
import upgrade.UpgradeService
import logging.Logger
import ad.AdReporter
import share.ShareService

/**
 * Routed by path, and implements the pager, tab, page-callback and lifecycle listener interfaces
 * itself so that it can relay events between them.
 */
@Route(path = "/app/MainActivity")
class MainActivity:
    BaseActivity(),
    ViewPager.OnPageChangeListener,
    TabLayout.OnTabSelectedListener,
    PageCallback,
    LifecycleListener {
    private val logTag = "MainActivity"
    /**
     * Assigned first in onCreate; every view access below depends on it.
     */
    private lateinit var mainUiBinding: MainUiBinding
    /**
     * Created in setupViewPager; resetMainUi reaches it through a safe call and swaps it off and
     * back onto the pager.
     */
    private var pagerAdapter: FragmentPagerAdapter? = null
    /**
     * The four presenters are created in onCreate before accountLogin or accountLogout first run,
     * because both of those methods touch them.
     */
    private lateinit var gameStatusBannerPresenter: GameStatusBannerPresenter
    private lateinit var noticeBannerPresenter: NoticeBannerPresenter
    private lateinit var mainUiTabPresenter: MainUITabPresenter
    private lateinit var unLoginBannerPresenter: UnLoginBannerPresenter

    /**
     * Holds all five fragments from setupViewPager onward, even those whose id is not in
     * FragmentTabs.fragmentIds, so an id that comes back later reuses the same instance.
     */
    private val fragments = SparseArray<AbstractMainUIFragment>()

    /**
     * The setting defaults to 1 when absent, so the share dialog is closed unless the setting
     * holds another value.
     */
    private fun showShareEntry() {
        val isApk = CustomizeSettings.getIntOrDefault("file_share", "apk_switch", 1) == 1
        if(isApk) {
            val shareService = ServiceLocator.getService("share", ShareService::class.java)
            shareService.closeShareDialog(this)
        }
    }

    /**
     * Callers first check that FragmentTabs.fragmentIds contains the id; the lookup itself only
     * depends on the entries put in setupViewPager.
     */
    private fun getFragment(id: AbstractMainUIFragment.FragmentId): AbstractMainUIFragment {
        return fragments.get(id.ordinal)
    }

    /**
     * ORs the current flags with stable fullscreen layout so that no existing flag is cleared and
     * content can draw under the status bar, which onCreate then makes transparent.
     */
    private fun getImmersiveUiFlags(): Int {
        return window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    /**
     * Only onCreate calls this, so an intent arriving through onNewIntent has its jump link
     * ignored here; a missing or blank extra does nothing.
     */
    private fun handleJumpLink() {
        val jumpLink = intent?.getStringExtra("jump_link_name")
        if(!jumpLink.isNullOrBlank()) {
            val linkService = ServiceLocator.get(IPluginLink::class.java)
            linkService.openLink(this, jumpLink)
        }
    }

    /**
     * The pager position maps to an id through FragmentTabs.fragmentIds. With ids [GAME, LIVE,
     * MINE], getCount is 3 and position 1 gives LIVE, with item id LIVE.ordinal. Keying item ids
     * by ordinal rather than position means FragmentPagerAdapter finds an existing fragment under
     * the same id when the list changes.
     */
    private fun setupViewPager() {
        fragments.put(AbstractMainUIFragment.FragmentId.GAME.ordinal, GameUIFragment())
        fragments.put(AbstractMainUIFragment.FragmentId.CLOUD.ordinal, CloudUIFragment())
        fragments.put(AbstractMainUIFragment.FragmentId.LIVE.ordinal, LiveUIFragment())
        fragments.put(AbstractMainUIFragment.FragmentId.WELFARE.ordinal, WelfareUIFragment())
        fragments.put(AbstractMainUIFragment.FragmentId.MINE.ordinal, MineUIFragment())
        // Must run before the adapter is attached, because getCount and getItem read the list it
        // produces.
        FragmentTabs.refreshFragmentIds()

        val manager = supportFragmentManager
        pagerAdapter = object : FragmentPagerAdapter(manager) {

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // The super call reuses a fragment already in the manager under this item id, and
                // calls getItem only when none exists.
                val item = super.instantiateItem(container, position)
                Logger.i(logTag, "instantiate fragment: ${item.hashCode()}")
                return item
            }

            override fun destroyItem(container: ViewGroup, position: Int, fragment: Any) {
                Logger.i(logTag, "destroy fragment ${fragment.hashCode()}")
                super.destroyItem(container, position, fragment)
            }
            override fun getItem(position: Int): Fragment {
                val fragmentId = FragmentTabs.fragmentIds[position]
                Logger.i(logTag, "getFragment ${position}, ${fragmentId.name}")
                return fragments.get(fragmentId.ordinal) as Fragment
            }

            override fun getCount(): Int {
                return FragmentTabs.fragmentIds.size
            }

            override fun getItemId(position: Int): Long {
                return FragmentTabs.fragmentIds[position].ordinal.toLong()
            }

            // Reporting every page as gone makes notifyDataSetChanged in resetMainUi re-resolve
            // every position, even when ids move or disappear.
            override fun getItemPosition(`object`: Any): Int {
                return POSITION_NONE
            }
        }
        mainUiBinding.contentViewPager.setAdapter(pagerAdapter)
        mainUiBinding.contentViewPager.addOnPageChangeListener(this)
        // With five or fewer pages, a limit of 4 on each side keeps every page attached while the
        // user switches tabs.
        mainUiBinding.contentViewPager.setOffscreenPageLimit(4)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        Logger.i(logTag, "onTabReselected ${tab?.position}")
    }

    /**
     * Reverses the highlight set in onTabSelected; a null tab or a tab without a custom view is
     * ignored.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        Logger.i(logTag, "onTabUnselected ${tab?.position}")
        val selectedTabView = tab?.customView ?: return
        selectedTabView.findViewById<SwitchImageView>(R.id.icon)?.setIsOn(false)
        selectedTabView.findViewById<TextView>(R.id.title)?.setTextColor(getColor2(R.color.cloud_game_text_tip_grey))
    }

    /**
     * Sends the task to the background instead of finishing, so the fragments and their state
     * survive a back press.
     */
    override fun onBackPressed() {
        this.moveTaskToBack(true)
    }
    /**
     * Only resetMainUi calls this. It builds one tab per visible id and gives each known id its
     * icon pair and title at the index FragmentTabs.indexOf reports. The non-null assertions rely
     * on main_ui_tab_header_item containing icon and title views.
     */
    private fun initTabs() {
        Logger.i(logTag, "init tab, hasLogin ${LoginStore.getInstance().isLoggedIn()}")
        mainUiBinding.tabFooter.removeAllTabs()
        // While this switch is on, the footer is enabled and every header gets the gray
        // background.
        if (GlobalSwitch.INSTANCE.enabled){
            ScreenUtils.setViewEnabled(mainUiBinding.tabFooter, true)
        }
        for(i in FragmentTabs.fragmentIds.indices) {
            val header = mainUiBinding.tabFooter.newTab().setCustomView(R.layout.main_ui_tab_header_item)
            if (GlobalSwitch.INSTANCE.enabled) {
                header.customView?.setBackgroundResource(R.drawable.main_ui_tab_header_item_gray_bg)
            }
            // Adding tabs unselected keeps onTabSelected from firing during the rebuild;
            // resetMainUi applies the selection afterwards through selectTab.
            mainUiBinding.tabFooter.addTab(header, false)
        }

        val gameTabIndex = FragmentTabs.indexOf(AbstractMainUIFragment.FragmentId.GAME)
        // The contains check skips ids that are not shown, so a missing tab gets no icon or title.
        if(FragmentTabs.fragmentIds.contains(AbstractMainUIFragment.FragmentId.GAME)) {
            val tabHeaderView = mainUiBinding.tabFooter.getTabAt(gameTabIndex)?.customView
            if(tabHeaderView != null) {
                val tabHeaderIcon = tabHeaderView.findViewById<SwitchImageView>(R.id.icon)!!
                tabHeaderIcon.setOnSrc(R.drawable.tab_games_selected)
                tabHeaderIcon.setOffSrc(R.drawable.tab_games_normal)
                tabHeaderIcon.setIsOn(false)
                tabHeaderView.findViewById<TextView>(R.id.title)!!.text = getResString(R.string.app_tab_game_title)
            }
        }

        val cloudTabIndex = FragmentTabs.indexOf(AbstractMainUIFragment.FragmentId.CLOUD)
        if(FragmentTabs.fragmentIds.contains(AbstractMainUIFragment.FragmentId.CLOUD)) {
            val tabHeaderView = mainUiBinding.tabFooter.getTabAt(cloudTabIndex)?.customView
            if(tabHeaderView != null) {
                val tabHeaderIcon = tabHeaderView.findViewById<SwitchImageView>(R.id.icon)!!
                tabHeaderIcon.setOnSrc(R.drawable.tab_cloud_selected)
                tabHeaderIcon.setOffSrc(R.drawable.tab_cloud_normal)
                tabHeaderIcon.setIsOn(false)
                tabHeaderView.findViewById<TextView>(R.id.title)!!.text = getResString(R.string.app_tab_cloud_title)
            }
        }

        val liveTabIndex = FragmentTabs.indexOf(AbstractMainUIFragment.FragmentId.LIVE)
        if(FragmentTabs.fragmentIds.contains(AbstractMainUIFragment.FragmentId.LIVE)) {
            val tabHeaderView = mainUiBinding.tabFooter.getTabAt(liveTabIndex)?.customView
            if(tabHeaderView != null) {
                val tabHeaderIcon = tabHeaderView.findViewById<SwitchImageView>(R.id.icon)!!
                tabHeaderIcon.setOnSrc(R.drawable.tab_live_selected)
                tabHeaderIcon.setOffSrc(R.drawable.tab_live_normal)
                tabHeaderIcon.setIsOn(false)
                tabHeaderView.findViewById<TextView>(R.id.title)!!.text = getResString(R.string.app_tab_live_title)
            }
        }
        val welFareTabIndex = FragmentTabs.indexOf(AbstractMainUIFragment.FragmentId.WELFARE)
        if(FragmentTabs.fragmentIds.contains(AbstractMainUIFragment.FragmentId.WELFARE)) {
            val tabHeaderView = mainUiBinding.tabFooter.getTabAt(welFareTabIndex)?.customView
            if(tabHeaderView != null) {
                val tabHeaderIcon = tabHeaderView.findViewById<SwitchImageView>(R.id.icon)!!
                tabHeaderIcon.setOnSrc(R.drawable.tab_welfare_selected)
                tabHeaderIcon.setOffSrc(R.drawable.tab_welfare_normal)
                tabHeaderIcon.setIsOn(false)
                tabHeaderView.findViewById<TextView>(R.id.title)!!.text = getResString(R.string.app_tab_welfare_title)
            }
        }
        val mineTabIndex = FragmentTabs.indexOf(AbstractMainUIFragment.FragmentId.MINE)
        if (FragmentTabs.fragmentIds.contains(AbstractMainUIFragment.FragmentId.MINE)) {
            val tabHeaderView = mainUiBinding.tabFooter.getTabAt(mineTabIndex)?.customView
            if (tabHeaderView != null) {
                val tabHeaderIcon = tabHeaderView.findViewById<SwitchImageView>(R.id.icon)!!
                tabHeaderIcon.setOnSrc(R.drawable.tab_mine_selected)
                tabHeaderIcon.setOffSrc(R.drawable.tab_mine_normal)
                tabHeaderIcon.setIsOn(false)
                tabHeaderView.findViewById<TextView>(R.id.title)!!.text =
                    getResString(R.string.app_tab_mine_title)
            }
        }
    }
    companion object {
        /**
         * The helpers in this object take the activity explicitly. Each one returns early when the
         * activity is finishing or destroyed, before it touches views. Here the UI is reset only
         * on a mismatch: for example, an open result with CLOUD absent, or a closed result with
         * CLOUD present.
         */
        private fun onStartupNoticeResult(self: MainActivity, isCloudNoticeOpen: Boolean) {
            if (self.isFinishing || self.isDestroyed) {
                return
            }

            val hasCloudTab =
                FragmentTabs.fragmentIds.contains(AbstractMainUIFragment.FragmentId.CLOUD)
            if (isCloudNoticeOpen != hasCloudTab) {
                self.resetMainUi()
            }
        }

        /**
         * Reloads the cloud-device tab state. A success may reset the UI before revisiting the
         * fragment, while a failure only revisits it.
         */
        private fun refreshCurrentFragment(
            self: MainActivity,
            fragmentId: AbstractMainUIFragment.FragmentId
        ) {
            HomeDataManager.loadCloudDeviceTab({ isOpen ->
                applyRefreshResult(self, fragmentId, isOpen)
            }, { code, message ->
                onRefreshFailed(self, fragmentId, code, message)
            })
        }

        /**
         * Resets first, so the later contains check sees the recomputed list. The fragment's
         * onSwitchIn is repeated only if it has already had its first visible dispatch, so
         * fragments never shown are left alone.
         */
        private fun applyRefreshResult(
            self: MainActivity,
            fragmentId: AbstractMainUIFragment.FragmentId,
            isCloudNoticeOpen: Boolean
        ) {
            if (self.isFinishing || self.isDestroyed) {
                return
            }

            val hasCloudTab =
                FragmentTabs.fragmentIds.contains(AbstractMainUIFragment.FragmentId.CLOUD)
            if (isCloudNoticeOpen != hasCloudTab) {
                self.resetMainUi()
            }

            if (FragmentTabs.fragmentIds.contains(fragmentId)) {
                val fragment = self.getFragment(fragmentId)
                if (fragment.isFirstVisibleDispatched()) {
                    fragment.onSwitchIn()
                }
            }
        }

        /**
         * The code and message are not used; failure still re-triggers onSwitchIn on a fragment
         * that has already been shown.
         */
        private fun onRefreshFailed(
            self: MainActivity,
            fragmentId: AbstractMainUIFragment.FragmentId,
            code: Int,
            message: String
        ) {
            if (self.isFinishing || self.isDestroyed) {
                return
            }
            if (!FragmentTabs.fragmentIds.contains(fragmentId)) {
                return
            }
            val fragment = self.getFragment(fragmentId)
            if (fragment.isFirstVisibleDispatched()) {
                fragment.onSwitchIn()
            }
        }

        /**
         * Reports view_gvip_guide with a value from choose over data.userInGray; the failure path
         * below always reports 0 and ignores its code and message.
         */
        private fun reportGvipGuide(data: StartGameVipConfig) {
            ReportServiceHolder.service.userV2("view_gvip_guide", mapOf(
                "gvip_guide" to choose(data.userInGray, 1, 0)
            ))
        }

        private fun reportGvipGuideFailed(code: Int, msg: String) {
            ReportServiceHolder.service.userV2("view_gvip_guide", mapOf(
                "gvip_guide" to 0
            ))
        }
    }

    /**
     * The id is captured now, so the refresh after 500 ms targets the tab that was current when
     * onShow ran, even if the user switches tabs during the delay.
     */
    override fun onShow() {
        val currentFragmentId = FragmentTabs.currentFragmentId
        Logger.i(logTag, "network connected, refresh current fragment ${currentFragmentId.name}")
        CGApp.getHandler().postDelayed({
            refreshCurrentFragment(this, currentFragmentId)
        }, 500)
    }

    /**
     * PageCallback entry points: a selected page with an id is handled as a login, and a hidden
     * page as a logout.
     */
    override fun onPageSelected(pageId: String) = accountLogin(pageId)

    override fun onPageHide() = accountLogout()

    /**
     * The account info is only logged. Resetting first makes the tab list match the logged-in
     * state before the banners switch over: status and notice banners on, unlogin banner off.
     * After that it preloads two ad slots, starts the game pre-download and fetches the VIP config
     * for reporting.
     */
    fun accountLogin(accountInfo: String) {
        Logger.i(logTag, "accountLogin $accountInfo")
        resetMainUi()
        gameStatusBannerPresenter.onAttach()
        noticeBannerPresenter.onAttach()
        unLoginBannerPresenter.onDetach()
        ServiceLocator.getService("ad", AdReporter::class.java)
            .preloadAds(this, arrayOf("mine_feed_ads", "benefits_ads"),
                AdLayoutHelper.INSTANCE.computeAdWidth(this),
                AdLayoutHelper.INSTANCE.getAdWidth(this))

        ServiceLocator.getService("game", GameDataApi::class.java).startPreDownload()

        ServiceLocator.get(AccountPlugin::class.java).fetchStartGameVipConfig({
            reportGvipGuide(it)
        }, { code, msg ->
            reportGvipGuideFailed(code, msg)
        })
    }

    /**
     * Mirrors accountLogin: banners are swapped the other way, and the main bottom banner is
     * hidden directly. A background image is preloaded only when the setting is non-empty, and the
     * mobile number is prefetched.
     */
    fun accountLogout() {
        Logger.i(logTag, "accountLogout")
        resetMainUi()
        mainUiBinding.mainBottomBanner.setVisibility(View.GONE)
        gameStatusBannerPresenter.onDetach()
        noticeBannerPresenter.onDetach()
        unLoginBannerPresenter.onAttach()
        val bgUrl = CustomizeSettings.getString("new_user", "mypage_img")
        if (!bgUrl.isNullOrEmpty()) {
            ImageLoader.preloader.loadImage(this, null, bgUrl, null)
        }
        ServiceLocator.getService("account", LoginService::class.java).prefetchMobileNumber()
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        Logger.i(logTag, "onTabSelected ${tab?.position}, ${tab?.customView}")
        if (tab != null) {
            val position = tab.position
            // Moving the pager only when it differs stops the loop with onPageSelected(Int), which
            // selects the tab in turn; setting the page without smooth scrolling makes the jump
            // immediate.
            if (mainUiBinding.contentViewPager.getCurrentItem() != position) {
                mainUiBinding.contentViewPager.setCurrentItem(position, false)
            }
            // This records the selection that selectTab, onShow and onNewIntent later rely on.
            FragmentTabs.currentFragmentId = FragmentTabs.fragmentIds[position]
        }
        val selectedTabView = tab?.customView
        if (selectedTabView != null) {
            selectedTabView.findViewById<SwitchImageView>(R.id.icon)?.setIsOn(true)
            selectedTabView.findViewById<TextView>(R.id.title)?.setTextColor(getColor2(R.color.cloud_game_green))
        }

        RequestQueue.flush()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Drives the tab from the pager; the position check avoids re-selecting a tab that is already
     * current, which TabLayout would report as a reselect.
     */
    override fun onPageSelected(position: Int) {
        Logger.i(logTag, "onPageSelected $position")
        if (mainUiBinding.tabFooter.getSelectedTabPosition() != position) {
            mainUiBinding.tabFooter.selectTab(mainUiBinding.tabFooter.getTabAt(position))
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Order matters here: the binding and presenters must exist before setupViewPager, and the
     * adapter must exist before accountLogin or accountLogout, since resetMainUi rebuilds it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainUiBinding = MainUiBinding.inflate(layoutInflater)
        setContentView(mainUiBinding.root)
        gameStatusBannerPresenter = GameStatusBannerPresenter(this, mainUiBinding.mainBottomBanner)
        noticeBannerPresenter = NoticeBannerPresenter(this, mainUiBinding.noticeBottomBanner)
        mainUiTabPresenter = MainUITabPresenter(this, mainUiBinding.tabFooter)
        unLoginBannerPresenter = UnLoginBannerPresenter(this, mainUiBinding.mainUnLoginBanner)
        window.decorView.systemUiVisibility = getImmersiveUiFlags()
        ScreenUtils.setLightStatusBar(this, true)
        ScreenUtils.setStatusBarColor(this, Color.TRANSPARENT)
        mainUiBinding.tabFooter.addOnTabSelectedListener(this)
        // With swiping off, pages change only through tabs; with state saving off, the pager does
        // not restore its own position, and the position comes from FragmentTabs.currentFragmentId
        // instead.
        mainUiBinding.contentViewPager.setSwipeEnabled(false)
        mainUiBinding.contentViewPager.setSaveEnabled(false)
        setupViewPager()

        // No tabs exist until this point; either branch calls resetMainUi, which builds them for
        // the current login state.
        if (LoginStore.getInstance().isLoggedIn()) {
            accountLogin(LoginStore.getInstance().getUid())
        } else {
            accountLogout()
        }
        ServiceLocator.get(UserInfoService::class.java).addLoginListener(this)
        ServiceLocator.getService("guide", IGuideService::class.java).showGuide(this)
        RenderState.instance.setRendering(true)
        RenderState.instance.refresh()
        mainUiTabPresenter.onAttach()
        LifecycleBinder.register(this)
        ApplicationHolder.getReportService().report("view")
        // The silent-upgrade flag is used once: the upgrade is dismissed and the flag is cleared
        // so later creations skip this block.
        if (ServiceLocator.getService("upgrade", UpgradeService::class.java).isSilentUpgradeEnabled()) {
            ServiceLocator.getService("upgrade", UpgradeChecker::class.java).onUpgradeDismiss()
            ServiceLocator.getService("upgrade", UpgradeService::class.java).setSilentUpgradeEnabled(false)
        }
        CustomizeSettings.loadLimitMobileVipSettings()
        CustomizeSettings.loadExitGameSettings()
        ChannelUtil.init()
        SplashAdHelper.reportOpenAppTime()
        handleJumpLink()
        // Runs after the UI is built, so a result that disagrees with the tab list can reset it.
        checkStartupNotice()
        EventBuses.globalBus.register(this)
        ServiceLocator.getService("ad", AdReporter::class.java).attachActivity(this)
    }

    /**
     * Undoes, one by one, the registrations and presenter attachments made in onCreate and the
     * login methods.
     */
    override fun onDestroy() {
        Logger.i(logTag, "onDestroy")
        super.onDestroy()
        EventBuses.globalBus.unregister(this)
        mainUiTabPresenter.onDetach()
        RenderState.instance.setRendering(false)
        LifecycleBinder.unregister(this)
        gameStatusBannerPresenter.onDetach()
        noticeBannerPresenter.onDetach()
        unLoginBannerPresenter.onDetach()
        ServiceLocator.get(UserInfoService::class.java).removeLoginListener(this)
        ServiceLocator.getService("ad", AdReporter::class.java).detachActivity(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // The extra must be a valid FragmentId ordinal, because values()[...] throws for any
            // other index. With no extra, the current tab is kept.
            var fragmentIndex = intent.getIntExtra("fragment_id", FragmentTabs.currentFragmentId.ordinal)
            Logger.i(logTag, "onNewIntent, fragmentIndex $fragmentIndex")
            val selectedFragmentId = AbstractMainUIFragment.FragmentId.values()[fragmentIndex]
            // An id not in the visible list is ignored, so neither the tab nor the fragment sees
            // the intent.
            if (FragmentTabs.fragmentIds.contains(selectedFragmentId)) {
                selectTab(selectedFragmentId)
                getFragment(selectedFragmentId).handleNewIntent(intent)
            }
        }
    }

    override fun onResume() {
        Logger.i(logTag, "onResume")
        super.onResume()
        mainUiTabPresenter.updateTabIcons()
        // Reapplies the stored selection; if that tab is already selected, TabLayout treats it as
        // a reselect and only the log in onTabReselected runs.
        selectTab(FragmentTabs.currentFragmentId)
        initLoggedInServices()
        showShareEntry()
    }

    override fun onStop() {
        Logger.i(logTag, "onStop")
        super.onStop()
    }

    /**
     * The id list is refreshed first because initTabs and the adapter's getCount both read it.
     */
    private fun resetMainUi() {
        FragmentTabs.refreshFragmentIds()
        initTabs()
        mainUiTabPresenter.updateTabIcons()
        // Re-attach the adapter so the pager rebuilds its pages
        mainUiBinding.contentViewPager.setAdapter(null)
        pagerAdapter?.notifyDataSetChanged()
        mainUiBinding.contentViewPager.setAdapter(pagerAdapter)

        // Needed because initTabs leaves every tab unselected; this selection goes through
        // onTabSelected, which syncs the pager and highlights the tab.
        selectTab(FragmentTabs.currentFragmentId)
    }

    private fun checkStartupNotice() {
        // Skips the request when the cloud-device tab state has already been loaded, so only the
        // first creation that finds it missing triggers it.
        if (!HomeDataManager.isCloudDeviceTabLoaded()) {
            HomeDataManager.loadCloudDeviceTab(SimpleHttp.ResponseCallback { isCloudNoticeOpen ->
                onStartupNoticeResult(this, isCloudNoticeOpen)
            })
        }
    }

    /**
     * Does nothing when logged out. The gaming view model is reset before it is refreshed, so
     * stale state is cleared first.
     */
    private fun initLoggedInServices() {
        if (LoginStore.getInstance().isLoggedIn()) {
            ServiceLocator.get(UserInfoService::class.java).getMyUserInfo(null, null)
            ServiceLocator.get(AccountPlugin::class.java).refreshCloudPcLock()
            ServiceLocator.get(AccountPlugin::class.java).refreshWechatBindReward()
            ServiceLocator.getService("gaming", GamingService::class.java).getGamingViewModel().let {
                it.reset()
                it.refresh()
            }
        }
    }

    /**
     * An id that is not visible gives a negative index and falls back to the first tab. For
     * example, if CLOUD is current and then removed, -1 becomes 0, and onTabSelected then rewrites
     * currentFragmentId to the first id.
     */
    private fun selectTab(fragmentId: AbstractMainUIFragment.FragmentId) {
        var index = FragmentTabs.indexOf(fragmentId)
        Logger.i(logTag, "select tab $index")
        if (index < 0) {
            index = 0
        }
        mainUiBinding.tabFooter.selectTab(mainUiBinding.tabFooter.getTabAt(index))
    }
}

/*
 * Builds the live section of the main screen: a header with message and search buttons, a pager of
 * up to three tabs each driven by its own presenter, a create-room button, and an optional pendant
 * image over the content. onContentViewCreated binds the views and builds the tabs, then
 * onFirstVisible creates the presenters and selects the remembered tab. Tab callbacks and
 * fragment-level switch in/out events are passed to the presenter at currentTabIndex, which
 * onSelected keeps current. handleNewIntent turns deep-link paths into tab choices and, for some
 * paths, a sub-tab inside the social presenter. onDestroyView detaches presenters, removes
 * observers and clears the bindings.
 */
package com.netease.android.cloudgame.fragment

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.netease.android.cloudgame.api.present.model.PayRecommendation
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.MultiTabHelper
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.Pendant
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IGuideService
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.presenter.LiveCreateRoomPresenter
import com.netease.android.cloudgame.presenter.LiveCreativeWorkshopPresenter
import com.netease.android.cloudgame.presenter.LivePartyPresenter
import com.netease.android.cloudgame.presenter.LiveSocialPresenter
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.removeFromParent
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.getDimenPx
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudpc.R
import app.activityresult.ApplicationHolder
import app.contract.PendantApi
import app.contract.UserInfoService
import app.device.CustomizeSettings
import app.device.CustomizeSettingsConfig
import app.device.DeviceBrandList
import app.gift.GiftPackApi
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.contract.SearchNavigator
import app.ui.binding2.CreativeWorkshopBinding
import app.ui.binding2.LiveFragmentBinding
import app.ui.binding2.LiveTabPartyBinding
import app.ui.binding2.LiveTabSocialBinding
import logging.Logger
import viewmodel.TextStateViewModel

class LiveUIFragment : AbstractMainUIFragment(AbstractMainUIFragment.FragmentId.LIVE), MultiTabHelper.TabListener {
    // 主界面binding
    private var mainBinding: LiveFragmentBinding? = null
    /**
     * Throws if read before onContentViewCreated binds the view or after onDestroyView clears it;
     * asynchronous callbacks check mainBinding itself instead.
     */
    private val getBinding get() = mainBinding!!
    /**
     * Same rule as getBinding: valid only between initTabs and onDestroyView.
     */
    private val getTabLayoutHelper get() = tabLayoutHelper!!

    // 各 Tab 的 binding
    private lateinit var mainUiLiveTabPartyBinding: LiveTabPartyBinding
    /**
     * Assigned in initTabs, which runs before initPresenters, so the presenters always receive
     * inflated bindings.
     */
    private lateinit var mainUiLiveTabSocialBinding: LiveTabSocialBinding
    /**
     * Stays null unless the config check in initTabs adds the workshop tab; workshopPresenter is
     * then null too, so its calls are skipped.
     */
    private var workshopBinding: CreativeWorkshopBinding? = null

    // tab切换相关
    private var tabLayoutHelper: MultiTabHelper? = null

    // Tab 对应的 Presenter
    private var partyPresenter: LivePartyPresenter? = null
    private var socialPresenter: LiveSocialPresenter? = null
    /**
     * Presenters are created in onFirstVisible, not with the view, so every call on them uses ?.
     * and is a no-op before then.
     */
    private var workshopPresenter: LiveCreativeWorkshopPresenter? = null

    // 创建房间 Presenter
    private var createRoomPresenter: LiveCreateRoomPresenter? = null

    private val TAG2 = "LiveUIFragment"

    // 页面切换
    private enum class TAB_INDEX { INDEX_PARTY, INDEX_SOCIAL, INDEX_CREATIVE_WORKSHOP }

    private val viewModel by activityViewModels<TextStateViewModel>()
    /**
     * Holds a page index compared against TAB_INDEX ordinals (0 party, 1 social, 2 workshop); this
     * works because initTabs adds the pages in that same order.
     */
    private var currentTabIndex: Int = TAB_INDEX.INDEX_PARTY.ordinal

    /**
     * The value may arrive as null from LiveData, so it falls back to 0.
     */
    private val unreadCountObserver = Observer<Int> { count ->
        getBinding.messageUnread.unreadCount = count ?: 0
    }

    /**
     * iconBottom is the space left below the pendant icon; if the bottom bar is taller, the icon
     * is moved up by the difference. Example: root height 1000, icon bottom 950 gives iconBottom
     * 50; a bar height of 120 offsets the icon by -70.
     */
    private val pendantHeightObserver = Observer<Int> { height ->
        val iconBottom = getBinding.liveFragmentActivity.root.height -
                getBinding.liveFragmentActivity.tipsView.bottom
        Logger.debug(TAG2, "height $height, iconBottom $iconBottom")
        if (iconBottom < height) {
            getBinding.liveFragmentActivity.tipsView.offsetTopAndBottom(iconBottom - height)
        }
    }

    /**
     * Must run after initTabs, since it reads the tab bindings inflated there.
     */
    private fun initPresenters() {
        partyPresenter = LivePartyPresenter(viewLifecycleOwner, mainUiLiveTabPartyBinding)
        socialPresenter = LiveSocialPresenter(viewLifecycleOwner, mainUiLiveTabSocialBinding, childFragmentManager)
        workshopPresenter = workshopBinding?.let { LiveCreativeWorkshopPresenter(viewLifecycleOwner, it) }
    }

    /**
     * Page order here defines the index mapping that TAB_INDEX ordinals rely on.
     */
    private fun initTabs() {
        tabLayoutHelper = MultiTabHelper(getBinding.viewPager, getBinding.liveTab)

        mainUiLiveTabPartyBinding = LiveTabPartyBinding.inflate(layoutInflater)
        mainUiLiveTabSocialBinding = LiveTabSocialBinding.inflate(layoutInflater)

        getTabLayoutHelper.addPage(
            layoutInflater.inflate(R.layout.main_ui_tab_header, null, false).apply {
                (findViewById<View>(R.id.tab_title) as TextView).text =
                    getResString(R.string.app_live_tab_party)
            },
            mainUiLiveTabPartyBinding.root
        )

        getTabLayoutHelper.addPage(
            layoutInflater.inflate(R.layout.main_ui_tab_header, null, false).apply {
                (findViewById<View>(R.id.tab_title) as TextView).text =
                    getResString(R.string.app_live_tab_friend)
            },
            mainUiLiveTabSocialBinding.root
        )

        // The workshop tab is added only when alwaysAllowed returns false and the
        // "creative_workshop" switch equals 1; the default 0 keeps it hidden when the setting is
        // absent.
        if (!CustomizeSettingsConfig.alwaysAllowed(
                "limit_mobilegame_show",
                "creative_workshop",
                DeviceBrandList.INSTANCE.brandListPrimary
            ) &&
            CustomizeSettings.getIntOrDefault("creative_workshop", "switch", 0) == 1
        ) {
            workshopBinding = CreativeWorkshopBinding.inflate(layoutInflater)
            getTabLayoutHelper.addPage(
                layoutInflater.inflate(R.layout.main_ui_tab_header, null, false).apply {
                    (findViewById<View>(R.id.tab_title) as TextView).text =
                        getResString(R.string.app_live_tab_creative_workshop)
                },
                workshopBinding!!.root
            )
        }

        getTabLayoutHelper.setTabMode(true)
        getTabLayoutHelper.setSmoothScroll(false)
        getTabLayoutHelper.setListener(this)
    }

    /**
     * A null pendant hides the whole pendant container; otherwise it reports an exposure, loads
     * the image, wires the click and sets the bottom margin to the current bottom bar height, or 0
     * if none is known yet.
     */
    private fun showPendant(pendant: Pendant?) {
        if (pendant == null) {
            getBinding.liveFragmentActivity.root.visibility = View.GONE
        } else {
            // Missing id or type is reported as an empty string, not null.
            ApplicationHolder.getReportService().userV2("tags_expose", hashMapOf<String, Any>(
                    "tags_id" to (pendant.id ?: ""),
                    "tags_page" to (pendant.type ?: "")
            ))
            getBinding.liveFragmentActivity.root.visibility = View.VISIBLE
            ImageLoader.load(
                requireContext(),
                getBinding.liveFragmentActivity.tipsView,
                pendant.image
            )
            getBinding.liveFragmentActivity.tipsView.setDebouncedClickListener {
                ServiceLocator.getService("banner", PendantApi::class.java)
                    .clickPendant(requireContext(), pendant, null)
            }
            getBinding.liveFragmentActivity.tipsView.run {
                layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                    bottomMargin = viewModel.bottomBarHeight.value ?: 0
                }
            }
        }
    }

    // TabListener接口
    override fun onSelected(index: Int, firstVisible: Boolean) {
        Logger.info(TAG2, "onTabSelected $index, firstVisible $firstVisible")
        // The selected tab title gets a larger bold style; onUnselected restores 16f and the
        // default typeface.
        getTabLayoutHelper.getTab(index)?.customView?.run {
            (findViewById<View>(R.id.tab_title) as TextView).run {
                textSize = 20f
                typeface = Typeface.DEFAULT_BOLD
            }
        }
        // Stored before the presenter calls so later fragment-level onSwitchIn/onSwitchOut reach
        // this tab's presenter.
        currentTabIndex = index
        if (index == TAB_INDEX.INDEX_PARTY.ordinal) {
            // On the first display of a tab the presenter is attached before it is switched in.
            if (firstVisible) {
                partyPresenter?.onAttach()
            }
            partyPresenter?.onSwitchIn()
            ApplicationHolder.getReportService().userV2("party_page_click")
        } else if (index == TAB_INDEX.INDEX_SOCIAL.ordinal) {
            if (firstVisible) {
                socialPresenter?.onAttach()
            }
            socialPresenter?.onSwitchIn()
            ApplicationHolder.getReportService().userV2("social_page_click")
        } else if (index == TAB_INDEX.INDEX_CREATIVE_WORKSHOP.ordinal) {
            if (firstVisible) {
                workshopPresenter?.onAttach()
            }
            workshopPresenter?.onSwitchIn()
            ReportServiceHolder.getService().userV2("creative_workshop_click")
        }
    }

    override fun onReselected(index: Int) {
        Logger.info(TAG2, "onTabReSelected $index")
        // Only the social tab reacts to reselection, by scrolling its current sub-tab to the top.
        if (index == TAB_INDEX.INDEX_SOCIAL.ordinal) {
            socialPresenter?.scrollCurrentTabToTop()
        }
    }

    override fun onUnselected(index: Int) {
        Logger.info(TAG2, "onTabUnSelected $index")
        getTabLayoutHelper.getTab(index)?.customView?.run {
            (findViewById<View>(R.id.tab_title) as TextView).run {
                textSize = 16f
                typeface = Typeface.DEFAULT
            }
        }
        when (index) {
            TAB_INDEX.INDEX_PARTY.ordinal -> partyPresenter?.onSwitchOut()
            TAB_INDEX.INDEX_SOCIAL.ordinal -> socialPresenter?.onSwitchOut()
            TAB_INDEX.INDEX_CREATIVE_WORKSHOP.ordinal -> workshopPresenter?.onSwitchOut()
        }
    }

    /**
     * Presenters are detached but their references are kept.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        workshopBinding = null
        tabLayoutHelper = null
        partyPresenter?.onDetach()
        socialPresenter?.onDetach()
        workshopPresenter?.onDetach()
        createRoomPresenter?.onDetach()
        // Removed explicitly because this observer is registered on a shared user-info view model.
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().unreadCount
            .removeObserver(unreadCountObserver)
        viewModel.bottomBarHeight.removeObserver(pendantHeightObserver)
        // Detaches the root from its parent before the binding reference is dropped.
        mainBinding?.root?.removeFromParent()
        // Cleared last; pending pendant callbacks and handleNewIntent test this field to skip work
        // after destruction.
        mainBinding = null
    }


    override fun onFirstVisible() {
        super.onFirstVisible()
        initPresenters()
        // The unread badge and gift-pack removal apply only when this fragment is hosted in the
        // main page, matching the visibility set in onContentViewCreated.
        if (isInMainPage()) {
            ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().unreadCount.observe(
                viewLifecycleOwner, unreadCountObserver
            )
            ServiceLocator.getService("present", GiftPackApi::class.java)
                .removeGiftPack(PayRecommendation.Type.LiveTab.type)
        }
        createRoomPresenter?.onAttach()

        ServiceLocator.getService("guide", IGuideService::class.java).showGuideOfType(
            requireActivity(),
            IGuideService.GuideType.type_live_tab
        )
        // Selecting the stored tab after initPresenters lets onSelected find a presenter to attach
        // and switch in.
        getTabLayoutHelper.selectTab(currentTabIndex)
    }

    override fun onSwitchIn() {
        super.onSwitchIn()
        Logger.info(TAG2, "onSwitchIn, $currentTabIndex")
        if (isInMainPage()) {
            ServiceLocator.get(UserInfoService::class.java).verifyLogin(requireContext(), null)
        }
        // The pendant is fetched again on every switch-in, so a changed or removed pendant is
        // picked up each time.
        ServiceLocator.getService("banner", PendantApi::class.java).fetchPendant("live_room_homepage") {
            // The fetch callback can arrive after onDestroyView, when getBinding would throw.
            if (mainBinding != null) {
                showPendant(it)
            }
        }
        // Forwards switch-in to the presenter of the tab currently shown; other tabs receive
        // nothing.
        val index = currentTabIndex
        when (index) {
            TAB_INDEX.INDEX_PARTY.ordinal -> partyPresenter?.onSwitchIn()
            TAB_INDEX.INDEX_SOCIAL.ordinal -> socialPresenter?.onSwitchIn()
            TAB_INDEX.INDEX_CREATIVE_WORKSHOP.ordinal -> workshopPresenter?.onSwitchIn()
        }
    }

    override fun onSwitchOut() {
        super.onSwitchOut()
        Logger.info(TAG2, "onSwitchOut, $currentTabIndex")
        val index = currentTabIndex
        // Mirrors onSwitchIn so only the visible tab's presenter is switched out.
        when (index) {
            TAB_INDEX.INDEX_PARTY.ordinal -> partyPresenter?.onSwitchOut()
            TAB_INDEX.INDEX_SOCIAL.ordinal -> socialPresenter?.onSwitchOut()
            TAB_INDEX.INDEX_CREATIVE_WORKSHOP.ordinal -> workshopPresenter?.onSwitchOut()
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.main_ui_fragment_live
    }

    override fun onContentViewCreated(view: View) {
        Logger.info(TAG2, "onCreateContentView")
        mainBinding = LiveFragmentBinding.bind(view)

        // Top padding is the status bar height plus padding_16; for example a 72 px status bar and
        // a 48 px dimen give 120 px.
        view.setPadding(
            view.paddingLeft, ScreenUtils.getStatusBarHeight(activity) + getDimenPx(
                R.dimen.padding_16
            ),
            view.paddingRight,
            view.paddingBottom
        )

        // Outside the main page both the message icon and its unread badge are hidden.
        if (isInMainPage()) {
            getBinding.messageIv.visibility = View.VISIBLE
        } else {
            getBinding.messageIv.visibility = View.GONE
            getBinding.messageUnread.visibility = View.GONE
        }
        // Created here, unlike the tab presenters, and attached later in onFirstVisible.
        createRoomPresenter = LiveCreateRoomPresenter(viewLifecycleOwner, getBinding.liveCreateBtn)

        getBinding.messageIv.setDebouncedClickListener {
            ServiceLocator.get(IPluginLiveChat::class.java)
                .startMessageActivity(requireContext(), "main_live")
        }
        getBinding.searchIv.setDebouncedClickListener { v ->
            ServiceLocator.getService(SearchNavigator::class.java)
                .jumpSearchUI(v.context, null, null)
            ApplicationHolder.getReportService().userV2("cgsearch")
        }

        getBinding.liveFragmentActivity.root.run {
            // Places the pendant container 64 dp below the top of its ConstraintLayout parent.
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = dpToPx(64)
            }
        }

        // Registered before the tabs exist; the observer only touches the pendant views bound
        // above.
        viewModel.bottomBarHeight.observe(viewLifecycleOwner, pendantHeightObserver)

        initTabs()
    }

    /**
     * Maps the "fragment_path" extra to a tab selection; a null or empty path, or a destroyed
     * view, leaves everything unchanged.
     */
    override fun handleNewIntent(intent: Intent) {
        super.handleNewIntent(intent)
        val fragmentPath = intent.getStringExtra("fragment_path")
        Logger.info(TAG2, "fragmentPath $fragmentPath")
        if (mainBinding == null) {
            return
        }
        if (!fragmentPath.isNullOrEmpty()) {
            when (fragmentPath) {
                // live tabs
                LinkOpener.LiveTabLinks.partyPath() -> {
                    getTabLayoutHelper.selectTab(TAB_INDEX.INDEX_PARTY.ordinal)
                }
                LinkOpener.LiveTabLinks.socialPath() -> {
                    getTabLayoutHelper.selectTab(TAB_INDEX.INDEX_SOCIAL.ordinal)
                }
                LinkOpener.LiveTabLinks.broadcastPath() -> {
                    getTabLayoutHelper.selectTab(TAB_INDEX.INDEX_SOCIAL.ordinal)
                    // The social sub-tab is chosen after the outer tab so the social page is the
                    // one showing.
                    socialPresenter?.selectTab(LiveSocialPresenter.SocialTabId.BROADCAST_TAB)
                }
                LinkOpener.LiveTabLinks.groupPath() -> {
                    getTabLayoutHelper.selectTab(TAB_INDEX.INDEX_SOCIAL.ordinal)
                    socialPresenter?.selectTab(LiveSocialPresenter.SocialTabId.GROUP_TAB)
                    // Posted to the handler so the group intent is delivered after the current tab
                    // selection calls have returned, carrying the whole intent extras.
                    CGApp.getHandler().post {
                        socialPresenter?.onNewIntent(LiveSocialPresenter.SocialTabId.GROUP_TAB,
                            intent.extras)
                    }
                }
                // live actions
                LinkOpener.LiveActionLinks.createRoomPath() -> {
                    // Reuses the create-room button's click handling by simulating a tap on its
                    // view.
                    createRoomPresenter?.view4?.performClick()
                }
                LinkOpener.LiveActionLinks.broadcastActionPath() -> {
                    getTabLayoutHelper.selectTab(TAB_INDEX.INDEX_SOCIAL.ordinal)
                    socialPresenter?.selectTab(LiveSocialPresenter.SocialTabId.BROADCAST_TAB)
                    CGApp.getHandler().post {
                        socialPresenter?.onNewIntent(LiveSocialPresenter.SocialTabId.BROADCAST_TAB,
                            intent.extras)
                    }
                }
                // If there is no tab at the workshop index, the social tab is selected instead.
                LinkOpener.LiveActionLinks.workshopPath() ->{
                    (getTabLayoutHelper.getTab(TAB_INDEX.INDEX_CREATIVE_WORKSHOP.ordinal)
                        ?: getTabLayoutHelper.getTab(TAB_INDEX.INDEX_SOCIAL.ordinal))?.select()
                }
                // Like the broadcast path, picks the social tab first and then its friend sub-tab.
                LinkOpener.LiveTabLinks.friendPath() -> {
                    getTabLayoutHelper.selectTab(TAB_INDEX.INDEX_SOCIAL.ordinal)
                    socialPresenter?.selectTab(LiveSocialPresenter.SocialTabId.FRIEND_TAB)
                }
            }
        }
    }
}

/*
 * Builds the game detail page's tab pager. On attach it filters the tabs listed in the detail info
 * and, for each recognised tab type, inflates a page, adds it to a MultiTabHelper and creates a
 * child presenter; then it selects a starting tab. Selection callbacks from the helper attach a
 * child presenter lazily, send an analytics event, post the selected type on the global event bus
 * and may show a one-time intro popup for the match or gang tab. The popup is inflated lazily from
 * a stub in the host binding and positioned under its tab after layout. onDetach unregisters from
 * the bus and detaches the child presenters.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.binding5.RefreshNestedBinding
import app.binding5.RefreshNested2Binding
import app.binding5.RefreshNestedScrollBinding
import app.binding5.RefreshRecyclerBinding
import app.binding5.RefreshRecycler2Binding
import app.binding5.RefreshRecyclerIncludedBinding
import app.binding5.TabPagerBinding
import app.binding5.IdsTabPagerBinding
import app.device.CustomizeSettings
import events.BroadcastSheetEvent as GameDetailBroadcastSheetEvent
import app.game.detail.GameDetailSelectTab
import app.ids.StringIds
import app.ids.ViewIds
import app.report.ReportServiceHolder
import com.netease.android.cloudgame.commonui.view.MultiTabHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.game.model.GameDetailInfo
import com.netease.android.cloudgame.plugin.game.model.GameDetailTab
import com.netease.android.cloudgame.plugin.game.model.GameDetailTabType
import com.netease.android.cloudgame.plugin.game.service.GameService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.ifEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import org.json.JSONObject
import logging.Logger
import app.res2.ServiceLocator

/**
 * initialTabType is the tab type the caller wants shown first. params supplies the pager, the tab
 * strip, the popup stub and the root view handed to the base presenter.
 */
class GameDetailContentPresenter constructor(
    private val initialTabType: String?,
    private val detailInfo: GameDetailInfo,
    lifecycleOwner: LifecycleOwner,
    private val params: TabPagerBinding,
) : AbstractViewPresenter(lifecycleOwner, params.root), MultiTabHelper.TabListener {

    /**
     * Null until onAttach, so the tabManager?. calls do nothing before attachment.
     */
    private var tabManager: MultiTabHelper? = null

    private var playBtnPresenter: GameDetailPlayBtnPresenter? = null

    /**
     * Page order in the pager follows this list, so the position passed to onSelected and the
     * indices used for selectTab and getTabAt all refer to entries here.
     */
    private var tabs = ArrayList<GameDetailTab>()
    private var selectedTab: GameDetailTab? = null
    /**
     * Each binding is created only when its tab type is kept in tabs and stays null otherwise.
     */
    private var infoBinding: RefreshNested2Binding? = null
    private var matchBinding: RefreshNestedScrollBinding? = null
    private var gangBinding: RefreshNestedBinding? = null
    private var roomBinding: RefreshRecycler2Binding? = null
    private var groupBinding: RefreshRecyclerIncludedBinding? = null
    private var broadcastBinding: IdsTabPagerBinding? = null
    private var sharePcBinding: RefreshRecyclerBinding? = null
    /**
     * The intro popup is inflated from params.stub when the first tip is needed and is then reused
     * for both tips.
     */
    private var popupView: View? = null

    /**
     * Child presenters are built alongside their bindings in initTabs, so each one is null when
     * its tab is absent; that is why every call uses ?..
     */
    private var infoPresenter: GameDetailInfoPresenter? = null
    private var matchPresenter: GameDetailMatchPresenter? = null
    private var gangPresenter: GameDetailGangPresenter? = null
    private var roomPresenter: GameDetailRoomPresenter? = null
    private var groupPresenter: GameDetailGroupPresenter? = null
    private var broadcastPresenter: GameDetailBroadcastPresenter? = null
    private var cloudPcSharePresenter: GameDetailCloudPcSharePresenter? = null

    private val logTag = "GameDetailContentPresenter"

    override fun onAttach() {
        super.onAttach()
        // The helper gets its settings and this presenter as its listener before initTabs adds the
        // pages and selects the first one.
        tabManager = MultiTabHelper(params.pager, params.tabs).apply {
            setTabMode(true)
            setPagingEnabled(true)
            setSmoothScroll(false)
            setListener(this@GameDetailContentPresenter)
        }

        // Registration is what lets the @Subscribe handler below receive broadcast sheet events.
        EventBuses.globalBus.register(this)
        initTabs()
    }

    override fun onDetach() {
        super.onDetach()
        EventBuses.globalBus.unregister(this)

        // Clearing popupView means a later attach would inflate the stub again instead of reusing
        // the old view.
        selectedTab = null
        popupView = null
        playBtnPresenter?.onDetach()
        infoPresenter?.onDetach()
        matchPresenter?.onDetach()
        gangPresenter?.onDetach()
        roomPresenter?.onDetach()
        groupPresenter?.onDetach()
        broadcastPresenter?.onDetach()
        cloudPcSharePresenter?.onDetach()
    }

    /**
     * Maps the position to its tab, refreshes the popup, then handles the tab's type. Example:
     * with tabs [detail_info, event] and position 1, selectedTab becomes event, the match tip is
     * checked, matchPresenter is attached if isFirst, and details_competition_tab_show is reported
     * with tag_code and game_code. Either value is "" when gameInfo is null.
     */
    override fun onSelected(position: Int, isFirst: Boolean) {
        selectedTab = tabs[position]
        Logger.i(logTag, "onTabSelected ${selectedTab}")
        checkShowTabPopupTip()
        if (selectedTab!!.tabType == GameDetailTabType.detail_info.name) {
            // Child presenters are attached only when isFirst is reported, so each page's content
            // is set up when its tab is first selected rather than all at once in initTabs.
            if (isFirst) {
                infoPresenter?.onAttach()
            }
            ReportServiceHolder.getService().userV2(
                "details_introduce_tab_show",
                hashMapOf(
                    "tag_code" to (detailInfo.gameInfo?.tagCode ?: ""),
                    "game_code" to (detailInfo.gameInfo?.gameCode ?: ""),
                )
            )
        } else if (selectedTab!!.tabType == GameDetailTabType.event.name) {
            if (isFirst) {
                matchPresenter?.onAttach()
            }
            ReportServiceHolder.getService().userV2(
                "details_competition_tab_show",
                hashMapOf(
                    "tag_code" to (detailInfo.gameInfo?.tagCode ?: ""),
                    "game_code" to (detailInfo.gameInfo?.gameCode ?: ""),
                )
            )
        } else if (selectedTab!!.tabType == GameDetailTabType.gang.name) {
            if (isFirst) {
                gangPresenter?.onAttach()
            }
            ReportServiceHolder.getService().userV2(
                "details_help_tab_show",
                hashMapOf(
                    "tag_code" to (detailInfo.gameInfo?.tagCode ?: ""),
                    "game_code" to (detailInfo.gameInfo?.gameCode ?: ""),
                )
            )
        } else if (selectedTab!!.tabType == GameDetailTabType.live_room.name) {
            if (isFirst) {
                roomPresenter?.onAttach()
            }
            ReportServiceHolder.getService().userV2(
                "details_liveroom_show",
                hashMapOf(
                    "tag_code" to (detailInfo.gameInfo?.tagCode ?: ""),
                    "game_code" to (detailInfo.gameInfo?.gameCode ?: ""),
                )
            )
        } else if (selectedTab!!.tabType == GameDetailTabType.cloud_game_group.name) {
            if (isFirst) {
                groupPresenter?.onAttach()
            }
            ReportServiceHolder.getService().userV2(
                "details_group_show",
                hashMapOf(
                    "tag_code" to (detailInfo.gameInfo?.tagCode ?: ""),
                    "game_code" to (detailInfo.gameInfo?.gameCode ?: ""),
                )
            )
        } else if (selectedTab!!.tabType == GameDetailTabType.community.name) {
            if (isFirst) {
                broadcastPresenter?.onAttach()
            }
            // Unlike the other pages, the broadcast presenter is also told on every switch to this
            // tab, not only the first time.
            broadcastPresenter?.onSwitchIn()
            ReportServiceHolder.getService().userV2(
                "details_broadcast_show",
                hashMapOf(
                    "tag_code" to (detailInfo.gameInfo?.tagCode ?: ""),
                    "game_code" to (detailInfo.gameInfo?.gameCode ?: ""),
                )
            )
        } else if (selectedTab!!.tabType == GameDetailTabType.sharepc_history.name) {
            if (isFirst) {
                cloudPcSharePresenter?.onAttach()
            }
            // This event is reported without the tag and game codes.
            ReportServiceHolder.getService().userV2(
                "detail_sharepc_history_show"
            )
        }

        // Posted after the page-specific handling, carrying the raw tab type string, so any
        // subscriber on the global bus learns the current tab.
        EventBuses.globalBus.post(GameDetailSelectTab(selectedTab!!.tabType))
    }

    private fun initTabs() {
        // The list is rebuilt from scratch from detailInfo.showTabs on each call.
        tabs.clear()
        Logger.i(logTag, "show tabs ${detailInfo.showTabs.map { it.tabType }}")
        detailInfo.showTabs.forEach {
            // Entries whose type is null or empty are dropped.
            if (it.tabType.isNullOrEmpty()) {
                return@forEach
            }
            if (it.tabType != GameDetailTabType.live_room.name) { // 不显示直播间
                tabs.add(it)
            }
        }

        // Picks the tab matching initialTabType, otherwise the first one flagged isDefault,
        // otherwise the first tab. Example: initialTabType "gang" with tabs [detail_info,
        // event(isDefault)] gives event. selectedTab stays null only when tabs is empty.
        selectedTab = (tabs.firstOrNull { it.tabType == initialTabType }
            ?: tabs.firstOrNull { it.isDefault })
        Logger.i(logTag, "selected tab $selectedTab")
        if (selectedTab == null) {
            selectedTab = tabs.firstOrNull()
        }

        // Reports the kept types joined by commas, e.g. "detail_info,event", together with the
        // chosen type, or "" when nothing was chosen.
        ReportServiceHolder.getService().userV2(
            "detail_tab_show",
            hashMapOf(
                "tabs" to tabs.map { it.tabType }.joinToString(","),
                "selected_tab" to (selectedTab?.tabType ?: "")
            )
        )
        // For each kept tab, inflates its page layout and adds it under the tab's own name. If
        // that name is empty, a per-type string resource is used instead. The page's presenter is
        // built on the same binding but not attached yet.
        tabs.forEach {
            if (it.tabType == GameDetailTabType.detail_info.name) {
                infoBinding = RefreshNested2Binding.inflate(LayoutInflater.from(context))
                tabManager?.addTab(it.tabName.ifEmpty(getResString(StringIds.game_detail_tab_tip_intro)), infoBinding!!.root)
                infoPresenter = GameDetailInfoPresenter(detailInfo, lifecycleOwner, infoBinding!!)
            } else if (it.tabType == GameDetailTabType.event.name) {
                matchBinding = RefreshNestedScrollBinding.inflate(LayoutInflater.from(context))
                tabManager?.addTab(it.tabName.ifEmpty(getResString(StringIds.game_detail_tab_tip_match)), matchBinding!!.root)
                matchPresenter = GameDetailMatchPresenter(detailInfo, lifecycleOwner, matchBinding!!)
            } else if (it.tabType == GameDetailTabType.gang.name) {
                gangBinding = RefreshNestedBinding.inflate(LayoutInflater.from(context))
                tabManager?.addTab(it.tabName.ifEmpty(getResString(StringIds.game_detail_tab_tip_gang)), gangBinding!!.root)
                gangPresenter = GameDetailGangPresenter(detailInfo, lifecycleOwner, gangBinding!!)
            } else if (it.tabType == GameDetailTabType.live_room.name) {
                roomBinding = RefreshRecycler2Binding.inflate(LayoutInflater.from(context))
                tabManager?.addTab(it.tabName.ifEmpty(getResString(StringIds.game_detail_tab_tip_room)), roomBinding!!.root)
                roomPresenter = GameDetailRoomPresenter(detailInfo, lifecycleOwner, roomBinding!!)
            } else if (it.tabType == GameDetailTabType.cloud_game_group.name) {
                groupBinding = RefreshRecyclerIncludedBinding.inflate(LayoutInflater.from(context))
                tabManager?.addTab(it.tabName.ifEmpty(getResString(StringIds.game_detail_tab_tip_group)), groupBinding!!.root)
                groupPresenter = GameDetailGroupPresenter(detailInfo, lifecycleOwner, groupBinding!!)
            } else if (it.tabType == GameDetailTabType.community.name) {
                broadcastBinding = IdsTabPagerBinding.inflate(LayoutInflater.from(context))
                tabManager?.addTab(it.tabName.ifEmpty(getResString(StringIds.game_detail_tab_tip_broadcast)), broadcastBinding!!.root)
                broadcastPresenter = GameDetailBroadcastPresenter(detailInfo, lifecycleOwner, broadcastBinding!!)
            } else if (it.tabType == GameDetailTabType.sharepc_history.name) {
                sharePcBinding = RefreshRecyclerBinding.inflate(LayoutInflater.from(context))
                tabManager?.addTab(it.tabName.ifEmpty(getResString(StringIds.game_detail_tab_tip_sharepc)), sharePcBinding!!.root)
                // The share history presenter is the only one built without detailInfo.
                cloudPcSharePresenter = GameDetailCloudPcSharePresenter(lifecycleOwner, sharePcBinding!!)
            }
        }

        // Selecting by index hands control to onSelected, which attaches the starting page.
        // Nothing is selected when tabs is empty.
        selectedTab?.let { tabManager?.selectTab(tabs.indexOf(it)) }
    }

    /**
     * Sets a fixed tag on the broadcast presenter, then switches to the community tab if it
     * exists. If it does not, the index is -1 and only the tag call happens, which does nothing
     * when the presenter is null.
     */
    @Subscribe("game_detail_broadcast_sheet")
    fun on(e: GameDetailBroadcastSheetEvent) {
        broadcastPresenter?.setSelectedTag("演奏助手")
        val index = tabs.indexOfFirst { it.tabType == GameDetailTabType.community.name }
        if (index >= 0) {
            tabManager?.selectTab(index)
        }
    }

    /**
     * Shows a one-time intro popup under the match or gang tab, and hides the popup when the
     * selected tab is any other tab or a tip has already been shown.
     */
    private fun checkShowTabPopupTip() {
        if (selectedTab == null) {
            return
        }
        if (selectedTab!!.tabType == GameDetailTabType.event.name) {
            // GameService keeps a flag for each tip. Once it is set, later selections of this tab
            // take the else branch and hide the popup.
            if (!ServiceLocator.getService("game", GameService::class.java)
                    .isMatchTabTipShown()
            ) {
                // The stub is inflated once and the resulting view is kept, so both tips share one
                // popup view.
                if (popupView == null) {
                    popupView = params.stub.inflate()
                }

                // The intro config is read as JSON from customize settings. An empty, missing or
                // malformed value makes the parse throw, and the method returns before marking the
                // tip as shown, so it is retried on the next selection.
                val json = try {
                    val introduceJson = CustomizeSettings.getStringOrDefault("game_detail", "competition_introduce", "")
                    JSONObject(introduceJson)
                } catch (e: Exception) {
                    null
                } ?: return
                val index = tabs.indexOfFirst { it.tabType == GameDetailTabType.event.name }
                // The flag is set before the popup is displayed, so the tip is shown at most once
                // per stored flag.
                ServiceLocator.getService("game", GameService::class.java).setMatchTabTipShown()

                popupView?.visibility = View.VISIBLE
                val tab = params.tabs.getTabAt(index) ?: return
                // The text comes from the JSON "introduce" field. Tapping the link control opens
                // the "link" field through IPluginLink, with a debounce.
                popupView?.findViewById<TextView>(ViewIds.tip_text)?.text = json.getString("introduce")
                popupView?.findViewById<View>(ViewIds.tip_link)?.setDebouncedClickListener {
                    ServiceLocator.getService(IPluginLink::class.java).openLink(context, json.getString("link"))
                }

                showTabPopup(tab.view)
                // Returning here skips the final hide below, which would otherwise undo the popup
                // just shown.
                return
            } else {
                popupView?.visibility = View.GONE
            }
        }
        if (selectedTab!!.tabType == GameDetailTabType.gang.name) {
            if (!ServiceLocator.getService("game", GameService::class.java)
                    .isGangTabTipShown()
            ) {
                if (popupView == null) {
                    popupView = params.stub.inflate()
                }

                // Same flow as the match tip, but it reads the help_introduce setting and uses the
                // gang flag.
                val json = try {
                    val introduceJson = CustomizeSettings.getStringOrDefault("game_detail", "help_introduce", "")
                    JSONObject(introduceJson)
                } catch (e: Exception) {
                    null
                } ?: return
                val index = tabs.indexOfFirst { it.tabType == GameDetailTabType.gang.name }
                ServiceLocator.getService("game", GameService::class.java).setGangTabTipShown()

                popupView?.visibility = View.VISIBLE
                val tab = params.tabs.getTabAt(index) ?: return
                popupView?.findViewById<TextView>(ViewIds.tip_text)?.text = json.getString("introduce")
                popupView?.findViewById<View>(ViewIds.tip_link)?.setDebouncedClickListener {
                    ServiceLocator.getService(IPluginLink::class.java).openLink(context, json.getString("link"))
                }

                showTabPopup(tab.view)
                // Returns for the same reason as the match branch: the hide at the end must not
                // run.
                return
            } else {
                popupView?.visibility = View.GONE
            }
        }
        // Reached for every tab other than match or gang, and after either tip has been shown, so
        // the popup never stays over an unrelated tab.
        popupView?.visibility = View.GONE
    }

    private fun showTabPopup(tabView: View) {
        // Posting waits until the popup has been laid out, so the widths and window positions read
        // in positionPopup are measured values.
        popupView?.let { popup -> popup.post { positionPopup(popup, tabView) } }
    }

    // centers the tip indicator horizontally under the anchor tab
    private fun positionPopup(view: View, anchor: View) {
        // Both positions are taken in window coordinates, so their difference gives the anchor's x
        // offset from the content's left edge.
        val contentLocation = intArrayOf(0, 0)
        view.findViewById<View>(ViewIds.tip_content).getLocationInWindow(contentLocation)
        val anchorLocation = intArrayOf(0, 0)
        anchor.getLocationInWindow(anchorLocation)

        val tip = view.findViewById<View>(ViewIds.tip_indicator)

        // Example: anchor at x=300 with width 200, content at x=20 and an indicator 40 wide gives
        // 300 - 20 + (200 - 40) / 2 = 360. Integer division happens inside the parentheses before
        // the float divide, so an odd width difference loses half a pixel.
        val translationX = anchorLocation[0] - contentLocation[0] + (anchor.width - tip.width) / 2f
        Logger.d(
            logTag,
            "contentLocation ${contentLocation[0]}, anchorLocation ${anchorLocation[0]}, translationX $translationX"
        )

        tip.translationX = translationX
        // The indicator is made visible only after it has been moved, so it never shows at its
        // default spot.
        tip.visibility = View.VISIBLE
    }
}

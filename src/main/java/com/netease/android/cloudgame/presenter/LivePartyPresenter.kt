/*
 * Drives the party area of the live page: a banner, a top-games strip and a tab bar whose tabs are
 * built at runtime. refreshTabs clears the tabs and adds the party tab at once when it is allowed.
 * When their requests return rooms, it then puts a recommend tab at the front and a friend tab at
 * the end. addTab gives each tab a fresh child presenter; onSelected attaches it the first time
 * the tab becomes visible and switches it in, and onUnselected switches it out. onShow and
 * page-change events raise needRefresh, which decides whether onSwitchIn rebuilds the tabs or
 * selects the current one again.
 */
package com.netease.android.cloudgame.presenter

import android.view.LayoutInflater
import androidx.lifecycle.LifecycleOwner
import app.activityresult.ApplicationHolder
import app.device.CustomizeSettingsConfig
import app.device.DeviceBrandList
import app.event.PageChangedEvent
import app.livegame.LiveRoomApi
import app.livegame.binding.LiveGameExpandListBinding
import app.livegame.binding.RefreshListBinding
import app.livegame.binding.LivegameMultiplayTabBinding
import app.login.LoginStore
import app.res2.ServiceLocator
import app.ui.binding2.LiveTabPartyBinding
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.api.livegame.model.LiveRoomRecommendResp
import com.netease.android.cloudgame.commonui.view.MultiTabHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudpc.R
import logging.Logger

class LivePartyPresenter(
    lifecycleOwner: LifecycleOwner,
    val binding: LiveTabPartyBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root), MultiTabHelper.TabListener, LifecycleListener  {

    /**
     * Tab views and their presenters stay null until addTab creates them, and each rebuild
     * replaces them.
     */
    private var recommendTabBinding: LiveGameExpandListBinding? = null
    private var friendTabBinding: RefreshListBinding? = null
    private var multiPlayTabBinding: LivegameMultiplayTabBinding? = null

    private var recommendRoomPresenter: LiveRecommendRoomPresenter? = null
    private var multiPlayPresenter: MultiPlayLiveGamePresenter? = null
    private var friendRoomPresenter: LiveFriendRoomPresenter? = null

    /**
     * Tab kinds; a tab's position comes from its place in tabs, not from the enum order.
     */
    private enum class LivePartyTabIndex {
        INDEX_RECOMMEND_ROOM,
        INDEX_PARTY,
        INDEX_FRIEND_ROOM
    }

    /**
     * Null until the first onSelected call; a rebuild does not reset it.
     */
    private var currentTab: LivePartyTabIndex? = null
    private val tag = "LivePartyPresenter"

    /**
     * Banner and top-games presenters are created once and follow this presenter's attach and
     * detach directly.
     */
    private val bannerPresenter = LiveBannerPresenter(lifecycleOwner, binding.liveBannerWrapper)
    private val topGamesPresenter = LiveTopGamesPresenter(lifecycleOwner, binding.liveTopGames)

    /**
     * Mirrors the order of liveRoomTab; the positions passed to onSelected and onUnselected index
     * into it.
     */
    private val tabs = ArrayList<LivePartyTabIndex>()
    /**
     * Starts true so the first onSwitchIn builds the tabs.
     */
    private var needRefresh = true

    /**
     * Precondition: tabIndex is already in tabs, because its position there is where the tab view
     * is inserted. Each call inflates a new layout and creates a new child presenter, which
     * onSelected attaches later.
     */
    private fun addTab(tabIndex: LivePartyTabIndex) {
        val index = tabs.indexOf(tabIndex)
        when (tabIndex) {
            LivePartyTabIndex.INDEX_RECOMMEND_ROOM -> {
                recommendTabBinding = LiveGameExpandListBinding.bind(
                    LayoutInflater.from(view.context).inflate(R.layout.livegame_recommend_tab, null)
                )
                recommendRoomPresenter =
                    LiveRecommendRoomPresenter(lifecycleOwner, recommendTabBinding!!)

                binding.liveRoomTab.addTab(index, getResString(R.string.common_recommend),
                    recommendTabBinding!!.root)
            }
            LivePartyTabIndex.INDEX_FRIEND_ROOM -> {
                friendTabBinding = RefreshListBinding.bind(
                    LayoutInflater.from(view.context).inflate(R.layout.livegame_friend_tab, null)
                )
                friendRoomPresenter =
                    LiveFriendRoomPresenter(lifecycleOwner, friendTabBinding!!)
                binding.liveRoomTab.addTab(index, getResString(R.string.app_live_tab_friend_room),
                    friendTabBinding!!.root)
            }
            LivePartyTabIndex.INDEX_PARTY -> {
                multiPlayTabBinding = LivegameMultiplayTabBinding.bind(
                    LayoutInflater.from(view.context).inflate(R.layout.livegame_multiplay_tab, null)
                )
                multiPlayPresenter =
                    MultiPlayLiveGamePresenter(lifecycleOwner, multiPlayTabBinding!!)
                binding.liveRoomTab.addTab(index, getResString(R.string.app_live_tab_game_party),
                    multiPlayTabBinding!!.root)
            }
        }
    }

    override fun onAttach() {
        Logger.log(tag, "onAttach")
        super.onAttach()
        EventBuses.globalBus.register(this)

        bannerPresenter.onAttach()
        topGamesPresenter.onAttach()

        binding.liveRoomTab.run {
            setPagingEnabled(true)
            setPagingEnabled(false)
            setOnTabChangeListener(this@LivePartyPresenter)
        }
        LifecycleBinder.register(this)
    }

    override fun onDetach() {
        Logger.log(tag, "onDetach")
        super.onDetach()
        EventBuses.globalBus.unregister(this)

        // Child presenters are detached whether or not onSelected ever attached them.
        bannerPresenter.onDetach()
        topGamesPresenter.onDetach()
        recommendRoomPresenter?.onDetach()
        multiPlayPresenter?.onDetach()
        friendRoomPresenter?.onDetach()
        LifecycleBinder.unregister(this)
    }

    override fun onShow() {
        needRefresh = true
    }

    @Subscribe("MainUIPageChange")
    fun on(event: PageChangedEvent) {
        if (event.fragmentId != AbstractMainUIFragment.FragmentId.LIVE) {
            needRefresh = true
        }
    }

    fun onSwitchIn() {
        Logger.log(tag, "onSwitchIn, $needRefresh")
        // The banner is switched in on every entry, even when the tabs are kept.
        bannerPresenter.onSwitchIn()

        if (needRefresh) {
            needRefresh = false

            // The old child presenters are detached before refreshTabs replaces them with new
            // ones.
            recommendRoomPresenter?.onDetach()
            multiPlayPresenter?.onDetach()
            friendRoomPresenter?.onDetach()
            refreshTabs()
        }
        else {
            // Without a rebuild, the tab last reported by onSelected is selected again at its
            // position in tabs.
            currentTab?.run {
                binding.liveRoomTab.selectTab(tabs.indexOf(this))
            }
        }
    }

    fun onSwitchOut() {
        Logger.log(tag, "onSwitchOut")
        bannerPresenter.onSwitchOut()
    }

    /**
     * firstTimeVisible decides when a child presenter is attached, so a tab's presenter is only
     * attached once the tab is first shown; onSwitchIn follows on every selection.
     */
    override fun onSelected(position: Int, firstTimeVisible: Boolean) {
        currentTab = tabs[position]
        Logger.log(tag, "onTabSelected $currentTab, firstVisible $firstTimeVisible")
        when (currentTab) {
            LivePartyTabIndex.INDEX_RECOMMEND_ROOM -> {
                if (firstTimeVisible) {
                    recommendRoomPresenter?.onAttach()
                }
                recommendRoomPresenter?.onSwitchIn()
            }
            LivePartyTabIndex.INDEX_FRIEND_ROOM -> {
                if (firstTimeVisible) {
                    friendRoomPresenter?.onAttach()
                }
                friendRoomPresenter?.onSwitchIn()
            }
            LivePartyTabIndex.INDEX_PARTY -> {
                if (firstTimeVisible) {
                    multiPlayPresenter?.onAttach()
                }
                multiPlayPresenter?.onSwitchIn()
                // A multi_guide report is sent each time the party tab is selected.
                ApplicationHolder.getReportService().userV2("multi_guide")
            }
            else -> {}
        }
    }

    /**
     * Only the child presenter of the tab losing selection is switched out; none is detached here.
     */
    override fun onUnselected(position: Int) {
        Logger.log(tag, "onTabUnSelected ${tabs[position]}")
        when (tabs[position]) {
            LivePartyTabIndex.INDEX_RECOMMEND_ROOM -> {
                recommendRoomPresenter?.onSwitchOut()
            }
            LivePartyTabIndex.INDEX_FRIEND_ROOM -> {
                friendRoomPresenter?.onSwitchOut()
            }
            LivePartyTabIndex.INDEX_PARTY -> {
                multiPlayPresenter?.onSwitchOut()
            }
        }
    }

    /**
     * Selecting the current tab again only logs.
     */
    override fun onReselected(position: Int) {
        Logger.log(tag, "onTabReSelected ${currentTab}")
    }

    /**
     * Example: with the party tab allowed and a logged-in user, tabs is [PARTY] and position 0 is
     * selected. If friend rooms return first it becomes [PARTY, FRIEND], and a non-empty recommend
     * reply then makes it [RECOMMEND, PARTY, FRIEND] and selects position 0. Either reply order
     * gives the same final list.
     */
    private fun refreshTabs() {
        tabs.clear()
        binding.liveRoomTab.clearTabs()
        // The party tab and the friend-room request both depend on this flag; without it, no tab
        // exists until a non-empty recommend reply arrives.
        val isGamePartyEnabled = !CustomizeSettingsConfig.alwaysAllowed(
            "limit_mobilegame_show",
            "gametogether_new",
            DeviceBrandList.INSTANCE.getBrandListQuaternary()
        )
        if (isGamePartyEnabled) {
            tabs.add(LivePartyTabIndex.INDEX_PARTY)
            addTab(LivePartyTabIndex.INDEX_PARTY)
            binding.liveRoomTab.selectTab(0)
        }
        ServiceLocator.get("livegame", LiveRoomApi::class.java).getLiveRoomRecommend(
            0,
            20,
            "",
            "",
            SimpleHttp.ResponseCallback<LiveRoomRecommendResp> {
                Logger.log(tag, "get recommend room size ${it.liveRooms.size}")
                // Replies that arrive after detach change nothing.
                if (!isAttached()) {
                    return@ResponseCallback
                }
                // The contains check keeps a tab from being added twice when replies from two
                // refreshTabs runs both arrive.
                if (it.liveRooms.isNotEmpty() && !tabs.contains(LivePartyTabIndex.INDEX_RECOMMEND_ROOM)) {
                    tabs.add(0, LivePartyTabIndex.INDEX_RECOMMEND_ROOM)
                    addTab(LivePartyTabIndex.INDEX_RECOMMEND_ROOM)
                    binding.liveRoomTab.selectTab(0)
                }
            },
            null
        )
        // Friend rooms are requested only for a logged-in user when the party tab is allowed; the
        // friend tab is appended and not selected, so it never takes the first position.
        if (isGamePartyEnabled && LoginStore.getInstance().isLoggedIn()) {
            ServiceLocator.get("livegame", LiveRoomApi::class.java).getLiveGameRoomList(0, 20,
                SimpleHttp.ResponseCallback<List<LiveGameRoom>> {
                    Logger.log(tag, "get friend room size ${it.size}")
                    if (!isAttached()) {
                        return@ResponseCallback
                    }
                    if (it.isNotEmpty() && !tabs.contains(LivePartyTabIndex.INDEX_FRIEND_ROOM)) {
                        tabs.add(LivePartyTabIndex.INDEX_FRIEND_ROOM)
                        addTab(LivePartyTabIndex.INDEX_FRIEND_ROOM)
                    }
                },
                null
            )
        }
    }
}

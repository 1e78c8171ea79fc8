/*
 * Shows the gang section of a game detail page. On attach it sets up pull-to-refresh and the empty
 * and error header panels, then loads gang info for the game's tag code into a vertical content
 * layout. The layout holds a gang type selector, then live rooms, news, forecasts, groups and a
 * footer. One loading flag is shared by the refresh pull, the type selector and both fetch
 * methods, so only one request runs at a time. A full fetch clears everything and stores the
 * response. Picking another type keeps only the selector, refetches by type and merges the stored
 * types, forecasts and groups back in before redrawing. Each section reports its show and its
 * clicks.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.android.cloudgame.api.livechat.adapter.GroupListAdapter
import com.netease.android.cloudgame.api.livegame.adapter.RoomInfoListAdapter
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.commonui.view.CommonExpandAdapter
import com.netease.android.cloudgame.commonui.view.ExpandRecyclerView
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.MultiTabHelper
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.commonui.view.SpacingItemDecoration
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo
import com.netease.android.cloudgame.plugin.game.adapter.detail.GameDetailBroadcastAdapter
import com.netease.android.cloudgame.plugin.game.adapter.detail.GameDetailMatchAdapter
import com.netease.android.cloudgame.plugin.game.model.GameDetailGangResp
import com.netease.android.cloudgame.plugin.game.model.GameDetailGangType
import com.netease.android.cloudgame.plugin.game.model.GameDetailInfo
import com.netease.android.cloudgame.plugin.game.model.GameDetailMatch
import com.netease.android.cloudgame.plugin.game.model.GameDetailPlayback
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.colorDrawable
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.removeFromParent
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import app.binding5.ListPageBinding
import app.binding5.RefreshNestedBinding
import app.ids.ColorIds
import app.ids.StringIds
import app.login.LoginStore
import app.report.ReportServiceHolder
import logging.Logger

/**
 * Needs gameDetailInfo.gameInfo.tagCode to be non-empty for a full load; without it no request is
 * sent and the content stays empty. The tab listener overrides only forward to the interface
 * defaults.
 */
class GameDetailGangPresenter(
    private val gameDetailInfo: GameDetailInfo,
    lifecycleOwner: LifecycleOwner,
    val binding: RefreshNestedBinding,
) :
    AbstractViewPresenter(lifecycleOwner, binding.root), MultiTabHelper.TabListener {

    private val tag = "GameDetailGangPresenter"
    /**
     * Set true when either fetch sends a request and false in every callback, even after detach.
     * While true, new full fetches, pull refreshes and type taps are refused.
     */
    private var loading = false
    /**
     * Cleared by every full fetch and set to the first type by showGangTypes. Later set by the
     * selector's interceptor, and sent as gang_type by refreshGangRespByType.
     */
    private var selectedGangType: GameDetailGangType? = null
    /**
     * Last successful full response, or null after a failed full fetch. fillMissingLists copies
     * its types, forecasts and groups into by-type responses.
     */
    private var gangResp: GameDetailGangResp? = null
    /**
     * The four section bindings are reassigned each time their section is built; of these, only
     * forecastBinding is read back, by the forecast "more" button.
     */
    private var liveRoomBinding: ListPageBinding? = null
    private var newsBinding: ListPageBinding? = null
    private var forecastBinding: ListPageBinding? = null
    private var groupBinding: ListPageBinding? = null
    /**
     * Created in onAttach and then driven by the full-fetch callbacks and the error panel taps.
     */
    private var refreshStateListener: RefreshLoadStateListener? = null

    override fun onAttach() {
        super.onAttach()
        binding.refreshLayout.setRefreshView(RefreshLoadingView(context))
        // Load-more is switched off both here and in canLoadMoreFully, because each response is
        // shown whole with no paging.
        binding.refreshLayout.setLoadEnabled(false)
        binding.refreshLayout.setRefreshLoadFullyListener(object : RefreshLoadLayout.RefreshLoadFullyListener {
            override fun canRefreshFully(): Boolean {
                // A pull is accepted only when no request is running and a tag code exists.
                // Accepting it starts a full reload, and that reload ends the refresh in its
                // callbacks.
                return if (loading || gameDetailInfo.gameInfo?.tagCode.isNullOrEmpty()) {
                    false
                } else {
                    fetchGangInfo()
                    true
                }
            }

            // Never allows a load-more; all content comes from a single full or by-type response.
            override fun canLoadMoreFully(): Boolean {
                return false
            }
        })

        // Registers statePanel for the empty state and pairPanel for the error state.
        // fetchGangInfo's callbacks then switch between them through showNormal and showError.
        val listener = object : RefreshLoadStateListener() {}
        listener.putView(RefreshLoadStateListener.State.EMPTY_CONTENT, binding.headerBinding.statePanel.root)
        listener.putView(RefreshLoadStateListener.State.HAS_ERROR, binding.headerBinding.pairPanel.root)
        this.refreshStateListener = listener

        // A tap on the error panel retries a full load. A failed full fetch sets this same handler
        // again, and a failed by-type refresh swaps in a by-type retry.
        binding.headerBinding.pairPanel.root.setDebouncedClickListener {
            refreshStateListener?.showFirstPage()
            fetchGangInfo()
        }

        // First load; its success or error also ends any refresh indicator through onRefreshEnd.
        fetchGangInfo()
    }

    /**
     * Adds a forecast card only when forecasts exist. If groups are also present, only the first
     * three matches are listed and the retry button turns into a "more" button. For example, 5
     * forecasts with groups show 3 plus a button for 2 more. Tapping it hides the button and
     * appends the last 2.
     */
    private fun showForecast(resp: GameDetailGangResp) {
        Logger.info(tag, "forecast size ${resp.forecastList.size}")
        if (resp.forecastList.isNotEmpty()) {
            val binding = ListPageBinding.inflate(
                LayoutInflater.from(context),
                this.binding.contentLayout,
                false
            )
            this.forecastBinding = binding
            binding.emptyText.setTextOrHide(getResString(StringIds.forecastTitle))
            binding.list.layoutManager = LinearLayoutManager(context)
            binding.list.itemAnimator = null
            binding.list.addItemDecoration(
                GridSpacingItemDecoration()
                    .setSpacingInsets(0, dpToPx(8), 0, dpToPx(8))
            )
            // Without groups every forecast is shown at once, so the "more" button stays in its
            // layout default state.
            val showBodyMatches = if (resp.groupList.isNotEmpty()) {
                resp.forecastList.take(3)
            } else {
                resp.forecastList
            }
            val adapter = GameDetailMatchAdapter(context)
            adapter.setItems(showBodyMatches)
            adapter.notifyDataSetChanged()
            adapter.listener = object : GameDetailMatchAdapter.OnMatchSelectedListener {
                override fun onMatchSelected(match: GameDetailMatch) {
                    ReportServiceHolder.getService().userV2(
                        "details_help_click",
                        hashMapOf("type" to "notice")
                    )
                    adapter.openMatch(match)
                }
            }
            binding.list.adapter = adapter

            // True only when groups cut the list to three and there were more than three
            // forecasts; showLastCount is then the hidden remainder.
            if (showBodyMatches.size < resp.forecastList.size) {
                val showLastCount = resp.forecastList.size - showBodyMatches.size
                binding.retryButton.visibility = View.VISIBLE
                binding.retryButton.text =
                    formatResString(StringIds.moreCountFormat, showLastCount)
                binding.retryButton.setDebouncedClickListener {
                    // Goes through forecastBinding, which points at the most recently built
                    // forecast card, rather than the local binding.
                    forecastBinding!!.retryButton.visibility = View.GONE
                    val listAdapter = forecastBinding!!.list.adapter as GameDetailMatchAdapter
                    listAdapter.addItemsLast(resp.forecastList.takeLast(showLastCount))
                }
            }

            // inflate with a parent and attachToRoot false gives the root params generated by
            // contentLayout. The cast to LinearLayout.LayoutParams therefore depends on
            // contentLayout being a LinearLayout.
            this.binding.contentLayout.addView(
                binding.root,
                (binding.root.layoutParams as LinearLayout.LayoutParams).apply {
                    topMargin = dpToPx(12)
                    leftMargin = dpToPx(16)
                    rightMargin = dpToPx(16)
                })
            // Sent once per built card, so it fires again on every full reload and every type
            // switch that brings forecasts.
            ReportServiceHolder.getService().userV2(
                "details_help_show",
                hashMapOf("type" to "notice")
            )
        }
    }

    /**
     * Builds the horizontal type selector and marks the first type selected. It must be added
     * before showAllSections runs, because refreshGangRespByType keeps child 0 of contentLayout as
     * the selector. With no types, no selector is added and type switching cannot start.
     */
    private fun showGangTypes(resp: GameDetailGangResp) {
        Logger.info(tag, "resp gang type ${resp.gangTypes}")
        if (resp.gangTypes.isNotEmpty()) {
            val selectedGangType = resp.gangTypes.first()
            this.selectedGangType = selectedGangType
            val view = ExpandRecyclerView(context).apply {
                setFadingEdgeLength(dpToPx(48))
                isHorizontalFadingEdgeEnabled = true
                addItemDecoration(
                    SpacingItemDecoration(
                        0,
                        dpToPx(8)
                    )
                )
                val gangTypeAdapter = CommonExpandAdapter<GameDetailGangType>(context)
                gangTypeAdapter.setItems(resp.gangTypes)
                // Returns false to refuse a tap while a request runs. A tap on a different type
                // stores it and starts a by-type refresh. A tap on the current type is accepted
                // without any request.
                gangTypeAdapter.setExpandInterceptor {
                    if (loading) {
                        return@setExpandInterceptor false
                    }
                    if (this@GameDetailGangPresenter.selectedGangType != it) {
                        this@GameDetailGangPresenter.selectedGangType = it
                        refreshGangRespByType()
                    }
                    true
                }
                setExpandAdapter(gangTypeAdapter)
                // selectedGangType is the first element of the same list, so this check passes and
                // selects index 0.
                if (resp.gangTypes.contains(selectedGangType)) {
                    setSelectedIndex(resp.gangTypes.indexOf(selectedGangType))
                }
            }
            binding.contentLayout.addView(
                view,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                    .apply {
                        topMargin = dpToPx(16)
                        leftMargin = dpToPx(16)
                        rightMargin = dpToPx(16)
                        bottomMargin = dpToPx(8)
                    })
        }
    }

    /**
     * Adds a group card when groups exist, filled from the adapter's item list; a click opens the
     * group detail after reporting it.
     */
    private fun showGroups(resp: GameDetailGangResp) {
        Logger.info(tag, "group size ${resp.groupList.size}")
        if (resp.groupList.isNotEmpty()) {
            val groupListAdapter: GroupListAdapter
            val binding = ListPageBinding.inflate(
                LayoutInflater.from(context),
                this.binding.contentLayout,
                false
            )
            this.groupBinding = binding
            binding.emptyText.setTextOrHide(getResString(StringIds.groupTitle))
            // Built from the root view's context, whereas the other sections use the presenter's
            // context.
            groupListAdapter =
                GroupListAdapter(view.context)
            groupListAdapter.backgroundDrawable = colorDrawable(ColorIds.itemBackground)
            groupListAdapter.setItems(resp.groupList)
            groupListAdapter.notifyDataSetChanged()
            groupListAdapter.itemClickListener = object :
                GroupListAdapter.OnGroupClickListener {
                override fun onItemClick(info: GroupRecommendInfo) {
                    ReportServiceHolder.getService().userV2(
                        "details_help_click",
                        hashMapOf("type" to "group")
                    )
                    groupListAdapter.jumpToGroupDetail(info)
                }
            }
            binding.list.adapter = groupListAdapter
            // A single-column vertical list whose items get vertical spacing between them from the
            // decoration.
            binding.list.layoutManager = LinearLayoutManager(view.context)
            binding.list.itemAnimator = null
            binding.list.addItemDecoration(
                SpacingItemDecoration(
                    dpToPx(12),
                    0
                )
            )

            this.binding.contentLayout.addView(
                binding.root,
                (binding.root.layoutParams as LinearLayout.LayoutParams)
                    .apply {
                        topMargin = dpToPx(12)
                        leftMargin = dpToPx(16)
                        rightMargin = dpToPx(16)
                    })
            ReportServiceHolder.getService().userV2(
                "details_help_show",
                hashMapOf("type" to "group")
            )
        }
    }

    /**
     * Adds a two-column grid of live rooms when any exist; a click reports the event and enters
     * the room through the adapter.
     */
    private fun showLiveRooms(resp: GameDetailGangResp) {
        Logger.info(tag, "live room size ${resp.liveRooms.size}")
        if (resp.liveRooms.isNotEmpty()) {
            val binding = ListPageBinding.inflate(
                LayoutInflater.from(context),
                this.binding.contentLayout,
                false
            )
            this.liveRoomBinding = binding
            binding.emptyText.setTextOrHide(getResString(StringIds.liveRoomTitle))
            binding.list.layoutManager = GridLayoutManager(context, 2)
            binding.list.addItemDecoration(
                GridSpacingItemDecoration()
                    .setSpacingInsets(dpToPx(7), dpToPx(8), 0, 0)
            )
            binding.list.itemAnimator = null
            val adapter = RoomInfoListAdapter(context, "game_detail_ui")
            adapter.setPlaceholder(colorDrawable(ColorIds.itemBackground))
            adapter.setItems(resp.liveRooms)
            adapter.notifyDataSetChanged()
            adapter.setOnRoomClickListener(object : RoomInfoListAdapter.OnRoomClickListener {
                override fun onRoomClick(room: LiveGameRoom) {
                    ReportServiceHolder.getService().userV2(
                        "details_help_click",
                        hashMapOf("type" to "liveroom")
                    )
                    adapter.enterRoom(room, null)
                }
            })
            binding.list.adapter = adapter

            (binding.list.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = dpToPx(8)
            }
            this.binding.contentLayout.addView(
                binding.root,
                (binding.root.layoutParams as LinearLayout.LayoutParams)
                    .apply {
                        topMargin = dpToPx(12)
                        leftMargin = dpToPx(16)
                        rightMargin = dpToPx(16)
                    })
            ReportServiceHolder.getService().userV2(
                "details_help_show",
                hashMapOf("type" to "liveroom")
            )
        }
    }

    /**
     * Adds a two-column grid of news when any exist; a click on a playback reports it and opens it
     * through the adapter.
     */
    private fun showNews(resp: GameDetailGangResp) {
        Logger.info(tag, "news size ${resp.newsList.size}")
        if (resp.newsList.isNotEmpty()) {
            val binding = ListPageBinding.inflate(
                LayoutInflater.from(context),
                this.binding.contentLayout,
                false
            )
            this.newsBinding = binding
            binding.emptyText.setTextOrHide(getResString(StringIds.newsTitle))
            val adapter = GameDetailBroadcastAdapter(context)
            adapter.setItems(resp.newsList)
            adapter.notifyDataSetChanged()
            adapter.setPlaybackClickListener(object :
                GameDetailBroadcastAdapter.OnPlaybackClickListener {
                override fun onPlaybackClick(playback: GameDetailPlayback) {
                    ReportServiceHolder.getService().userV2(
                        "details_help_click",
                        hashMapOf("type" to "broadcast")
                    )
                    adapter.openPlayback(playback)
                }
            })
            binding.list.adapter = adapter

            (binding.list.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = dpToPx(8)
            }
            binding.list.itemAnimator = null
            // The layout manager is set after the adapter, unlike the forecast card; the list lays
            // out once both are present.
            binding.list.layoutManager = GridLayoutManager(context, 2)
            binding.list.addItemDecoration(
                GridSpacingItemDecoration().setSpacingInsets(dpToPx(7), dpToPx(8), 0, 0)
            )
            this.binding.contentLayout.addView(
                binding.root,
                (binding.root.layoutParams as LinearLayout.LayoutParams)
                    .apply {
                        topMargin = dpToPx(12)
                        leftMargin = dpToPx(16)
                        rightMargin = dpToPx(16)
                    })
            ReportServiceHolder.getService().userV2(
                "details_help_show",
                hashMapOf("type" to "broadcast")
            )
        }
    }

    /**
     * Full reload. It returns early while loading or when the tag code is null or empty. Otherwise
     * it clears all content and the selected type, then requests gang_info for the tag code with
     * need_reload_gang_type 0. On success the response is stored and the selector plus all
     * sections are rebuilt. On error the stored response is dropped and the error panel is shown.
     */
    private fun fetchGangInfo() {
        if (loading) {
            return
        }
        val tagCode = gameDetailInfo.gameInfo?.tagCode
        if (tagCode.isNullOrEmpty()) {
            return
        }
        // Clearing happens before the request, so old sections are gone even if the request then
        // fails.
        binding.contentLayout.removeAllViews()
        this.loading = true
        this.selectedGangType = null
        // buildUrl puts tagCode in place of %s in the path.
        ApiUrls.buildUrl(
            LoginStore.getApiPrefix() + "game_detail/gang_info/%s",
            tagCode
        ).also { reqUrl ->
            object : SimpleHttp.Request<GameDetailGangResp>(
                reqUrl
            ) {}.also {
                it.putParam(
                    "need_reload_gang_type",
                    0
                )
            }.setSuccessCallback { resp: GameDetailGangResp ->
                this.loading = false
                // loading is cleared just before this check, so a presenter detached mid-request
                // does not stay blocked if it attaches again.
                if (!isAttached()) {
                    return@setSuccessCallback
                }

                this.gangResp = resp
                this.loading = false
                // Ends a pull refresh started from canRefreshFully; it is also called after the
                // first load, when no pull is running.
                binding.refreshLayout.onRefreshEnd(false)
                this.refreshStateListener?.showNormal()

                // The selector goes in first so it ends up as child 0, ahead of the sections and
                // footer.
                showGangTypes(resp)
                showAllSections(resp)

            }.setErrorCallback { code: Int, msg: String? ->
                this.loading = false
                if (!isAttached()) {
                    return@setErrorCallback
                }
                this.gangResp = null
                this.loading = false
                binding.refreshLayout.onRefreshEnd(false)
                this.refreshStateListener?.showError()
                // Sets the full-reload retry again, replacing a by-type retry left by an earlier
                // failed type switch.
                binding.headerBinding.pairPanel.root.setDebouncedClickListener {
                    refreshStateListener?.showFirstPage()
                    fetchGangInfo()
                }
            }.send()
        }
    }

    // Keeps the gang types, forecasts and groups of the first response; a refresh by type only brings the other lists
    private fun fillMissingLists(resp: GameDetailGangResp) = resp.apply {
        // Overwrites these fields of resp in place, discarding anything the by-type response sent
        // for them. Forecasts and groups therefore stay those of the last full load. Because
        // groupList is restored, showForecast still limits forecasts to three when groups exist.
        this.gangTypes = this@GameDetailGangPresenter.gangResp?.gangTypes ?: emptyList()
        this.forecastList = this@GameDetailGangPresenter.gangResp?.forecastList ?: emptyList()
        this.groupList = this@GameDetailGangPresenter.gangResp?.groupList ?: emptyList()
    }

    /**
     * Reloads the sections for selectedGangType without rebuilding the selector. It removes every
     * child after the first, including the footer. It then sends gang_type when a type is set,
     * plus need_reload_gang_type 1. On success it hides all header children and redraws the
     * sections from the merged response.
     */
    private fun refreshGangRespByType() {
        if (loading) {
            return
        }
        this.loading = true

        // The first child is the gang type selector, which stays
        binding.contentLayout.children.filterIndexed { index, _ -> index > 0 }.toList()
            .forEach { it.removeFromParent() }

        ApiUrls.buildUrl(
            LoginStore.getApiPrefix() + "game_detail/gang_info/%s",
            gameDetailInfo.gameInfo?.tagCode
        ).also { reqUrl ->
            object : SimpleHttp.Request<GameDetailGangResp>(reqUrl) {}
                .also {
                    val gangType = this.selectedGangType
                    if (gangType != null) {
                        it.putParam("gang_type", gangType.type)
                    }
                    it.putParam("need_reload_gang_type", 1)
                }
                .setSuccessCallback { resp: GameDetailGangResp ->
                    this.loading = false
                    if (!isAttached()) {
                        return@setSuccessCallback
                    }
                    this.loading = false
                    // The header is hidden directly rather than through refreshStateListener,
                    // which also clears an error panel left by an earlier failed type switch.
                    this.binding.headerBinding.root.children.forEach {
                        it.visibility = View.GONE
                    }
                    showAllSections(fillMissingLists(resp))

                }.setErrorCallback { code: Int, msg: String? ->
                    this.loading = false
                    if (!isAttached()) {
                        return@setErrorCallback
                    }
                    this.loading = false
                    this.binding.headerBinding.root.children.forEach {
                        it.visibility = View.GONE
                    }
                    // On failure only the error panel is shown again; the selector stays in place,
                    // so the user can also pick another type.
                    this.binding.headerBinding.pairPanel.root.visibility = View.VISIBLE
                    // After a failed refresh by type, tapping the error view retries by type. This
                    // replaces the handler set in onAttach, which reloaded everything, until a
                    // failed full reload puts that handler back.
                    this.binding.headerBinding.pairPanel.root.setDebouncedClickListener {
                        refreshGangRespByType()
                    }
                }.send()
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * These tab callbacks only call the TabListener defaults; the presenter does nothing of its
     * own on tab changes.
     */
    override fun onReselected(position: Int) {
        super<MultiTabHelper.TabListener>.onReselected(position)
    }

    override fun onUnselected(position: Int) {
        super<MultiTabHelper.TabListener>.onUnselected(position)
    }

    override fun onSelected(position: Int, fromUser: Boolean) {
        super<MultiTabHelper.TabListener>.onSelected(position, fromUser)
    }

    /**
     * The call order sets the top-to-bottom order: live rooms, news, forecasts, groups, then the
     * footer. Each section skips itself when its list is empty.
     */
    private fun showAllSections(resp: GameDetailGangResp) {
        showLiveRooms(resp)
        showNews(resp)
        showForecast(resp)
        showGroups(resp)
        addFooterText()
    }

    /**
     * Adds the footer only when contentLayout already has a child. After a load with types, the
     * selector counts as a child, so the footer appears even with every list empty. With no types
     * and no lists, nothing is added.
     */
    private fun addFooterText() {
        if (binding.contentLayout.childCount > 0) {
            binding.contentLayout.addView(
                TextView(context).apply {
                    text = getResString(StringIds.footerTip)
                    textSize = 12f
                    setTextColor(getColor(ColorIds.footerTextColor))
                    gravity = Gravity.CENTER
                },
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = dpToPx(8)
                    bottomMargin = dpToPx(40)
                }
            )
        }
    }
}

/*
 * Loads a game's competition info and builds it into one vertical container on a detail page. On
 * attach it sets up pull-to-refresh and the empty and error panels, then requests event info for
 * the game code. On success it appends up to four list sections and a footer, skipping any section
 * whose list is empty. A shared loading flag blocks a second request while one is pending, and
 * both callbacks clear it. Each item click goes through a small listener class that reports a
 * click event and then lets the adapter act.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding5.ListPageBinding
import app.binding5.RefreshNestedScrollBinding
import app.ids.ColorIds
import app.ids.StringIds
import app.report.ReportServiceHolder
import app.login.LoginStore
import com.netease.android.cloudgame.api.livegame.adapter.RoomInfoListAdapter
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.MultiTabHelper
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.plugin.game.adapter.detail.GameDetailBroadcastAdapter
import com.netease.android.cloudgame.plugin.game.adapter.detail.GameDetailMatchAdapter
import com.netease.android.cloudgame.plugin.game.model.GameDetailInfo
import com.netease.android.cloudgame.plugin.game.model.GameDetailMatch
import com.netease.android.cloudgame.plugin.game.model.GameDetailMatchResp
import com.netease.android.cloudgame.plugin.game.model.GameDetailPlayback
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.colorDrawable
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import com.netease.android.cloudgame.network.ApiUrls
import logging.Logger

/**
 * Bound to binding.root. If gameDetailInfo.gameInfo has no game code, no request is ever made and
 * the content is left untouched.
 */
class GameDetailMatchPresenter(
    private val gameDetailInfo: GameDetailInfo,
    lifecycleOwner: LifecycleOwner,
    val binding: RefreshNestedScrollBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root), MultiTabHelper.TabListener {

    private val tag = "GameDetailMatchPresenter"

    /**
     * Bindings from the last render, each set only when its list is non-empty; forecastSection is
     * read back by the forecast show-more click.
     */
    private var liveRoomSection: ListPageBinding? = null
    private var matchSection: ListPageBinding? = null
    private var forecastSection: ListPageBinding? = null
    private var playbackSection: ListPageBinding? = null

    /**
     * True from the start of a request until its success or error callback; loadEventInfo and
     * canRefreshFully both check it to avoid overlapping requests.
     */
    private var loading: Boolean = false
    /**
     * Assigned in onAttach, so the callbacks' ?. calls do nothing until then.
     */
    private var refreshListener: RefreshLoadStateListener? = null

    private fun onDetailLoaded(resp: GameDetailMatchResp) {
        // A response can arrive after the presenter is detached. Loading is reset, and the
        // response is then dropped so no views are touched.
        loading = false
        if (!isAttached) {
            return
        }
        binding.refreshLayout.onRefreshEnd(false)
        // Leaves any loading or error state before the sections are added.
        refreshListener?.showNormal()

        renderDetail(resp)
        // Checked after renderDetail. addFooterText adds nothing to an empty container, so zero
        // children means all four lists were empty.
        if (binding.contentLayout.childCount == 0) refreshListener?.showEmptyContent()
    }

    /**
     * Mirrors onDetailLoaded: loading is cleared even when detached, then the refresh ends and the
     * error panel, whose tap retries, is shown.
     */
    private fun onDetailError(errorCode: Int, errorMsg: String) {
        loading = false
        if (!isAttached) {
            return
        }
        binding.refreshLayout.onRefreshEnd(false)

        refreshListener?.showError()
    }

    /**
     * Each helper appends, so the call order is the top-to-bottom order on screen. The footer must
     * come last, so it sits below the sections and its childCount check already counts them.
     */
    private fun renderDetail(resp: GameDetailMatchResp) {
        addLiveRoomSection(resp)
        addMatchSection(resp)
        addForecastSection(resp)
        addPlaybackSection(resp)
        addFooterText()
    }

    private fun addFooterText() {
        // When all four lists are empty nothing was added: no footer, the empty view shows instead.
        if (binding.contentLayout.childCount > 0) {
            binding.contentLayout.addView(TextView(context).apply {
                text = getStringRes(StringIds.matchFooter)
                textSize = 12f
                setTextColor(getColor(ColorIds.footerText))
                gravity = Gravity.CENTER
            }, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = 8.dpToPx()
                bottomMargin = 40.dpToPx()
            })
        }
    }

    /**
     * Nested rather than inner, so it holds no presenter reference, only the adapter it hands the
     * match to after reporting a notice click.
     */
    class NoticeClickListener(private val adapter: GameDetailMatchAdapter) :
        GameDetailMatchAdapter.OnMatchSelectedListener {

        override fun onMatchSelected(match: GameDetailMatch) {
            ReportServiceHolder.service.userV2(
                "details_competition_click",
                hashMapOf("type" to "notice")
            )
            adapter.openMatch(match)
        }
    }

    /**
     * The binding's emptyText view serves as the section title here, as it does in the live room
     * and playback sections.
     */
    private fun addForecastSection(resp: GameDetailMatchResp) {
        Logger.i(tag, "match forecast size ${resp.forecastList.size}")
        if (resp.forecastList.isEmpty()) {
            return
        }

        // Inflating against contentLayout without attaching gives the root
        // LinearLayout.LayoutParams, which the cast at addView needs; the view is attached later
        // with margins.
        val section = ListPageBinding.inflate(
            LayoutInflater.from(context),
            binding.contentLayout,
            false
        ).also {
            forecastSection = it
        }
        section.emptyText.setTextOrHide(getStringRes(StringIds.matchForecastTitle))
        section.list.layoutManager = LinearLayoutManager(context)
        section.list.addItemDecoration(
            GridSpacingItemDecoration().setSpacingInsets(0, 8.dpToPx(), 0, 8.dpToPx())
        )
        section.list.itemAnimator = null
        // With playbacks below, only the first three forecasts are shown until expanded
        val items = if (resp.playbackList.isNotEmpty()) {
            resp.forecastList.take(3)
        } else {
            resp.forecastList
        }
        section.list.adapter = GameDetailMatchAdapter(context).apply {
            setItems(items)
            notifyDataSetChanged()
            listener = GameDetailMatchPresenter.NoticeClickListener(this)
        }
        // True only when the list was cut. For example, 5 forecasts with playbacks present: items
        // holds 3 and remain is 2. Tapping the button hides it and appends takeLast(2), exactly
        // the two that take(3) left out.
        if (items.size < resp.forecastList.size) {
            val remain = resp.forecastList.size - items.size
            section.retryButton.visibility = View.VISIBLE
            section.retryButton.text = formatResString(StringIds.matchShowMore, remain)
            section.retryButton.setDebouncedClickListener {
                forecastSection!!.retryButton.visibility = View.GONE
                (forecastSection!!.list.adapter as GameDetailMatchAdapter).addItemsLast(
                    resp.forecastList.takeLast(
                        remain
                    )
                )
            }
        }

        binding.contentLayout.addView(
            section.root, (section.root.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = 12.dpToPx()
                leftMargin = 16.dpToPx()
                rightMargin = 16.dpToPx()
            })

        // Reported once per render, after the section is in the layout, so each reload reports it
        // again.
        ReportServiceHolder.service.userV2(
            "details_competition_show",
            hashMapOf("type" to "notice")
        )
    }

    /**
     * Same flow as NoticeClickListener, but tagged broadcast and used for the main match list.
     */
    class BroadcastClickListener(private val adapter: GameDetailMatchAdapter) :
        GameDetailMatchAdapter.OnMatchSelectedListener {

        override fun onMatchSelected(match: GameDetailMatch) {
            ReportServiceHolder.service.userV2(
                "details_competition_click",
                hashMapOf("type" to "broadcast")
            )
            adapter.openMatch(match)
        }

    }

    /**
     * Match list with no title set on emptyText; its item spacing adds only a top inset.
     */
    private fun addMatchSection(resp: GameDetailMatchResp) {
        Logger.i(tag, "match list size ${resp.matchList.size}")
        if (resp.matchList.isEmpty()) {
            return
        }

        val section = ListPageBinding.inflate(
            LayoutInflater.from(context),
            binding.contentLayout,
            false
        ).also {
            matchSection = it
        }
        section.list.layoutManager = LinearLayoutManager(context)
        section.list.addItemDecoration(
            GridSpacingItemDecoration().setSpacingInsets(0, 8.dpToPx(), 0, 0)
        )
        section.list.adapter = GameDetailMatchAdapter(context).apply {
            setItems(resp.matchList)
            notifyDataSetChanged()
            listener = GameDetailMatchPresenter.BroadcastClickListener(this)
        }
        section.list.itemAnimator = null

        binding.contentLayout.addView(
            section.root, (section.root.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = 8.dpToPx()
                leftMargin = 16.dpToPx()
                rightMargin = 16.dpToPx()
            })
        ReportServiceHolder.service.userV2(
            "details_competition_show",
            hashMapOf("type" to "broadcast")
        )
    }

    /**
     * Reports a liveroom click, then enters the room through the adapter, passing null as the
     * second argument.
     */
    class LiveRoomClickListener(private val adapter: RoomInfoListAdapter) :
        RoomInfoListAdapter.OnRoomClickListener {
        override fun onRoomClick(liveRoom: LiveGameRoom) {
            ReportServiceHolder.service.userV2(
                "details_competition_click",
                hashMapOf("type" to "liveroom")
            )
            adapter.enterRoom(liveRoom, null)
        }
    }

    /**
     * Horizontal strip of live rooms. The list has 16dp side padding with clipToPadding off, so
     * items scroll through the padded area while the first and last rest 16dp in. For this reason
     * the section root gets no side margins, unlike the other sections.
     */
    private fun addLiveRoomSection(resp: GameDetailMatchResp) {
        Logger.i(tag, "room size ${resp.liveRooms.size}")
        if (resp.liveRooms.isEmpty()) {
            return
        }

        val section = ListPageBinding.inflate(
            LayoutInflater.from(context),
            binding.contentLayout,
            false
        ).also {
            liveRoomSection = it
        }
        section.emptyText.setTextOrHide(getStringRes(StringIds.matchLiveRoomTitle))
        (section.emptyText.layoutParams as ConstraintLayout.LayoutParams).apply {
            leftMargin = 16.dpToPx()
            rightMargin = 16.dpToPx()
        }
        (section.list.layoutParams as ConstraintLayout.LayoutParams).apply {
            topMargin = 8.dpToPx()
        }
        section.list.itemAnimator = null
        section.list.clipToPadding = false
        section.list.setPadding(
            16.dpToPx(),
            section.list.paddingTop,
            16.dpToPx(),
            section.list.paddingBottom
        )
        section.list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        section.list.adapter = RoomInfoListAdapter(context, "game_detail_ui").apply {
            // With one room, the adapter's own item width is kept and no gap is added. With two or
            // more, each item is fixed at 225dp with 12dp between items.
            if (resp.liveRooms.size > 1) {
                setItemWidth(225.dpToPx())
                section.list.addItemDecoration(
                    GridSpacingItemDecoration().setSpacing(12.dpToPx(), 0)
                )
            }
            setPlaceholder(colorDrawable(ColorIds.liveRoomBackground))
            setItems(resp.liveRooms)
            notifyDataSetChanged()
            setOnRoomClickListener(LiveRoomClickListener(this))
        }

        binding.contentLayout.addView(
            section.root, (section.root.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = 8.dpToPx()
            })
        ReportServiceHolder.service.userV2(
            "details_competition_show",
            hashMapOf("type" to "liveroom")
        )
    }

    /**
     * Reports a highlights click, then opens the playback through the adapter.
     */
    class HighlightsClickListener(private val adapter: GameDetailBroadcastAdapter) :
        GameDetailBroadcastAdapter.OnPlaybackClickListener {
        override fun onPlaybackClick(playback: GameDetailPlayback) {
            ReportServiceHolder.service.userV2(
                "details_competition_click",
                hashMapOf("type" to "highlights")
            )
            adapter.openPlayback(playback)
        }
    }

    /**
     * Two-column grid of playbacks, placed last. Whether this list is empty also decides whether
     * forecasts are capped at three.
     */
    private fun addPlaybackSection(resp: GameDetailMatchResp) {
        Logger.i(tag, "playback size: ${resp.playbackList.size}")
        if (resp.playbackList.isEmpty()) {
            return
        }

        val section = ListPageBinding.inflate(
            LayoutInflater.from(context),
            binding.contentLayout,
            false
        ).also {
            playbackSection = it
        }
        section.emptyText.setTextOrHide(getStringRes(StringIds.matchPlaybackTitle))
        section.list.adapter = GameDetailBroadcastAdapter(context).apply {
            setItems(resp.playbackList)
            notifyDataSetChanged()
            setPlaybackClickListener(GameDetailMatchPresenter.HighlightsClickListener(this))
        }
        section.list.itemAnimator = null
        section.list.layoutManager = GridLayoutManager(context, 2)
        section.list.addItemDecoration(
            GridSpacingItemDecoration().setSpacingInsets(7.dpToPx(), 8.dpToPx(), 0, 8.dpToPx())
        )

        binding.contentLayout.addView(
            section.root, (section.root.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = 12.dpToPx()
                leftMargin = 16.dpToPx()
                rightMargin = 16.dpToPx()
            })
        ReportServiceHolder.service.userV2(
            "details_competition_show",
            hashMapOf("type" to "highlights")
        )
    }

    /**
     * Single entry point for the first load, pull-to-refresh and the error-panel retry. It returns
     * early while a request is pending or when there is no game code, leaving the current content
     * in place. Only past those checks is the container cleared, so old sections go as the new
     * request starts.
     */
    private fun loadEventInfo() {
        if (loading) {
            return
        }
        if (gameDetailInfo.gameInfo?.gameCode.isNullOrEmpty()) {
            return
        }
        binding.contentLayout.removeAllViews()

        loading = true
        // The path ends in %s, and the game code is passed to ApiUrls.buildUrl alongside it. Both
        // callbacks reset loading before checking attachment.
        EventInfoRequest(
            ApiUrls.buildUrl(
                LoginStore.getApiPrefix() + "game_detail/event_info/%s",
                gameDetailInfo.gameInfo?.gameCode
            )
        )
            .onSuccess { onDetailLoaded(it) }
            .onError { code, msg ->
                onDetailError(code, msg)
            }
            .execute()
    }

    /**
     * The refresh layout and refreshListener are set up before the first loadEventInfo, so the
     * callbacks find them in place.
     */
    override fun onAttach() {
        super.onAttach()
        binding.refreshLayout.setRefreshView(RefreshLoadingView(context))
        // There is no paging: load-more is disabled here, and canLoadMoreFully below always
        // returns false.
        binding.refreshLayout.setLoadEnabled(false)
        binding.refreshLayout.setRefreshLoadFullyListener(object :
            RefreshLoadLayout.RefreshLoadFullyListener {
            // Returning false while loading keeps the pull gesture from starting a second refresh,
            // and without a game code there is nothing to load.
            // Otherwise the reload starts here and true lets the gesture go on.
            override fun canRefreshFully(): Boolean {
                if (loading || gameDetailInfo.gameInfo?.gameCode.isNullOrEmpty()) {
                    return false
                }
                loadEventInfo()
                return true
            }

            override fun canLoadMoreFully(): Boolean {
                return false
            }
        })
        // An empty result shows the state panel, and an error shows the retry button.
        refreshListener = DefaultRefreshStateListener().also {
            it.putView(RefreshLoadStateListener.State.EMPTY_CONTENT, binding.includedBinding.statePanel.root)
            it.putView(RefreshLoadStateListener.State.HAS_ERROR, binding.includedBinding.pairPanel.root)
        }
        // Retry tap: moves the state listener to its first-page state, then reloads. The reload
        // still returns early if a request is pending.
        binding.includedBinding.pairPanel.root.setDebouncedClickListener {
            refreshListener?.showFirstPage()
            loadEventInfo()
        }

        // Runs on every attach. Because the callbacks clear loading even while detached, a
        // reattach can load again, and it clears any previous sections first.
        loadEventInfo()
    }

    /**
     * Only defers to the base class. A late response is dropped by the isAttached checks in the
     * callbacks.
     */
    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Keeps the base RefreshLoadStateListener behaviour unchanged. onAttach maps its EMPTY_CONTENT
     * and HAS_ERROR states to the two panels.
     */
    class DefaultRefreshStateListener : RefreshLoadStateListener() {

    }
}

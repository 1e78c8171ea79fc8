/*
 * Shows one square tab's sheet music as a paged, pull-to-refresh list fetched from
 * ScoreHistoryService in pages of ten. onAttach wires the RecyclerView, the refresh layout and an
 * anonymous RecyclerRefreshLoadStatePresenter whose refresh and loadMore overrides send the
 * requests. loadFirstPage and loadNextPage start those requests, and both share the loading flag,
 * so a second request is dropped while one is in flight. The page counter is zeroed for a
 * first-page load and advanced only on success, so it names the next page to fetch. The visible
 * and needsReload flags decide when onPanelShow reloads, and global bus events for saved and
 * deleted sheet music reload or trim the list.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter

import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.sheetmusic.adapter.SheetMusicSquareAdapter
import com.netease.android.cloudgame.plugin.sheetmusic.service.ScoreHistoryService
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicSquarePanelView
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.constants.SheetMusicConfig
import events.SheetMusicSavedEvent
import app.tokenholder.TokenHolder
import app.res2.ServiceLocator
import logging.Logger
import model.SheetMusic
import model.SheetMusicPage
import app.report.ReportServiceHolder
import sheetmusic.R
import sheetmusic.SheetMusicShareUtils
import app.toast.ToastUtils
import app.sheetmusic.binding.RecyclerPageBinding

class SheetMusicSquareListPresenter(
    lifecycleOwner: LifecycleOwner,
    val binding: RecyclerPageBinding,
    private val tab: SheetMusicSquarePanelView.SquareTab,
) : SheetMusicBasePresenter(lifecycleOwner, binding.root), LifecycleListener {

    private val adapter = SheetMusicSquareAdapter(context, tab == SheetMusicSquarePanelView.SquareTab.MINE)

    /**
     * Set by onPanelShow and onPanelHide; the saved event reads it to choose between reloading now
     * and deferring.
     */
    private var visible = false
    /**
     * Starts true so the first onPanelShow loads; cleared when that reload starts.
     */
    private var needsReload = true
    /**
     * True from the start of a request until its success or failure callback runs; both load
     * methods return early while it is set.
     */
    private var loading = false
    /**
     * Set when a save arrives while a request is in flight, so the list reloads once it ends.
     */
    private var reloadPending = false
    /**
     * Zero-based index of the next page to request; for example, after the first page succeeds it
     * is 1, so loadMore asks for items 10 to 19.
     */
    private var page = 0
    private val pageSize = 10
    private var listPresenter: RecyclerRefreshLoadStatePresenter<SheetMusic>? = null

    /**
     * With reset true, the progress panel is registered as the FIRST_PAGE state view so a
     * full-page spinner shows; pull-to-refresh passes false and relies on the refresh layout's own
     * indicator. Either callback removes the FIRST_PAGE view.
     */
    private fun loadFirstPage(reset: Boolean) {
        Logger.info(TAG, "loadFirstPage, isLoading $loading")
        if (loading) return
        loading = true
        page = 0
        if (reset) {
            listPresenter?.stateListener
                ?.putView(RefreshLoadStateListener.State.FIRST_PAGE, binding.panel.progressPanel.root)
        }
        listPresenter?.refresh()
    }

    /**
     * Called at the end of every callback, after loading is cleared, so the deferred reload gets
     * past loadFirstPage's guard; the flag is cleared first so the reload runs once.
     */
    private fun runPendingReload() {
        if (!reloadPending) return
        reloadPending = false
        loadFirstPage(true)
    }

    /**
     * Leaves page untouched; because the failure path also leaves it, a retry requests the same
     * page again.
     */
    private fun loadNextPage() {
        Logger.info(TAG, "loadNextPage, isLoading $loading")
        if (loading) return
        loading = true
        listPresenter?.loadMore()
    }

    /**
     * Sends nothing for an empty or null page, and the id list skips items whose musicId is null.
     */
    private fun reportFloatingListShow(data: List<SheetMusic>?) {
        if (data.isNullOrEmpty()) return
        ReportServiceHolder.getService().userV2("floaing_pianolist_show", HashMap<String, Any>().apply {
            this["gamecode"] = SheetMusicShareUtils.getSessionKey(context)
            this["ids"] = data.mapNotNull { it.musicId }
            SheetMusicShareUtils.addFloatModeParam(this, context)
            SheetMusicShareUtils.addMusicSheetCode(this)
        })
    }

    private fun reportTabShow() {
        ReportServiceHolder.getService().userV2("floaing_pianolist_tab_show", HashMap<String, Any>().apply {
            this["tab"] = tab.reportName
            SheetMusicShareUtils.addFloatModeParam(this, context)
            SheetMusicShareUtils.addMusicSheetCode(this)
        })
    }

    /**
     * Takes the first twenty items (pageSize * 2) before filtering, so expired or unpublished
     * items among them shrink the result instead of being replaced by later ones; repeated ids
     * collapse in the set.
     */
    fun getLoadedIds(): Set<String> {
        return adapter.getSheetMusicList().take(pageSize * 2).mapNotNull { if (it.isExpired() || !it.isPublished()) null else it.musicId }
            .toHashSet()
    }

    /**
     * Only marks the list stale; the reload itself happens on the next onPanelShow.
     */
    override fun onShow() {
        // add flag
        needsReload = true
    }

    override fun onAttach() {
        super.onAttach()
        Logger.info(TAG, "onAttach")
        EventBuses.globalBus.register(this)

        binding.recyclerView.layoutManager = LinearLayoutManager(view.context)
        binding.recyclerView.adapter = adapter
        val itemAnimator = binding.recyclerView.itemAnimator
        // Turning off change animations makes an updated item rebind in place, without the
        // cross-fade.
        if (itemAnimator is SimpleItemAnimator) {
            itemAnimator.setSupportsChangeAnimations(false)
        }
        binding.recyclerView.addItemDecoration(
            GridSpacingItemDecoration()
                .setSpacingInsets(0, dpToPx(4, context), 0, 0)
        )

        binding.refreshLayout.setRefreshView(RefreshLoadingView(view.context))
        binding.refreshLayout.setLoadView(RefreshLoadingView(view.context))
        binding.refreshLayout.setLoadEnabled(false)
        // Both callbacks return true even when the loading guard drops the request.
        binding.refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun canLoadMore(): Boolean {
                loadNextPage()
                return true
            }

            override fun canRefresh(): Boolean {
                loadFirstPage(reset = false)
                return true
            }
        })

        // The success lambda's parameter is named page and shadows the field, so the counter is
        // reached through this@SheetMusicSquareListPresenter.
        val listPresenter = object : RecyclerRefreshLoadStatePresenter<SheetMusic>(adapter) {
            override fun refresh() {
                super.refresh()
                ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java).loadSheetMusicList(
                    tab.typeName,
                    0,
                    pageSize,
                    SimpleHttp.ResponseCallback<SheetMusicPage> { page ->
                        val items = page.getList()
                        Logger.info(TAG, "load first page success, ${items?.size.intOrZero()}")
                        // Moves page from 0 to 1, so the next loadMore continues after this page.
                        this@SheetMusicSquareListPresenter.page++
                        loading = false

                        // A null list from the response is shown as empty.
                        this@SheetMusicSquareListPresenter.listPresenter?.refreshData(items ?: emptyList())
                        stateListener.removeView(RefreshLoadStateListener.State.FIRST_PAGE)
                        reportFloatingListShow(page.getList())
                        runPendingReload()
                    },
                    { code, msg ->
                        loading = false
                        ToastUtils.showToast(msg)
                        // On failure page stays at 0, because loadFirstPage already zeroed it.
                        this@SheetMusicSquareListPresenter.listPresenter?.resetRefreshState()
                        stateListener.removeView(RefreshLoadStateListener.State.FIRST_PAGE)
                        runPendingReload()
                    }
                )
            }

            override fun loadMore() {
                super.loadMore()
                ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java).loadSheetMusicList(
                    tab.typeName,
                    page,
                    pageSize,
                    SimpleHttp.ResponseCallback<SheetMusicPage> { page ->
                        val items = page.getList()
                        Logger.info(TAG, "load page ${this@SheetMusicSquareListPresenter.page} success, ${items?.size.intOrZero()}")
                        // Advanced only here, so a failed load-more does not skip a page.
                        this@SheetMusicSquareListPresenter.page++
                        loading = false

                        this@SheetMusicSquareListPresenter.listPresenter?.appendPage(items ?: emptyList())
                        reportFloatingListShow(page.getList())
                        runPendingReload()
                    },
                    { code, msg ->
                        loading = false
                        ToastUtils.showToast(msg)
                        this@SheetMusicSquareListPresenter.listPresenter?.onLoadFailed()
                        runPendingReload()
                    }
                )
            }

            // Returning false means the diff never pairs an old item with a new one as the same
            // entry.
            override fun isItemSame(oldItem: SheetMusic, newItem: SheetMusic): Boolean = false
            override fun isContentSame(oldItem: SheetMusic, newItem: SheetMusic): Boolean = oldItem == newItem
        }
        this.listPresenter = listPresenter
        listPresenter.attach(lifecycleOwner)

        val loadingView = binding.panel.progressPanel.root
        // -1 is ConstraintLayout's UNSET, which drops the bottom constraint so the spinner hangs
        // from its top constraint with a 24dp margin.
        loadingView.layoutParams = (loadingView.layoutParams as ConstraintLayout.LayoutParams).apply {
            bottomToBottom = -1
            topMargin = dpToPx(24, context)
        }

        listPresenter.stateListener.putView(
            RefreshLoadStateListener.State.EMPTY_CONTENT,
            binding.panel.statePanel.root.apply {
                setDescriptionRes(R.string.sheet_music_square_list_tab_score_history_empty_desc)
            })
        // The no-more footer is inflated against the RecyclerView without being attached, and gets
        // 16dp top and bottom padding.
        listPresenter.stateListener.putView(
            RefreshLoadStateListener.State.HAS_NO_MORE,
            LayoutInflater.from(context).inflate(R.layout.sheet_music_home_list_no_more, binding.recyclerView, false).apply {
                val verticalPadding = dpToPx(16, context)
                setPadding(paddingLeft, verticalPadding, paddingRight, verticalPadding)
            })
        listPresenter.stateListener.putView(RefreshLoadStateListener.State.HAS_ERROR,
            binding.panel.pairPanel.root.apply {
                // Retrying from the error panel runs a full first-page load with the spinner.
                setButtonClickListener { loadFirstPage(true) }
            })

        listPresenter.setRefreshLayout(binding.refreshLayout)
        LifecycleBinder.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        Logger.info(TAG, "onDetach")
        EventBuses.globalBus.unregister(this)

        listPresenter?.detach()
        LifecycleBinder.unregister(this)
    }

    /**
     * The tab-show report goes out on every show, but the list reloads only when needsReload is
     * set.
     */
    override fun onPanelShow() {
        reportTabShow()
        visible = true
        Logger.info(TAG, "onSwitchIn $needsReload")
        if (!needsReload) return
        needsReload = false
        loadFirstPage(true)
    }

    override fun onPanelHide() {
        visible = false
        Logger.info(TAG, "onSwitchOut")
    }

    @Subscribe("sheet_music_deleted")
    fun on(event: TokenHolder) {
        // Does nothing before onAttach creates the list presenter.
        val lp = listPresenter ?: return
        // The event token is matched against musicId; only the first match is removed, and no
        // match leaves the list unchanged.
        val idx = adapter.getSheetMusicList().indexOfFirst { it.musicId == event.token }
        if (idx > -1) {
            // update by index
            lp.removeAt(idx)
        }
    }

    /**
     * Calls syncSheetMusic only when at least one loaded item is unexpired and published, so an
     * empty list never syncs.
     */
    fun refreshIfNeeded() {
        val hasHistory = adapter.getSheetMusicList().any { !it.isExpired() && it.isPublished() }
        if (hasHistory) {
            ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java)
                .syncSheetMusic(SheetMusicConfig.getUserId())
        }
    }

    @Subscribe("sheet_music_saved")
    fun on(event: SheetMusicSavedEvent) {
        // Only the MINE tab reacts to saves.
        if (tab == SheetMusicSquarePanelView.SquareTab.MINE) {
            // reload now if visible, otherwise on next switch in
            if (visible) {
                needsReload = false
                // While a request is in flight, loadFirstPage returns at its guard, so the flag
                // makes runPendingReload repeat the load once that request ends.
                if (loading) reloadPending = true
                loadFirstPage(true)
            } else {
                // add flag
                needsReload = true
            }
        }
    }

    companion object {
        private const val TAG = "SheetMusicSquareListPresenter"
    }
}

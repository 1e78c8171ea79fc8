/*
 * Shows a paged, pull-to-refresh list of play-history games requested with sharepcOnly set, inside
 * a RefreshRecyclerBinding. onAttach wires the adapter, the refresh layout and an anonymous
 * RecyclerRefreshLoadStatePresenter, then starts the first load. loadFirstPage and loadNextPage
 * check and set the shared loading flag, then call refresh or loadMore, which ask GameService for
 * the page at pageIndex. Each response callback clears loading, and a successful one also advances
 * pageIndex. Tapping an item's action reports an event carrying its game code.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding5.RefreshRecyclerBinding
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.commonui.view.SpacingItemDecoration
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.game.adapter.GameRecommendListAdapter
import com.netease.android.cloudgame.plugin.game.service.GameService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.colorDrawable
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.res2.ServiceLocator
import logging.Logger
import app.recommend.GameCard
import app.report.ReportServiceHolder
import res.R

class GameDetailCloudPcSharePresenter(
    lifecycleOwner: LifecycleOwner,
    private val binding: RefreshRecyclerBinding,
) : AbstractViewPresenter(lifecycleOwner, binding.root) {

    /**
     * Held in a field so the anonymous presenter's callbacks can reach it through the outer
     * reference; it is null before onAttach, and calls made through it are skipped then.
     */
    private var listPresenter: RecyclerRefreshLoadStatePresenter<GameInfo>? = null
    /**
     * Next page to request: loadFirstPage resets it to 0, and each successful response adds 1, so
     * after a refresh of page 0 the next loadMore asks for page 1.
     */
    private var pageIndex = 0
    /**
     * Set by loadFirstPage and loadNextPage and cleared by every success or failure callback, so
     * only one request is in flight at a time.
     */
    private var loading = false
    private val logTag = "GameDetailCloudPcSharePresenter"

    override fun onAttach() {
        super.onAttach()
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = GameRecommendListAdapter(context).apply {
            val style = GameRecommendListAdapter.ListStyle()
            style.background = colorDrawable(R.color.card_background)
            style.cornerRadius = dpToPx(8).toFloat()
            this.style = style
        }
        binding.recyclerView.adapter = adapter
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.addItemDecoration(SpacingItemDecoration(dpToPx(12), 0))

        binding.refreshLayout.setRefreshView(RefreshLoadingView(context))
        binding.refreshLayout.setLoadView(RefreshLoadingView(context))

        binding.refreshLayout.setLoadEnabled(false)
        binding.refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {

            // Returns true even when loadNextPage returns early because a request is already
            // running.
            override fun canLoadMore(): Boolean {
                loadNextPage()
                return true
            }

            // Returning false while a request is running keeps the layout from starting a refresh
            // that would not be issued.
            override fun canRefresh(): Boolean {
                if (loading) {
                    return false
                }
                loadFirstPage()
                return true
            }
        })

        adapter.actionListener = GameDetailCloudPcShareClickListener()

        val listPresenter = object : RecyclerRefreshLoadStatePresenter<GameInfo>(adapter) {
            override fun loadMore() {
                super.loadMore()
                ServiceLocator.getService("game", GameService::class.java).requestPlayHistory(
                    page = pageIndex,
                    sharepcOnly = true,
                    callback = { onLoadMoreSuccess(it) },
                    errCallback = { code, msg -> onLoadMoreFailed(code, msg) }
                )
            }

            override fun refresh() {
                super.refresh()
                // Empties the list before page 0 is requested, so old items are not shown while
                // the refresh is running.
                setData(emptyList())
                ServiceLocator.getService("game", GameService::class.java).requestPlayHistory(
                    page = 0,
                    sharepcOnly = true,
                    callback = { onRefreshSuccess(it) },
                    errCallback = { code, msg -> onRefreshFailed(code, msg) }
                )
            }

            // Identity uses the same rule as content, so two items count as the same only when
            // their game codes pass equalsNonEmpty.
            override fun isItemSame(item: GameInfo?, other: GameInfo?): Boolean {
                return isContentSame(item, other)
            }

            override fun isContentSame(item: GameInfo?, other: GameInfo?): Boolean {
                return equalsNonEmpty(item?.gameCode, other?.gameCode)
            }

            private fun onLoadMoreSuccess(list: List<GameCard>) {
                // Refresh and load-more both advance the counter. For example, a refresh resets it
                // to 0, this success makes it 1, and the next load-more success makes it 2.
                pageIndex += 1
                loading = false

                Logger.info(logTag, "history size ${list.size}")

                this@GameDetailCloudPcSharePresenter.listPresenter?.appendPage(list.map { it.toDataModel() })
            }

            private fun onLoadMoreFailed(code: Int, msg: String?) {
                loading = false

                Logger.w(logTag, "load more history failed, code $code, msg $msg")
                this@GameDetailCloudPcSharePresenter.listPresenter?.onLoadFailed()
            }

            private fun onRefreshSuccess(list: List<GameCard>) {
                pageIndex += 1
                loading = false

                Logger.info(logTag, "history size ${list.size}")

                this@GameDetailCloudPcSharePresenter.listPresenter?.refreshData(list.map { it.toDataModel() })
            }

            private fun onRefreshFailed(code: Int, msg: String?) {
                loading = false

                Logger.w(logTag, "refresh history failed, code $code, msg $msg")
                // pageIndex is left unchanged here, so after a failed refresh it stays 0.
                this@GameDetailCloudPcSharePresenter.listPresenter?.resetRefreshState()
            }

        }.also {
            // Assigned before attach and before any request, so the callbacks above find a
            // non-null presenter.
            this.listPresenter = it
            it.attach(lifecycleOwner)

            it.stateListener.putView(RefreshLoadStateListener.State.EMPTY_CONTENT, binding.includedBinding.statePanel.root)
            // Inflated without a parent; the top and bottom padding are replaced with 20dp and
            // 32dp, and the left and right padding are kept.
            it.stateListener.putView(RefreshLoadStateListener.State.HAS_NO_MORE, LayoutInflater.from(context).inflate(R.layout.refresh_load_list_has_no_more, null).apply {
                val paddingTop = dpToPx(20)
                val paddingBottom = dpToPx(32)
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            })

            it.stateListener.putView(RefreshLoadStateListener.State.HAS_ERROR, binding.includedBinding.pairPanel.root.apply {
                findViewById<View>(R.id.retry_btn).setDebouncedClickListener {
                    // Retry goes through loadFirstPage, so the loading guard and the pageIndex
                    // reset still apply.
                    loadFirstPage()
                }
            })

            it.setRefreshLayout(binding.refreshLayout)
        }

        // Runs only after listPresenter is set; an earlier call would set loading with no request
        // to clear it.
        loadFirstPage()
    }

    override fun onDetach() {
        super.onDetach()
    }

    private fun loadNextPage() {
        // Called from canLoadMore; it is skipped while any load is running, and it keeps pageIndex
        // as it is.
        Logger.info(logTag, "loadNextPage, isLoading $loading")

        if (loading) {
            return
        }

        loading = true
        listPresenter?.loadMore()
    }

    /**
     * Public entry used for the initial load, the pull-to-refresh and the retry button; a call
     * made while loading is true is dropped.
     */
    fun loadFirstPage() {
        Logger.info(logTag, "loadFirstPage, isLoading $loading")

        if (loading) {
            return
        }

        pageIndex = 0
        loading = true
        listPresenter?.refresh()
    }

    /**
     * Only sends a report named "detail_open_sharepc" with the game code, or an empty string when
     * the code is null.
     */
    private class GameDetailCloudPcShareClickListener : GameRecommendListAdapter.ActionClickListener {

        override fun onAction(gameInfo: GameInfo) {
            ReportServiceHolder.getService().userV2(
                "detail_open_sharepc",
                HashMap<String, String>().apply {
                    put("gamecode", gameInfo.gameCode ?: "")
                }
            )
        }

    }

}

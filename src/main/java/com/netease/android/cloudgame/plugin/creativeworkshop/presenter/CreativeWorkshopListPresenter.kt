/*
 * Drives a paged list of creative workshop recommendations. onAttach wires up the RecyclerView,
 * the refresh/load layout and a load-state presenter, whose refresh and loadMore request pages of
 * pageSize items from CreativeWorkshopApi. loadFirstPage and loadNextPage check and set the shared
 * loading flag, and the response callbacks clear it and advance page after each success.
 * onSwitchIn rebuilds the list when needsRefresh is set, and bumps generation so that responses to
 * earlier requests are dropped. Items bound by the adapter collect in shownTools and are reported
 * on switch-out; clicks open the item's link and report an event.
 */
package com.netease.android.cloudgame.plugin.creativeworkshop.presenter

import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import api.CreativeWorkshopApi
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.plugin.creativeworkshop.adapter.CreativeWorkshopListAdapter
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import workshop.CreativeWorkshopListBinding
import logging.Logger
import app.recommend.RecommendationInfo.CreativeWorkshop as Recommendation
import app.recommend.model.RecommendationList
import app.report.ReportServiceHolder
import resources.R
import app.res2.ServiceLocator
import app.toast.ToastUtils
import java.util.HashMap

class CreativeWorkshopListPresenter(
    lifecycleOwner: LifecycleOwner,
    private val binding: CreativeWorkshopListBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root), LifecycleListener {

    /**
     * Number of pages loaded so far, which is also the next page to request. It is reset to 0 by
     * loadFirstPage and incremented after each successful response.
     */
    private var page = 0
    private val pageSize = 10
    /**
     * True from loadFirstPage or loadNextPage until a response callback or onSwitchIn clears it.
     * It keeps more than one request from running at once.
     */
    private var loading = false
    /**
     * Starts true, so the first onSwitchIn loads the list.
     */
    private var needsRefresh = true
    /**
     * Bumped when the list is rebuilt on switch-in, so responses to earlier requests are ignored.
     */
    private var generation = 0
    private val adapter = CreativeWorkshopListAdapter(view.context)
    /**
     * Deduplicated by equality in onItemBound. Nothing in this class clears it, so every
     * switch-out reports every item bound since the presenter was created.
     */
    private val shownTools = ArrayList<Recommendation>()

    override fun onAttach() {
        super.onAttach()

        EventBuses.globalBus.register(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(view.context)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.addItemDecoration(GridSpacingItemDecoration().setSpacingInsets(0, 24.dpToPx(), 0, 24.dpToPx()))

        binding.refreshLoadLayout.setRefreshView(RefreshLoadingView(context))
        binding.refreshLoadLayout.setLoadView(RefreshLoadingView(context))
        binding.refreshLoadLayout.setRefreshEnabled(false)
        binding.refreshLoadLayout.setLoadEnabled(false)
        binding.refreshLoadLayout.setRefreshLoadFullyListener(object : RefreshLoadLayout.RefreshLoadFullyListener {
            override fun canRefreshFully(): Boolean {
                // While a request is in flight the gesture is refused. Otherwise the first-page
                // loading view is removed before the reload, so it does not cover the list.
                if (loading) return false
                loadStatePresenter?.stateListener?.removeView(RefreshLoadStateListener.State.FIRST_PAGE)
                loadFirstPage()
                return true
            }

            override fun canLoadMoreFully(): Boolean {
                if (loading) return false
                loadNextPage()
                return true
            }
        })
        binding.refreshLoadLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun canRefresh(): Boolean {
                // The plain listener never accepts a refresh, so a refresh starts only through
                // canRefreshFully, the retry button or onSwitchIn.
                return false
            }

            override fun canLoadMore(): Boolean {
                if (loading) return false
                loadNextPage()
                return true
            }
        })
        loadStatePresenter = object : RecyclerRefreshLoadStatePresenter<Recommendation>(adapter) {
            override fun isItemSame(oldItem: Recommendation, newItem: Recommendation): Boolean {
                // Identity uses the same full-equality check as content, so two rows count as the
                // same item only when they are equal.
                return isContentSame(oldItem, newItem)
            }

            override fun isContentSame(oldItem: Recommendation, newItem: Recommendation): Boolean {
                return oldItem == newItem
            }

            override fun refresh() {
                super.refresh()
                // Captures the current generation. If onSwitchIn bumps it before the response
                // arrives, the callbacks skip it, and the list it rebuilt keeps only the new
                // results.
                val gen = generation
                ServiceLocator.getService("creativeworkshop", CreativeWorkshopApi::class.java).getList(page, pageSize,
                    { if (gen == generation) onFirstPageSuccess(it) },
                    { code, msg -> if (gen == generation) onFirstPageError(code, msg) }
                )
            }

            override fun loadMore() {
                super.loadMore()
                val gen = generation
                ServiceLocator.getService("creativeworkshop", CreativeWorkshopApi::class.java).getList(page, pageSize,
                    { if (gen == generation) onLoadSuccess(it) else refreshLayout?.onLoadEnd(false) },
                    { code, msg -> if (gen == generation) onLoadError(code, msg) else refreshLayout?.onLoadEnd(false) }
                )
            }

            private fun onFirstPageSuccess(data: RecommendationList) {
                val items = data.items
                Logger.i(TAG, "load first page success, size ${items?.size}")
                loading = false
                refreshData(items ?: emptyList())
                // After the first page, page becomes 1, so the next loadMore requests page 1.
                page++
            }

            private fun onFirstPageError(code: Int, msg: String) {
                loading = false
                ToastUtils.showPlainToast(msg)
                // The loading flag is cleared before the state is reset, so the retry button or a
                // pull can start a new request.
                resetRefreshState()
            }

            private fun onLoadSuccess(data: RecommendationList) {
                val items = data.items
                Logger.i(TAG, "load success, size ${items?.size}")
                loading = false
                // A null items list is appended as an empty page, and page still advances.
                loadStatePresenter?.appendPage(items ?: emptyList())
                page++
            }

            private fun onLoadError(code: Int, msg: String) {
                loading = false
                ToastUtils.showPlainToast(msg)
                // page is not incremented on failure, so the next loadNextPage asks for the same
                // page again.
                loadStatePresenter?.onLoadFailed()
            }
        }.apply {
            attach(lifecycleOwner)
            stateListener.putView(RefreshLoadStateListener.State.EMPTY_CONTENT, binding.states.emptyView.root)
            // Padding is set on the inflated no-more footer: 16dp on top and 80dp at the bottom,
            // with the sides unchanged.
            stateListener.putView(RefreshLoadStateListener.State.HAS_NO_MORE, LayoutInflater.from(context).inflate(R.layout.no_more, null).apply {
                setPadding(paddingLeft, 16.dpToPx(), paddingRight, 80.dpToPx())
            })
            stateListener.putView(RefreshLoadStateListener.State.HAS_ERROR, binding.states.errorView.root.apply {
                // Retry goes through loadFirstPage, so the loading guard and the reset of page to
                // 0 apply.
                findViewById<View>(R.id.retry).setDebouncedClickListener { loadFirstPage() }
            })
            stateListener.putView(RefreshLoadStateListener.State.FIRST_PAGE, binding.states.loadingView.root)
            setRefreshLayout(binding.refreshLoadLayout)
        }
        LifecycleBinder.register(this)

        adapter.bindListener = object : CreativeWorkshopListAdapter.OnItemBoundListener {
            override fun onItemBound(item: Recommendation) {
                // The equality check keeps rebinds of the same item, for example when scrolling
                // back, from adding duplicates.
                if (!shownTools.contains(item)) {
                    shownTools.add(item)
                }
            }
        }
        adapter.clickListener = object : CreativeWorkshopListAdapter.OnItemClickListener {
            override fun onItemClick(item: Recommendation) {
                adapter.openLink(item)
                ReportServiceHolder.service.userV2("creative_tool_click", HashMap<String, Any>().apply {
                    // A null name or link is sent as an empty string.
                    put("tool_name", item.name ?: "")
                    put("tool_url", item.link ?: "")
                    put("page", "creative_workshop")
                })
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        EventBuses.globalBus.unregister(this)
        // Undoes the registrations made in onAttach.
        loadStatePresenter?.detach()
        LifecycleBinder.unregister(this)
    }

    private fun loadFirstPage() {
        Logger.i(TAG, "load first page $loading")
        if (loading) return
        loading = true
        // page must be 0 before refresh runs, because refresh requests whatever page holds.
        page = 0
        loadStatePresenter?.refresh()
    }

    private fun loadNextPage() {
        Logger.i(TAG, "load next page $loading")
        if (loading) return
        loading = true
        loadStatePresenter?.loadMore()
    }

    /**
     * Only marks the list as stale; the reload happens on the next onSwitchIn.
     */
    override fun onShow() {
        needsRefresh = true
    }

    fun onSwitchIn() {
        Logger.i(TAG, "onSwitchIn, $needsRefresh")
        if (!needsRefresh) {
            return
        }
        needsRefresh = false
        loadStatePresenter?.let { p ->
            p.stateListener?.putView(RefreshLoadStateListener.State.FIRST_PAGE, binding.states.loadingView.root)
        }
        loadStatePresenter?.setData(emptyList())
        // Bumping generation makes in-flight responses stale. Clearing loading lets loadFirstPage
        // start even though an older request has not returned.
        generation++
        loading = false
        loadFirstPage()
    }

    fun onSwitchOut() {
        Logger.i(TAG, "onSwitchOut")
        ReportServiceHolder.service.userV2("creative_tool_show", HashMap<String, Any>().apply {
            // Item names are sent as a list in the order they were first bound; a null name stays
            // null.
            put("tools", shownTools.map { it.name })
            put("page", "creative_workshop")
        })
    }

    /**
     * Lets a caller force a full reload at the next onSwitchIn.
     */
    fun markNeedsRefresh() {
        needsRefresh = true
    }

    /**
     * Created in onAttach and null before then.
     */
    private var loadStatePresenter: RecyclerRefreshLoadStatePresenter<Recommendation>? = null

    companion object {
        private const val TAG = "CreativeWorkshopListPresenter"
    }
}

/*
 * Shows a paged list of broadcast topics in a RecyclerView with loading, empty, error-retry and
 * no-more footer views. On attach it builds the list, creates a BroadcastTopicLoadStatePresenter
 * bound to the same adapter and starts the first page. The pageIndex and isLoading fields are
 * internal because the load-state presenter reads and updates them from its network callbacks.
 * Every request goes through loadFirstPage or loadNextPage, which drop calls while one is in
 * flight. setTopicDelegate must be called before onAttach for the adapter to receive the delegate.
 */
package com.netease.android.cloudgame.plugin.broadcast.presenter

import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.api.broadcast.model.BroadcastTopic
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.commonui.view.SpacingItemDecoration
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastTopicAdapter
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.dpSize
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger
import app.res.idsB.LayoutIds
import res.ViewIds

// 广播话题 list
class BroadcastTopicListPresenter(
    lifecycleOwner: LifecycleOwner, private val rootView: View
) : AbstractViewPresenter(lifecycleOwner, rootView) {

    /**
     * Index of the next page to request; reset to 0 by loadFirstPage and advanced by the
     * load-state presenter after each successful response.
     */
    internal var pageIndex = 0
    private val spacing = SpacingItemDecoration(dpSize(12), 0)
    /**
     * Set when a request starts and cleared only by the load-state presenter's success or failure
     * callbacks, so a request that never calls back blocks all further loads.
     */
    internal var isLoading = false
    internal val logTag = "BroadcastTopicListPresenter"
    private var listener: BroadcastTopicAdapter.TopicDelegate? = null
    /**
     * Kept as a field so onDetach can detach it and the load-state presenter's callbacks can reach
     * it through this presenter.
     */
    internal var loadStatePresenter: RecyclerRefreshLoadStatePresenter<BroadcastTopic>? = null

    override fun onAttach() {
        super.onAttach()
        val listView = currentRootView().findViewById<RecyclerView>(ViewIds.refresh_list)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = BroadcastTopicAdapter(context)
        listView.addItemDecoration(spacing)
        listView.itemAnimator = null
        val refreshLoadLayout = currentRootView().findViewById<RefreshLoadLayout>(ViewIds.refresh_layout)
        refreshLoadLayout.setLoadView(RefreshLoadingView(context))
        // Pull-to-refresh is disabled through canRefresh returning false; further pages are pulled
        // through canLoadMore instead.
        refreshLoadLayout.setLoadEnabled(false)
        refreshLoadLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun canRefresh(): Boolean {
                return false
            }

            override fun canLoadMore(): Boolean {
                // Reaching the end always requests the next page; the isLoading guard in
                // loadNextPage drops repeats while a page is still loading.
                loadNextPage()
                return true
            }
        })

        val loadStatePresenter = BroadcastTopicLoadStatePresenter(this, listView.adapter as BroadcastTopicAdapter)
        this.loadStatePresenter = loadStatePresenter
        val loadStateRootView = currentRootView().findViewById<View>(ViewIds.load_state_layout)
        loadStatePresenter.attach(lifecycleOwner)
        loadStatePresenter.stateListener.putView(
            RefreshLoadStateListener.State.FIRST_PAGE,
            loadStateRootView.findViewById<View>(ViewIds.item_loading)
        )
        loadStatePresenter.stateListener.putView(
            RefreshLoadStateListener.State.EMPTY_CONTENT,
            loadStateRootView.findViewById<View>(ViewIds.item_empty)
        )
        loadStatePresenter.stateListener.putView(
            RefreshLoadStateListener.State.HAS_NO_MORE,
            LayoutInflater.from(context).inflate(LayoutIds.no_more_footer, null).apply {
                val hor = dpSize(20)
                val ver = dpSize(32)
                this.setPadding(this.paddingLeft, hor, this.paddingRight, ver)
            }
        )
        loadStatePresenter.stateListener.putView(
            RefreshLoadStateListener.State.HAS_ERROR,
            loadStateRootView.findViewById<View>(ViewIds.item_error_retry).apply {
                // Retry restarts from page 0, not from the page that failed.
                findViewById<View>(ViewIds.error_retry).setDebouncedClickListener {
                    loadFirstPage()
                }
            })
        loadStatePresenter.setRefreshLayout(refreshLoadLayout)
        (listView.adapter as BroadcastTopicAdapter).addDelegate(listener)
        // Runs after the load-state presenter is attached and its refresh layout set, because
        // loadFirstPage calls refresh on it.
        loadFirstPage()
    }

    override fun onDetach() {
        super.onDetach()
        loadStatePresenter?.detach()
    }

    fun setTopicDelegate(delegate: BroadcastTopicAdapter.TopicDelegate) {
        listener = delegate
    }

    private fun loadNextPage() {
        Logger.info(logTag, "load next page $pageIndex, isLoading $isLoading")
        if (isLoading) {
            return
        }
        isLoading = true

        loadStatePresenter?.loadMore()
    }

    fun loadFirstPage() {
        Logger.info(logTag, "load first page, isLoading $isLoading")
        // A call while any load is running, including a next-page load, is ignored rather than
        // queued.
        if (isLoading) {
            return
        }
        isLoading = true
        pageIndex = 0
        loadStatePresenter?.refresh()
    }

    fun currentRootView(): View {
        return rootView
    }
}

/*
 * Couples a paged list presenter to an optional refresh/load layout and a footer-based state
 * listener. The constructor registers a callback that, after each refresh or load-more finishes,
 * picks the empty, normal or no-more state and enables or disables the pull gestures. refresh and
 * loadMore mark the first or next page as they start. When no layout is set, only the state
 * listener changes.
 */
package com.netease.android.cloudgame.presenter

import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import logging.Logger

/**
 * The warning is suppressed because the init block hands refreshCallback, which captures this, to
 * setListener while the object is still being constructed.
 */
@Suppress("LeakingThis")
abstract class RecyclerRefreshLoadStatePresenter<T>(
    adapter: HeaderFooterRecyclerAdapter<*, T>
) : RefreshLoadListDataPresenter<T>(adapter) {

    var refreshLayout: RefreshLoadLayout? = null
        /**
         * JvmName renames the generated setter so it does not clash on the JVM with
         * setRefreshLayout, which has the same signature.
         */
        @JvmName("assignRefreshLayout") set

    fun setRefreshLayout(layout: RefreshLoadLayout?) {
        refreshLayout = layout
    }
    private val tag = "RecyclerRefreshLoadStatePresenter"

    /**
     * stateListener and refreshCallback are declared before the init block; initializers run in
     * order, so setListener receives a fully built callback.
     */
    val stateListener: RefreshLoadStateListener = NoMoreStateListener(adapter)

    private val refreshCallback = object : ListDataListener {
        override fun finishRefresh(
            success: Boolean,
            isRefreshClear: Boolean
        ) {
            Logger.info(tag, "onRefreshEnd " + success + ", isRefreshClear " + isRefreshClear)
            // An empty result disables load-more but leaves the refresh gesture as it was. The
            // layout is told the refresh succeeded when either success or isRefreshClear is true.
            if (items.isEmpty()) {
                stateListener.showEmptyContent()
                refreshLayout?.setLoadEnabled(false)
            } else {
                stateListener.showNormal()
                refreshLayout?.setRefreshEnabled(true)
                refreshLayout?.setLoadEnabled(true)
            }
            refreshLayout?.onRefreshEnd(isRefreshClear || success)
        }

        override fun finishLoadMore(noMore: Boolean) {
            Logger.info(tag, "onLoadEnd $noMore")
            if (noMore) {
                stateListener.showNoMore()
                refreshLayout?.setLoadEnabled(false)
            } else {
                stateListener.showNormal()
            }
            // The load end is always reported as false, whether or not more pages exist.
            refreshLayout?.onLoadEnd(false)
        }
    }

    init {
        setListener(refreshCallback)
    }

    override fun loadMore() {
        super.loadMore()
        stateListener.showNextPage()
    }

    override fun refresh() {
        super.refresh()
        stateListener.showFirstPage()
    }

    open fun onLoadFailed() {
        refreshLayout?.onLoadEnd(false)
        stateListener.showNormal()
    }

    /**
     * This clears the data, ends any refresh as failed, disables load-more and switches to the
     * error state.
     */
    open fun resetRefreshState() {
        setData(emptyList())
        refreshLayout?.onRefreshEnd(false)
        refreshLayout?.setLoadEnabled(false)
        stateListener.showError()
    }

    // Adds the "no more" footer to the adapter when the last page is reached and removes it on reload.
    class NoMoreStateListener(private val adapter: HeaderFooterRecyclerAdapter<*, *>) :
        RefreshLoadStateListener() {

        override fun showFirstPage() {
            if (hasView(State.HAS_NO_MORE)) {
                // The non-null assertion relies on hasView returning true only when a view exists.
                // The footer is removed before super runs, so a reloaded first page starts without
                // it.
                adapter.removeFooter(getView(State.HAS_NO_MORE)!!)
            }
            super.showFirstPage()
        }

        override fun showNoMore() {
            if (hasView(State.HAS_NO_MORE)) {
                adapter.addFooter(getView(State.HAS_NO_MORE)!!)
            }
            super.showNoMore()
        }
    }
}

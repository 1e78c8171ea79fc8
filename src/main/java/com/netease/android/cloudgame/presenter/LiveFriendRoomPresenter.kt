/*
 * Shows the friend-room list as a two-column grid and loads it page by page from LiveRoomApi.
 * onAttach wires the RecyclerView, the RefreshLoadLayout and an anonymous
 * RecyclerRefreshLoadStatePresenter. That presenter's refresh and loadMore send the requests, and
 * its callbacks clear the shared loading flag and advance pageIndex. loadFirstPage and
 * loadNextPage set loading before they delegate, so only one request runs at a time. onShow and
 * page-change events raise needRefresh, and onSwitchIn consumes it by reloading the first page.
 */
package com.netease.android.cloudgame.presenter

import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import app.livegame.LiveRoomApi
import app.livegame.binding.RefreshListBinding
import app.event.PageChangedEvent
import app.res2.ServiceLocator
import app.toast.ToastUtils
import com.netease.android.cloudgame.api.livegame.adapter.RoomInfoListAdapter
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudpc.R
import logging.Logger

class LiveFriendRoomPresenter(
    lifecycleOwner: LifecycleOwner,
    val binding: RefreshListBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root), LifecycleListener {

    // 是否正在加载中，包括第一页和后续页的加载
    private var loading = false

    private val tag = "LiveFriendRoomPresenter"

    /**
     * Next page number to request; loadFirstPage resets it to 0 and each success callback
     * increments it.
     */
    private var pageIndex = 0

    private var listPresenter: RecyclerRefreshLoadStatePresenter<LiveGameRoom>? = null
    /**
     * Starts true so the first onSwitchIn loads data.
     */
    private var needRefresh = true

    override fun onAttach() {
        super.onAttach()
        Logger.log(tag, "onAttach")
        EventBuses.globalBus.register(this)
        binding.recyclerView.run {
            layoutManager = GridLayoutManager(view.context, 2)
            adapter = RoomInfoListAdapter(view.context, "live_room_tab_friend")
            itemAnimator = null
            addItemDecoration(GridSpacingItemDecoration().setSpacingInsets(8.dp(), 8.dp(), 0, 16.dp()))
        }

        binding.refreshLayout.run {
            setRefreshView(RefreshLoadingView(view.context))
            setLoadView(RefreshLoadingView(view.context))
            setRefreshEnabled(false)
            setLoadEnabled(false)
            setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
                // Returns false while a load is in progress; otherwise it starts the next page and
                // reports true.
                override fun canLoadMore(): Boolean {
                    if (loading) {
                        return false
                    }
                    loadNextPage()
                    return true
                }

                // Reports false while any load is running, so the layout does not start a refresh
                // that was skipped.
                override fun canRefresh(): Boolean {
                    if (loading) {
                        return false
                    }
                    loadFirstPage()
                    return true
                }
            })
        }

        // The cast relies on the adapter assigned to the RecyclerView above, so that assignment
        // must come before this presenter is built.
        listPresenter = object : RecyclerRefreshLoadStatePresenter<LiveGameRoom>(binding.recyclerView.adapter as RoomInfoListAdapter) {

            // Requests page 0 with 20 rows; success goes to onFirstPageLoaded and failure to
            // onFirstPageLoadFailed.
            override fun refresh() {
                super.refresh()
                ServiceLocator.get("livegame", LiveRoomApi::class.java).getLiveGameRoomList(
                    0,
                    20,
                    SimpleHttp.ResponseCallback<List<LiveGameRoom>> {
                        onFirstPageLoaded(it)
                    },
                    { code, msg ->
                        onFirstPageLoadFailed(code, msg)
                    }
                )
            }

            // Requests the page at pageIndex, also 20 rows, with the matching success and failure
            // handlers.
            override fun loadMore() {
                super.loadMore()
                ServiceLocator.get("livegame", LiveRoomApi::class.java).getLiveGameRoomList(
                    pageIndex,
                    20,
                    SimpleHttp.ResponseCallback<List<LiveGameRoom>> {
                        onPageLoaded(it)
                    },
                    { code, msg ->
                        onPageLoadFailed(code, msg)
                    }
                )
            }

            // Two rooms count as having the same content when equalsNonEmpty holds for their
            // roomId values.
            override fun isContentSame(old: LiveGameRoom?, new: LiveGameRoom?): Boolean {
                return old?.roomId.equalsNonEmpty(new?.roomId)
            }

            override fun isItemSame(old: LiveGameRoom?, new: LiveGameRoom?): Boolean {
                return false
            }

            // Bumps pageIndex and clears loading so another request may start, then appends the
            // rows to the list.
            private fun onPageLoaded(resp: List<LiveGameRoom>) {
                Logger.log(tag, "load page $pageIndex success, ${resp.size}")
                pageIndex++

                loading = false

                listPresenter?.appendPage(resp)
            }

            // Clears loading so a retry can start, shows the server message and lets listPresenter
            // show its failed state; pageIndex is unchanged, so a retry asks for the same page.
            private fun onPageLoadFailed(code: Int, msg: String) {
                loading = false

                ToastUtils.showPlainToast(msg)
                listPresenter?.onLoadFailed()
            }

            // Example: loadFirstPage sets pageIndex to 0, this request asks for page 0, and here
            // pageIndex becomes 1, so the next loadMore asks for page 1. The rows replace the list
            // and the first-page progress view is removed.
            private fun onFirstPageLoaded(resp: List<LiveGameRoom>) {
                Logger.log(tag, "load first page success, ${resp.size}")
                pageIndex++

                loading = false

                listPresenter?.refreshData(resp)

                listPresenter?.stateListener?.removeView(RefreshLoadStateListener.State.FIRST_PAGE)
            }

            // Clears loading first so the retry button can call loadFirstPage again, then shows
            // the message and resets the refresh state.
            private fun onFirstPageLoadFailed(code: Int, msg: String) {
                loading = false
                ToastUtils.showPlainToast(msg)
                listPresenter?.resetRefreshState()
            }
        }
        // Attaching and registering the state views need listPresenter to exist, so they run after
        // it is assigned.
        listPresenter?.attach(lifecycleOwner)

        listPresenter?.stateListener?.putView(
            RefreshLoadStateListener.State.EMPTY_CONTENT,
            binding.footerBinding.statePanel.root
        )
        // Uses a freshly inflated view with 24dp top and 80dp bottom padding, keeping the layout's
        // side padding.
        listPresenter?.stateListener?.putView(
            RefreshLoadStateListener.State.HAS_NO_MORE,
            LayoutInflater.from(context)
                .inflate(R.layout.common_has_no_more, null).apply {
                    setPadding(paddingLeft, 24.dp(), paddingRight, 80.dp())
                }
        )
        listPresenter?.stateListener?.putView(
            RefreshLoadStateListener.State.HAS_ERROR,
            binding.footerBinding.pairPanel.root.apply {
                // The action button on the error panel reloads from the first page.
                findViewById<View>(R.id.state_action).setDebouncedClickListener {
                    loadFirstPage()
                }
            }
        )
        listPresenter?.stateListener?.putView(
            RefreshLoadStateListener.State.FIRST_PAGE,
            binding.footerBinding.progressPanel.root
        )
        listPresenter?.setRefreshLayout(binding.refreshLayout)

        LifecycleBinder.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        Logger.log(tag, "onDetach")
        EventBuses.globalBus.unregister(this)
        // Detaches listPresenter; loading and pageIndex keep their current values.
        listPresenter?.detach()
        LifecycleBinder.unregister(this)
    }

    override fun onShow() {
        needRefresh = true
    }

    @Subscribe("MainUIPageChange")
    fun on(event: PageChangedEvent) {
        // Leaving for any main page other than LIVE marks the list stale, so coming back triggers
        // a reload.
        if (event.fragmentId != AbstractMainUIFragment.FragmentId.LIVE) {
            needRefresh = true
        }
    }

    /**
     * Loads the first page only when needRefresh is set and then clears it, so later switches back
     * to this tab keep the current list.
     */
    fun onSwitchIn() {
        Logger.log(tag, "onSwitchIn, $needRefresh")
        if (!needRefresh) {
            return
        }
        needRefresh = false
        loadFirstPage()
    }

    fun onSwitchOut() {
        Logger.log(tag, "onSwitchOut")
    }

    /**
     * Drops the call if any load is running; otherwise sets loading, resets pageIndex to 0 and
     * starts listPresenter.refresh.
     */
    private fun loadFirstPage() {
        Logger.log(tag, "loadFirstPage, isLoading $loading")
        if (loading) {
            return
        }
        loading = true

        pageIndex = 0
        listPresenter?.refresh()
    }

    /**
     * Drops the call if any load is running; pageIndex is not changed here, because the success
     * callback advances it.
     */
    private fun loadNextPage() {
        Logger.log(tag, "loadNextPage, isLoading $loading")
        if (loading) {
            return
        }
        loading = true

        listPresenter?.loadMore()
    }
}

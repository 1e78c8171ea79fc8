/*
 * Shows a paged list of multiplayer live games in a RecyclerView, fetched from the "livegame"
 * service ten at a time. onAttach sets up the adapter and the refresh layout, then builds an
 * anonymous RecyclerRefreshLoadStatePresenter whose refresh and loadMore overrides make the
 * network calls and feed the results back into it. All entry points share the loading flag, so
 * only one request runs until its success or failure callback clears the flag. onShow and leaving
 * the LIVE page set needReload, and onSwitchIn uses it up to fetch the first page again.
 */
package com.netease.android.cloudgame.presenter

import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import app.network.log.LiveGameRoomApi
import app.livegame.binding.LivegameMultiplayTabBinding
import app.event.PageChangedEvent
import logging.Logger
import app.res2.ServiceLocator
import app.toast.ToastUtils
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.livegame.adapter.MultiPlayLiveGameAdapter
import com.netease.android.cloudgame.plugin.livegame.data.MultiPlayLiveGame
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudpc.R

class MultiPlayLiveGamePresenter(
    lifecycleOwner: LifecycleOwner,
    val binding: LivegameMultiplayTabBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root), LifecycleListener {

    private val tag = "MultiPlayLiveGamePresenter"
    private val pageSize = 10
    /**
     * Set when a request starts and cleared in every success and failure callback. While it is
     * true, loadFirstPage, loadNextPage, canRefresh and canLoadMore all do nothing.
     */
    private var loading = false
    private var loadStatePresenter: RecyclerRefreshLoadStatePresenter<MultiPlayLiveGame>? = null
    /**
     * Starts true so that the first onSwitchIn loads data. onSwitchIn clears it, and onShow or a
     * page-change event sets it again.
     */
    private var needReload = true

    private fun loadFirstPage() {
        Logger.info(tag , "load first page $loading")
        // A second call during a pending request returns here, so requests never overlap.
        if (loading) return
        loading = true
        loadStatePresenter?.refresh()
    }

    private fun loadNextPage() {
        Logger.info(tag , "load next page $loading")
        if (loading) return
        loading = true
        loadStatePresenter?.loadMore()
    }

    override fun onAttach() {
        super.onAttach()
        EventBuses.globalBus.register(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(view.context)
        binding.recyclerView.adapter = MultiPlayLiveGameAdapter(view.context)
        binding.recyclerView.itemAnimator = null
        // Added once: the view outlives a detach, and attach runs again.
        if (binding.recyclerView.itemDecorationCount == 0) {
            binding.recyclerView.addItemDecoration(GridSpacingItemDecoration().setSpacingInsets(0, dpToPx(8), 0, dpToPx(16)))
        }
        binding.refreshLayout.apply {
            setRefreshView(RefreshLoadingView(this@MultiPlayLiveGamePresenter.context))
            setLoadView(RefreshLoadingView(this@MultiPlayLiveGamePresenter.context))
            setRefreshEnabled(false)
            setLoadEnabled(false)
            setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
                // canRefresh starts the load itself and reports whether it did, so a pull during a
                // pending request is refused.
                override fun canRefresh(): Boolean {
                    if (loading) {
                        return false
                    }
                    loadFirstPage()
                    return true
                }

                override fun canLoadMore(): Boolean {
                    if (loading) {
                        return false
                    }
                    loadNextPage()
                    return true
                }
            })
        }
        loadStatePresenter = object : RecyclerRefreshLoadStatePresenter<MultiPlayLiveGame>(binding.recyclerView.adapter as MultiPlayLiveGameAdapter) {
            // Rows count as the same item when their gameCode matches and as unchanged content
            // when their id matches, both compared through equalsNonEmpty.
            override fun isItemSame(item1: MultiPlayLiveGame?, item2: MultiPlayLiveGame?): Boolean {
                return equalsNonEmpty(item1?.gameCode, item2?.gameCode)
            }

            override fun isContentSame(item1: MultiPlayLiveGame?, item2: MultiPlayLiveGame?): Boolean {
                return equalsNonEmpty(item1?.id, item2?.id)
            }

            override fun refresh() {
                super.refresh()
                // Offset 0 asks for the first page. On success the list replaces the data and the
                // FIRST_PAGE progress view is removed. On failure the message is shown as a toast
                // and the refresh state is reset.
                ServiceLocator.get("livegame", LiveGameRoomApi::class.java).fetchGameList(pageSize, 0, SimpleHttp.ResponseCallback<List<MultiPlayLiveGame>> { list ->
                    Logger.info(tag, "load first page success, size ${list.size}")
                    loading = false
                    loadStatePresenter?.refreshData(list)
                    loadStatePresenter?.stateListener?.removeView(RefreshLoadStateListener.State.FIRST_PAGE)
                }, { _, msg ->
                    loading = false
                    ToastUtils.showPlainToast(msg)
                    loadStatePresenter?.resetRefreshState()
                })
            }

            override fun loadMore() {
                super.loadMore()
                // The next page starts after the rank of the last game shown. If the last row has
                // rank 20, the call is fetchGameList(10, 20). With no games the offset falls back
                // to 0, the same as refresh.
                val lastRank = (binding.recyclerView.adapter as MultiPlayLiveGameAdapter).getLastGame()?.rank ?: 0
                ServiceLocator.get("livegame", LiveGameRoomApi::class.java).fetchGameList(pageSize, lastRank, SimpleHttp.ResponseCallback<List<MultiPlayLiveGame>> { list ->
                    Logger.info(tag, "load success, lastRank $lastRank, size ${list.size}")
                    loading = false
                    // Success appends to the current rows instead of replacing them; failure calls
                    // onLoadFailed rather than resetting the refresh state.
                    loadStatePresenter?.appendPage(list)
                }, { _, msg ->
                    loading = false
                    ToastUtils.showPlainToast(msg)
                    loadStatePresenter?.onLoadFailed()
                })
            }
        }
        loadStatePresenter?.attach(lifecycleOwner)
        loadStatePresenter?.stateListener?.apply {
            putView(RefreshLoadStateListener.State.EMPTY_CONTENT, binding.includedBinding.statePanel.root)
            putView(RefreshLoadStateListener.State.HAS_NO_MORE, LayoutInflater.from(context).inflate(R.layout.common_has_no_more, null).apply {
                setPadding(paddingLeft, dpToPx(16), paddingRight, dpToPx(80))
            })
            val errorView = binding.includedBinding.pairPanel.root
            // The retry button in the error panel goes through loadFirstPage, so it is ignored
            // while a request is pending.
            setDebouncedClickListener(errorView.findViewById<View>(R.id.state_action)) {
                loadFirstPage()
            }
            putView(RefreshLoadStateListener.State.HAS_ERROR, errorView)
            putView(RefreshLoadStateListener.State.FIRST_PAGE, binding.includedBinding.progressPanel.root)
        }
        loadStatePresenter?.setRefreshLayout(binding.refreshLayout)
        LifecycleBinder.register(this)
    }

    /**
     * Undoes the bus, state-presenter and LifecycleBinder registrations from onAttach. The item
     * decoration stays on the view, which is why onAttach checks the decoration count.
     */
    override fun onDetach() {
        super.onDetach()
        EventBuses.globalBus.unregister(this)
        loadStatePresenter?.detach()
        LifecycleBinder.unregister(this)
    }

    override fun onShow() {
        // Only marks the list stale; the fetch waits for the next onSwitchIn.
        needReload = true
    }

    @Subscribe("MainUIPageChange")
    fun on(e: PageChangedEvent) {
        // Moving to any main page other than LIVE marks the list stale, so coming back reloads it.
        if (e.fragmentId != AbstractMainUIFragment.FragmentId.LIVE) {
            needReload = true
        }
    }

    fun onSwitchIn() {
        Logger.info(tag , "onSwitchIn, $needReload")
        // Repeated switch-ins without a show or page change in between do not fetch again.
        if (!needReload) {
            return
        }
        needReload = false
        loadFirstPage()
    }

    /**
     * Only logs; switching out does not cancel a pending request or clear loading.
     */
    fun onSwitchOut() {
        Logger.info(tag , "onSwitchOut")
    }
}

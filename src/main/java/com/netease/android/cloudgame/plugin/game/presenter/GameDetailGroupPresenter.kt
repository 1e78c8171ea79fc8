/*
 * The presenter owns the paging state (nextPage and the loading flag), and every path that fetches
 * a page goes through load. The refresh layout's callbacks, the error panel tap and onAttach all
 * call load. Each answer ends both refresh and load-more spinners, replaces the list for page 0 or
 * appends otherwise, and then switches the panel between normal, empty and error.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding5.RefreshRecyclerIncludedBinding
import app.res2.ServiceLocator
import com.netease.android.cloudgame.api.livechat.adapter.GroupListAdapter
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo
import com.netease.android.cloudgame.plugin.game.model.GameDetailInfo
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import groupapi.GroupApi
import logging.Logger

/**
 * The detail page's group tab: the groups recommended for the game, a page at a time (pull to
 * reload from the first page, scroll to the end for the next one). A tap opens the group.
 */
class GameDetailGroupPresenter(
    private val gameDetailInfo: GameDetailInfo,
    lifecycleOwner: LifecycleOwner,
    private val binding: RefreshRecyclerIncludedBinding,
) : AbstractViewPresenter(lifecycleOwner, binding.root) {

    private val logTag = "GameDetailGroupPresenter"
    private val adapter = GroupListAdapter(context)
    private var stateListener: RefreshLoadStateListener? = null
    /**
     * The page the next load-more asks for; only a successful answer advances it, so after a
     * failure load-more retries the same page.
     */
    private var nextPage = 0
    /**
     * Set before each request and cleared in either callback; while true, pull and load-more are
     * refused so that two requests never overlap.
     */
    private var loading = false

    override fun onAttach() {
        super.onAttach()
        adapter.itemClickListener = object : GroupListAdapter.OnGroupClickListener {
            override fun onItemClick(group: GroupRecommendInfo) {
                adapter.jumpToGroupDetail(group)
            }
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.setRefreshView(RefreshLoadingView(context))
        binding.refreshLayout.setLoadView(RefreshLoadingView(context))
        binding.refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            // Asking starts the request as a side effect, and the answer tells the layout whether
            // one was started.
            override fun canRefresh(): Boolean = !loading && load(0)

            override fun canLoadMore(): Boolean = !loading && load(nextPage)
        })
        stateListener = object : RefreshLoadStateListener() {}.also {
            it.putView(RefreshLoadStateListener.State.EMPTY_CONTENT, binding.includedBinding.statePanel.root)
            it.putView(RefreshLoadStateListener.State.HAS_ERROR, binding.includedBinding.pairPanel.root)
        }
        // Tapping the error panel always restarts from the first page.
        binding.includedBinding.pairPanel.root.setDebouncedClickListener { load(0) }
        load(0)
    }

    /** Requests [page]; false when there is no game code to ask for. */
    private fun load(page: Int): Boolean {
        val gameCode = gameDetailInfo.gameInfo?.gameCode
        // Without a game code nothing is requested and loading stays false, so the layout treats
        // refresh and load-more as unavailable.
        if (gameCode.isNullOrEmpty()) {
            return false
        }
        loading = true
        ServiceLocator.getService("livechat", GroupApi::class.java).getGameDetailRecommendGroups(gameCode, page, PAGE_SIZE,
            { list ->
                if (!isAttached) {
                    return@getGameDetailRecommendGroups
                }
                loading = false
                binding.refreshLayout.onRefreshEnd(false)
                binding.refreshLayout.onLoadEnd(false)
                // Page 0 replaces the list, so a pull-to-refresh discards pages already loaded.
                if (page == 0) {
                    adapter.setItems(list)
                } else {
                    adapter.addItemsLast(list)
                }
                adapter.notifyDataSetChanged()
                // For example, a successful page 2 sets nextPage to 3.
                nextPage = page + 1
                // A full page of 20 keeps load-more enabled and a page of 7 disables it; an
                // exactly full last page allows one more request, which can come back empty.
                binding.refreshLayout.setLoadEnabled(list.size >= PAGE_SIZE)
                if (adapter.itemsCount == 0) stateListener?.showEmptyContent() else stateListener?.showNormal()
            },
            { code, msg ->
                Logger.w(logTag, "load groups page $page failed, $code, $msg")
                if (!isAttached) {
                    return@getGameDetailRecommendGroups
                }
                loading = false
                binding.refreshLayout.onRefreshEnd(false)
                binding.refreshLayout.onLoadEnd(false)
                // With items already listed a failure keeps them and the current panel; the error
                // panel is shown only when the list is empty.
                if (adapter.itemsCount == 0) stateListener?.showError()
            })
        return true
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}

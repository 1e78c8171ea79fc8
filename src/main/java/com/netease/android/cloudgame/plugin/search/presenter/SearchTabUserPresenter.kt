/*
 * Shows paged user search results in a recycler view inside a refresh layout, where
 * pull-to-refresh is off and only load-more is used. restore() can seed a keyword and cached users
 * before onAttach shows them. After that, the load-state presenter's refresh() and loadMore()
 * route into search(). search() queries the search service for page pageIndex and either replaces
 * or appends the list. The loading flag serialises requests, and pageIndex advances only when a
 * page succeeds. While attached, the presenter listens on the contact bus; when a listed user's
 * contact state changes, it fetches that user's details and swaps the matching row in place.
 */
package com.netease.android.cloudgame.plugin.search.presenter

import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import app.contract.ContactApi
import app.login2.AccountToken
import app.res2.ServiceLocator
import com.netease.android.cloudgame.api.account.adapter.UserDetailAdapter
import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.DetailedUserInfo
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger
import searchres.R
import commonres.R as CommonR
import app.binding4.RefreshEmptyBinding

class SearchTabUserPresenter(lifecycleOwner: LifecycleOwner,
                             val binding: RefreshEmptyBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root) {

    private val logTag = "SearchTabUserPresenter"

    /**
     * Users handed in by restore(); they are shown on the next attach without a request and
     * cleared on detach.
     */
    private val results = ArrayList<DetailedUserInfo>()

    private val pageSize = 10
    /**
     * Zero-based index of the next page to request. At 0 a success replaces the list, and above 0
     * it appends.
     */
    private var pageIndex = 0
    /**
     * Set while a request is in flight so that load calls don't overlap. Every outcome of a
     * request clears it again, including an empty keyword.
     */
    private var loading = false

    private val itemDecoration = GridSpacingItemDecoration().setSpacingInsets(
        0.dpToPx(),
        8.dpToPx(),
        0,
        16.dpToPx()
    )

    private var loadStatePresenter: RecyclerRefreshLoadStatePresenter<DetailedUserInfo>? = null

    private var keyword: String? = null

    override fun onAttach() {
        super.onAttach()
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.itemAnimator = null
        // Removing the decoration first keeps it from being added twice when the presenter is
        // attached to the same view again.
        binding.recyclerView.removeItemDecoration(itemDecoration)
        binding.recyclerView.addItemDecoration(itemDecoration)

        binding.refreshLayout.setLoadView(RefreshLoadingView(context))
        binding.refreshLayout.setLoadEnabled(false)
        binding.refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun canRefresh(): Boolean {
                return false
            }

            // Answering this starts the next page load as a side effect. While a request is
            // already pending, loadNextPage ignores the call.
            override fun canLoadMore(): Boolean {
                loadNextPage()
                return true
            }
        })

        binding.recyclerView.adapter = UserDetailAdapter(context)

        // The cast holds because the adapter was assigned on the line above.
        loadStatePresenter = (object : RecyclerRefreshLoadStatePresenter<DetailedUserInfo>(binding.recyclerView.adapter as UserDetailAdapter) {
            override fun loadMore() {
                super.loadMore()
                // With no keyword there is nothing to search, so the flag set by the caller is
                // cleared here. Otherwise it would stay set and block later loads.
                if (keyword.isNullOrEmpty()) {
                    loading = false
                    return
                }
                search(keyword!!)
            }

            override fun refresh() {
                super.refresh()
                if (keyword.isNullOrEmpty()) {
                    loading = false
                    return
                }
                search(keyword!!)
            }

            override fun isItemSame(item1: DetailedUserInfo?, item2: DetailedUserInfo?): Boolean {
                return item1?.nickName.equalsNonEmpty(item2?.nickName)
                        && item1?.avatar.equalsNonEmpty(item2?.avatar)
                        && item1?.avatarFrame.equalsNonEmpty(item2?.avatarFrame)
                        && item1?.relation == item2?.relation
            }

            override fun isContentSame(item1: DetailedUserInfo?, item2: DetailedUserInfo?): Boolean {
                return item1?.userId.equalsNonEmpty(item2?.userId)
            }
        })
        loadStatePresenter?.attach(lifecycleOwner)
        loadStatePresenter?.stateListener?.putView(
            RefreshLoadStateListener.State.EMPTY_CONTENT,
            binding.contentBinding.statePanel.root
        )
        loadStatePresenter?.stateListener?.putView(
            RefreshLoadStateListener.State.HAS_NO_MORE,
            LayoutInflater.from(context).inflate(CommonR.layout.res_footer, null).apply {
                this.setPadding(this.paddingLeft, 8.dpToPx(), this.paddingRight, 32.dpToPx())
            }
        )
        loadStatePresenter?.stateListener?.putView(
            RefreshLoadStateListener.State.HAS_ERROR,
            binding.contentBinding.pairPanel.root.apply {
                findViewById<View>(R.id.retry_btn).setDebouncedClickListener {
                    loadFirstPage()
                }
            })
        loadStatePresenter?.setRefreshLayout(binding.refreshLayout)

        // Restored users count as page 0, so the first load-more after attach requests page 1.
        if (results.isNotEmpty()) {
            loadStatePresenter?.setData(results)
            binding.refreshLayout.setLoadEnabled(true)
            pageIndex++
        }

        // The bus registration delivers Contact_Update events to onContactUpdate. onDetach removes
        // it again.
        EventBuses.contactBus.register(this)
    }

    fun restore(keyword: String?, list: List<DetailedUserInfo>) {
        this.keyword = keyword
        results.clear()
        results.addAll(list)
    }

    override fun onDetach() {
        super.onDetach()
        // Resetting everything here means a later attach without restore() shows an empty list and
        // keeps load-more off.
        results.clear()
        pageIndex = 0
        loading = false

        keyword = null

        loadStatePresenter?.detach()
        loadStatePresenter = null

        EventBuses.contactBus.unregister(this)
    }

    private fun loadFirstPage() {
        Logger.i(logTag, "load first page, keyword: $keyword")
        if (loading) {
            return
        }
        loading = true
        pageIndex = 0
        loadStatePresenter?.refresh()
    }

    private fun loadNextPage() {
        Logger.i(logTag, "load next page, curPage: $pageIndex, keyword: $keyword")
        if (loading) {
            return
        }
        loading = true
        loadStatePresenter?.loadMore()
    }

    private fun search(keyword: String) {
        // Storing the keyword first lets the callback ignore a response once a different keyword
        // has been searched.
        this.keyword = keyword
        ServiceLocator.get("search", ISearchService::class.java)
            .search(keyword, ISearchService.SearchType.USER, pageIndex, pageSize, {
                Logger.i(logTag, "search success, keyword: $keyword")
                loading = false
                if (this.keyword != keyword) {
                    return@search
                }
                loading = false
                // For example, the first success at pageIndex 0 replaces the list and sets
                // pageIndex to 1. The next load-more sends pageIndex 1 with pageSize 10 and
                // appends the result.
                if (pageIndex == 0) {
                    loadStatePresenter?.refreshData(it.userResult?.users)
                } else {
                    loadStatePresenter?.appendPage(it.userResult?.users)
                }
                pageIndex++
            }, { _, _->
                loading = false
                // pageIndex stays as it was on failure, so the next attempt requests the same
                // page.
                if (pageIndex == 0) {
                    loadStatePresenter?.resetRefreshState()
                } else {
                    loadStatePresenter?.onLoadFailed()
                }
            })
    }

    @Subscribe("Contact_Update")
    fun onContactUpdate(subscribeToken: AccountToken) {
        // A local copy keeps the callback below working on the presenter as it was when the event
        // arrived, even if detach later sets the field to null.
        val loadStatePresenter = loadStatePresenter
        if (loadStatePresenter != null) {
            val curList = loadStatePresenter.items
            // Only the first row whose userId matches the account is found. If none matches, no
            // request is made.
            var index = -1;
            for (i in curList.iterator().withIndex()) {
                if (i.value.userId.equalsNonEmpty(subscribeToken.accountId)) {
                    index = i.index
                    break
                }
            }
            if (index >= 0) {
                // Fresh details are fetched only when the user is currently listed. The failure
                // callback is null, so a failed fetch leaves the row unchanged.
                ServiceLocator.get("account", ContactApi::class.java)
                    .getDetailedUserInfo(subscribeToken.accountId, SimpleHttp.ResponseCallback {
                        // The row index is looked up again when the response arrives, since the
                        // list may have changed meanwhile.
                        val curIndex = loadStatePresenter.items.indexOfFirst { u ->
                            u.userId.equalsNonEmpty(subscribeToken.accountId)
                        }
                        if (curIndex >= 0) {
                            replaceUser(loadStatePresenter, curIndex, it)
                        }
                    }, null
                )
            }
        }
    }

    /**
     * Builds a copy of the current items, puts the new user at position i, and hands the whole
     * list to setData rather than editing the presenter's list in place.
     */
    private fun replaceUser(
        loadStatePresenter: RecyclerRefreshLoadStatePresenter<DetailedUserInfo>,
        i: Int,
        user: DetailedUserInfo
    ) {
        val curList = loadStatePresenter.items.toMutableList()
        curList[i] = user
        loadStatePresenter.setData(curList)
    }
}

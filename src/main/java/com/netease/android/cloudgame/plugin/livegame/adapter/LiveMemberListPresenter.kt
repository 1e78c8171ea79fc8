/*
 * Loads a live room's member list from the livegame service into a viewer adapter, one page at a
 * time, with an optional search keyword. refresh starts again from page 0 and replaces the list,
 * and loadMore appends the next page. The shared isLoading flag lets only one request run at a
 * time, and a second call made during a request is simply dropped.
 */
package com.netease.android.cloudgame.plugin.livegame.adapter

import app.network.log.LiveGameRoomApi
import com.netease.android.cloudgame.plugin.export.data.GetRoomMembersResp
import com.netease.android.cloudgame.plugin.livegame.widget.LiveViewerRecyclerAdapter
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import app.res2.ServiceLocator
import app.toast.ToastUtils

internal class LiveMemberListPresenter(adapter: LiveViewerRecyclerAdapter) :
    RefreshLoadListDataPresenter<GetRoomMembersResp.Member>(adapter) {

    /**
     * Index of the next page to request. refresh resets it to 0, and it advances only after a
     * successful response, so a failed load retries the same page.
     */
    private var page = 0
    private var keyword: String? = null
    private var isLoading = false

    /**
     * Keeps the filter for every later request, including loadMore, and reloads from the first
     * page.
     */
    fun setKeyword(keyword: String) {
        this.keyword = keyword
        refresh()
    }

    /**
     * Item identity uses the same full equality as content, so a member with any changed field
     * counts as a different item.
     */
    override fun isItemSame(oldItem: GetRoomMembersResp.Member, newItem: GetRoomMembersResp.Member): Boolean {
        return isContentSame(oldItem, newItem)
    }

    override fun isContentSame(oldItem: GetRoomMembersResp.Member, newItem: GetRoomMembersResp.Member): Boolean {
        return oldItem == newItem
    }

    override fun refresh() {
        super.refresh()
        // When a request is already running, this returns after the base refresh, leaving page and
        // the current request untouched.
        if (isLoading) return
        page = 0
        doLoadMembers(true)
    }

    override fun loadMore() {
        super.loadMore()
        doLoadMembers(false)
    }

    private fun doLoadMembers(isRefresh: Boolean) {
        if (isLoading) return
        isLoading = true
        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
            .getRoomMembers(page, keyword, { resp ->
                if (isRefresh) {
                    refreshData(resp.members)
                } else {
                    appendPage(resp.members)
                }
                page++
                isLoading = false
            }, { code, error ->
                ToastUtils.showIconToast(error)
                // On failure, a refresh passes null to refreshData and a load-more appends an
                // empty page, so the base presenter is called back on both paths.
                if (isRefresh) {
                    refreshData(null)
                } else {
                    appendPage(emptyList())
                }
                isLoading = false
            })
    }
}

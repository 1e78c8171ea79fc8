/*
 * Pages a contact list into a multi-type adapter through the FollowApi service, with refresh
 * starting at page 0 and loadMore asking for later pages. One loading flag guards both paths, so
 * while a request is in flight a second call runs only the superclass step and returns. Each
 * callback clears the flag and hands the rows to the base presenter.
 */
package com.netease.android.cloudgame.plugin.account.presenter

import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import adapter.MultiTypeAdapter
import item.ItemData
import app.res2.ServiceLocator
import app.social.FollowApi
import app.toast.ToastUtils

class SelectFansPresenter(adapter: MultiTypeAdapter) :
    RefreshLoadListDataPresenter<ItemData>(adapter) {

    private var loading = false
    private var page = 0

    override fun loadMore() {
        super.loadMore()
        if (loading) {
            return
        }
        loading = true
        // Asks for page + 1, and page only advances on success, so a failed load retries the same
        // page; after a refresh (page 0), this asks for page 1 and success sets page to 1.
        ServiceLocator.getService("account", FollowApi::class.java)
            .getContacts(page + 1, { onLoadMoreSuccess(it) }, { code, msg -> onLoadMoreError(code, msg) })
    }

    override fun refresh() {
        super.refresh()
        if (loading) {
            return
        }
        loading = true
        page = 0
        ServiceLocator.getService("account", FollowApi::class.java)
            .getContacts(page, { onRefreshSuccess(it) }, { code, msg -> onRefreshError(code, msg) })
    }

    private fun onLoadMoreSuccess(contacts: List<Contact>) {
        val result = contacts.map {
            // Every contact becomes an item of type 0.
            ItemData(0, it)
        }

        appendPage(result)
        loading = false
        page ++
    }
    private fun onLoadMoreError(code: Int, msg: String?) {
        ToastUtils.showIconToast(msg)
        appendPage(listOf())
        loading = false
    }


    private fun onRefreshSuccess(contacts: List<Contact>) {
        val result = contacts.map {
            ItemData(0, it)
        }

        refreshData(result)
        loading = false
    }

    private fun onRefreshError(code: Int, msg: String?) {
        ToastUtils.showIconToast(msg)
        refreshData(null)
        loading = false
    }

    /**
     * Identity and content checks both come down to equal type and userId.
     */
    override fun isItemSame(a: ItemData?, b: ItemData?): Boolean {
        return isContentSame(a, b)
    }

    override fun isContentSame(a: ItemData?, b: ItemData?): Boolean {
        if (a?.type != b?.type) {
            return false
        }

        val a1 = a!!.data as Contact
        val b1 = b!!.data as Contact
        return a1.userId == b1.userId
    }
}

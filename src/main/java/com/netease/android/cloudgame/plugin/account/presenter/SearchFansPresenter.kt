/*
 * Loads contact search results for a keyword page by page into a multi-type adapter. setKeyword
 * stores the text and starts a refresh. refresh loads page 0 and loadMore loads the next page, and
 * both share one isLoading flag. Each callback compares the keyword captured when the request was
 * sent with the current one. If the keyword has changed, the result is thrown away and the new
 * keyword is searched.
 */
package com.netease.android.cloudgame.plugin.account.presenter

import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import adapter.MultiTypeAdapter
import item.ItemData
import app.res2.ServiceLocator
import app.social.FollowApi
import app.toast.ToastUtils

class SearchFansPresenter(
    adapter: MultiTypeAdapter
) : RefreshLoadListDataPresenter<ItemData>(adapter) {
    private var isLoading = false
    private var keyword: String? = null

    /**
     * The last page loaded successfully. refresh resets it to 0 and only a successful load-more
     * advances it. For example, after a refresh, loadMore asks for page 1; on success this becomes
     * 1 and the next request asks for page 2.
     */
    private var pageIndex: Int = 0

    fun setKeyword(key: String?) {
        this.keyword = key
        refresh()
    }

    override fun loadMore() {
        super.loadMore()
        // Dropped while any search runs; searchedAgain later picks up the current keyword.
        if (isLoading) {
            return
        }
        isLoading = true
        val searched = keyword
        ServiceLocator.getService("account", FollowApi::class.java).searchContacts(keyword.orEmpty(), pageIndex + 1, { loadedFans ->
            if (searchedAgain(searched, true)) {
                return@searchContacts
            }
            val contacts = mutableListOf<ItemData>()
            loadedFans.forEach {
                contacts.add(ItemData(0, it))
            }
            appendPage(contacts)
            isLoading = false
            pageIndex++
        }, { code, msg ->
            if (searchedAgain(searched, true)) {
                return@searchContacts
            }
            ToastUtils.showIconToast(msg)
            // An empty page ends the load-more state after an error toast.
            appendPage(emptyList())
            isLoading = false
        })
    }

    override fun refresh() {
        super.refresh()
        if (isLoading) {
            return
        }
        isLoading = true
        pageIndex = 0
        val searched = keyword
        ServiceLocator.getService("account", FollowApi::class.java).searchContacts(keyword.orEmpty(), pageIndex, { loadedFans ->
            if (searchedAgain(searched, false)) {
                return@searchContacts
            }
            val contacts = mutableListOf<ItemData>()
            loadedFans.forEach {
                contacts.add(ItemData(0, it))
            }
            refreshData(contacts)
            isLoading = false
        }, { code, msg ->
            if (searchedAgain(searched, false)) {
                return@searchContacts
            }
            ToastUtils.showIconToast(msg)
            refreshData(null)
            isLoading = false
        })
    }

    /**
     * The keyword changed while a search ran (a refresh asked for meanwhile was dropped): a load-more first ends its
     * page, then the text now in the box is searched instead.
     */
    private fun searchedAgain(searched: String?, endPage: Boolean): Boolean {
        if (searched == keyword) {
            return false
        }
        if (endPage) {
            appendPage(emptyList())
        }
        // Cleared before calling refresh so that refresh's own guard does not drop the new search.
        isLoading = false
        refresh()
        return true
    }

    override fun isItemSame(a: ItemData?, b: ItemData?): Boolean {
        return isContentSame(a, b)
    }

    override fun isContentSame(a: ItemData?, b: ItemData?): Boolean {
        // Casts data to Contact. Since isItemSame delegates here, two entries count as both the
        // same item and the same content when their types and user ids match.
        return a?.type == b?.type && (a?.data as Contact).userId == (b?.data as Contact).userId
    }

}

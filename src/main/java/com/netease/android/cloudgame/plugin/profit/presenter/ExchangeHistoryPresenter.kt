/*
 * Both refresh and loadMore go through load, which sends one GET for a page index. On success it
 * clears the shared loading flag, records the page and sets hasMore, then hands the records on. On
 * error it clears the flag, toasts the message and runs the caller's error path.
 */
package com.netease.android.cloudgame.plugin.profit.presenter

import adapter.ExchangeHistoryAdapter
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.profit.data.TransferRecord
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import app.toast.ToastUtils

/**
 * Pages of the user's past exchanges: refresh loads the first page into the list, loadMore appends
 * the next one while the last page was full. The loader layout shows loading, empty, error or the
 * list for the first page.
 */
class ExchangeHistoryPresenter(adapter: ExchangeHistoryAdapter, private val loaderLayout: LoaderLayout) :
    RefreshLoadListDataPresenter<TransferRecord>(adapter) {
    private val pageSize = 20
    private var page = 0
    private var hasMore = false
    private var loading = false

    override fun refresh() {
        super.refresh()
        // This is checked after super.refresh(), so a refresh during a request still reaches the
        // base class but sends nothing.
        if (loading) return
        loading = true
        // The loading state is shown only over an empty list; a refresh of a shown list keeps it
        // on screen until the new page replaces it.
        if (getAdapter().itemsCount == 0) loaderLayout.showLoading()
        load(0, { records ->
            refreshData(records)
            if (records.isEmpty()) loaderLayout.showEmpty() else loaderLayout.showContent()
        }, {
            loaderLayout.showError()
        })
    }

    override fun loadMore() {
        super.loadMore()
        if (loading || !hasMore) return
        loading = true
        load(page + 1, { appendPage(it) }, { listener?.finishLoadMore(false) })
    }

    private fun load(pageIndex: Int, onPage: (List<TransferRecord>) -> Unit, onError: () -> Unit) {
        object : SimpleHttp.Request<TransferRecord.Page>(
            ApiUrls.buildUrl("/api/v2/superstar/transfer_history?page=%d&size=%d", pageIndex, pageSize)
        ) {}.setSuccessCallback {
            loading = false
            page = pageIndex
            // A full page means more may follow: with pageSize 20, a page of 20 records sets
            // hasMore and a page of 13 clears it. A final page of exactly 20 costs one more
            // request that returns none.
            hasMore = it.records.size >= pageSize
            onPage(it.records)
        }.setErrorCallback { _, msg ->
            loading = false
            ToastUtils.showIconToast(msg)
            onError()
        }.send()
    }

    /**
     * Rows are matched by id, and a matched row counts as changed only when its status differs.
     */
    override fun isItemSame(oldItem: TransferRecord, newItem: TransferRecord): Boolean = oldItem.id == newItem.id

    override fun isContentSame(oldItem: TransferRecord, newItem: TransferRecord): Boolean =
        isItemSame(oldItem, newItem) && oldItem.status == newItem.status
}

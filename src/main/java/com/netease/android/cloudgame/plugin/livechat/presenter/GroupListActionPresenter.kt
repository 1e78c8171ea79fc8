/*
 * Pages the user's group list into a refresh and load-more list. loadMore asks the group service
 * registered under "livechat" for the current page of 20 groups. onDataLoaded or onLoadFailed then
 * clears the loading flag and appends the result. A failure or an empty page appends an empty
 * list, and only a non-empty page advances the page counter.
 */
package com.netease.android.cloudgame.plugin.livechat.presenter

import app.res2.ServiceLocator
import app.toast.ToastUtils
import com.netease.android.cloudgame.plugin.livechat.adapter.GroupListActionAdapter
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfoList
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.equalsNonEmpty
import livechat.LiveChatGroupService

class GroupListActionPresenter(adapter: GroupListActionAdapter, private val resultCallback: ((showDefaultText: Boolean) -> Unit)?) :
    RefreshLoadListDataPresenter<GroupInfo>(adapter) {

    private var page = 0

    /**
     * Blocks overlapping requests; it is set before the service call and cleared in both
     * callbacks.
     */
    private var loading: Boolean = false
    private var pageSize = 20

    private fun onDataLoaded(data: GroupInfoList) {
        loading = false
        if (page == 0) {
            // Only the first page decides the caller's default text, passing true when that page
            // is empty.
            resultCallback?.invoke((data.data.isNullOrEmpty()))
        }
        if (data.data.isNullOrEmpty()) {
            // page is not advanced, so the next loadMore asks for the same page again.
            appendPage(emptyList())
        } else {
            appendPage(data.data!!)
            page++
        }
    }

    private fun onLoadFailed(code: Int, msg: String?) {
        loading = false
        if (!msg.isNullOrEmpty()) {
            // The toast shows the message with its code, such as "timeout [500]"; nothing is shown
            // without a message.
            ToastUtils.showToastText("$msg [$code]")
        }
        appendPage(emptyList())
    }

    override fun loadMore() {
        // The base loadMore runs on every call, even while a request is still in flight.
        super.loadMore()
        if (loading) {
            return
        }
        loading = true
        val service = ServiceLocator.get("livechat", LiveChatGroupService::class.java)
        service.getUserGroupList(page, pageSize, ::onDataLoaded, ::onLoadFailed)
    }


    /**
     * Two items count as the same exactly when their contents match, and both checks go by group
     * id.
     */
    override fun isItemSame(o: GroupInfo, n: GroupInfo): Boolean = isContentSame(o, n)

    override fun isContentSame(o: GroupInfo, n: GroupInfo): Boolean = o.id.equalsNonEmpty(n.id)

}

/*
 * Pages through the user's friends for an invite list, ten per query, sending a page number and
 * cursor taken from the last friend of the previous response. loadMore asks LiveInviteService for
 * the next page, and onListLoaded or onLoadError then clears isLoading and appends a page. Friends
 * already in the list are filtered out. When a non-empty page adds nothing new, the presenter
 * queries again, up to a limit, before appending an empty page. firstPageListener is told once, on
 * the first successful response, whether that response was empty.
 */
package com.netease.android.cloudgame.plugin.livegame.presenter

import com.netease.android.cloudgame.plugin.export.data.InviteInfo
import com.netease.android.cloudgame.plugin.livegame.LiveInviteService
import com.netease.android.cloudgame.plugin.livegame.adapter.InviteFriendAdapter
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.equalsNonEmpty
import logging.Logger
import app.res2.ServiceLocator
import app.toast.ToastUtils

class InviteFriendListPresenter(
    adapter: InviteFriendAdapter,
    private val firstPageListener: ((Boolean) -> Unit)?,
) : RefreshLoadListDataPresenter<InviteInfo>(adapter) {

    /**
     * page and lastCursor are replaced from the last item of each non-empty response and sent with
     * the next query.
     */
    private var page = 1
    private var lastCursor: String? = null
    private var isLoading = false
    private var noMoreData = false
    private var loadCount = 0
    /**
     * Counts consecutive responses that held only duplicates; it is reset to 0 when a page is
     * appended after a load or when a load fails.
     */
    private var autoLoadMoreCount = 0

    override fun loadMore() {
        super.loadMore()
        Logger.i("InviteFriendListPresenter", "noMoreData $noMoreData autoLoadMore $autoLoadMoreCount")
        // Calls that arrive while a query is pending return here.
        if (isLoading) return
        // Example: after the fourth duplicate-only page in a row, autoLoadMoreCount is 4, so an
        // empty page is appended instead of querying again.
        if (noMoreData || autoLoadMoreCount > 3) {
            appendPage(emptyList())
            return
        }
        isLoading = true
        ServiceLocator.get("livegame", LiveInviteService::class.java).queryUserFriends(page, lastCursor, 10, {
            onListLoaded(it)
        }, { resultCode, message ->
            onLoadError(resultCode, message)
        })
    }

    private fun onListLoaded(list: List<InviteInfo>?) {
        isLoading = false
        if (loadCount == 0) {
            firstPageListener?.invoke(list == null || list.isEmpty())
        }
        loadCount++
        if (list.isNullOrEmpty()) {
            noMoreData = true
            appendPage(emptyList())
        } else {
            noMoreData = false
            list.last().followedUser.let { user ->
                lastCursor = user.id
                page = user.queryFlag
            }
        }
        val origin = items
        // drop friends that are already in the list
        val data = list.orEmpty().filter { info ->
            origin.none { it.followedUser.userId == info.followedUser.userId }
        }

        // Example: a page of 10 friends who are all already in items leaves data empty, so
        // autoLoadMoreCount rises and the next page is requested at once; isLoading was already
        // cleared above, so that call is not swallowed.
        if(list.orEmpty().isNotEmpty() && data.isEmpty()){
            autoLoadMoreCount++
            loadMore()
        }else{
            autoLoadMoreCount =0
            appendPage(data)
        }
    }

    private fun onLoadError(resultCode: Int, message: String?) {
        autoLoadMoreCount =0
        isLoading = false
        if (!message.isNullOrEmpty()) {
            ToastUtils.showToastText("$message [$resultCode]")
        }
        appendPage(emptyList())
    }


    override fun isItemSame(item1: InviteInfo?, item2: InviteInfo?): Boolean {
        return isContentSame(item1, item2)
    }


    override fun isContentSame(item1: InviteInfo?, item2: InviteInfo?): Boolean {
        // Items count as the same when followedUser.id matches through equalsNonEmpty; isItemSame
        // uses the same rule.
        val uid1 = item1?.followedUser?.id
        val uid2 = item2?.followedUser?.id
        return equalsNonEmpty(uid1, uid2)
    }
}

/*
 * Loads the groups the current user manages from the live chat group service and passes them to a
 * refresh/load list presenter. A refresh resets the page counter and requests the groups. On a
 * successful refresh, a placeholder entry is put at the head of the list before refreshData; any
 * other load appends the result as a page. A shared loading flag drops new requests while one is
 * in flight, and both the success and the failure callbacks clear it.
 */
package com.netease.android.cloudgame.plugin.livechat.presenter

import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.plugin.livechat.adapter.SelectGroupAdapter
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.toListOrCopy
import livechat.LiveChatGroupService
import app.res2.ServiceLocator
import app.toast.ToastUtils

class SelectGroupPresenter(adapter: SelectGroupAdapter) :
    RefreshLoadListDataPresenter<GroupRecommendInfo>(adapter) {
    /**
     * Counts successful loads: refresh resets it to 0, each success adds 1, and a failure leaves
     * it unchanged.
     */
    private var page = 0
    private var loading = false
    private fun loadGroups(refreshConfig: Boolean) {
        if (loading) {
            return
        }
        loading = true
        var service = ServiceLocator.getService("livechat", LiveChatGroupService::class.java)
        // The first lambda handles success and the second handles failure; both must clear
        // loading, or every later refresh would return early.
        service.getUserManagerGroups({ list ->
            if (refreshConfig) {
                // A mutable copy is needed because the placeholder is inserted at index 0, so 3
                // groups from the service become 4 rows with the placeholder first.
                var mutableList = list.toListOrCopy()
                // Placeholder entry shown at the head of the first page
                var temp = GroupRecommendInfo()
                temp.tname = getResString(LiveChatStrings.select_group_first_item)
                mutableList.add(0, temp)
                refreshData(mutableList)
            } else {
                appendPage(list)
            }
            page += 1
            loading = false
        }, { errorCode, errorMessage ->
            ToastUtils.showIconToast(errorMessage)
            // On failure the error text has already been shown as a toast, and the list still gets
            // an empty result: null on a refresh, an empty page otherwise.
            if (refreshConfig) {
                refreshData(null)
            } else {
                appendPage(emptyList())
            }
            loading = false
        })
    }

    override fun refresh() {
        // super.refresh() runs even while a load is in flight; only the new request is skipped.
        super.refresh()
        if (loading) {
            return
        }
        page = 0
        loadGroups(true)
    }

    /**
     * Identity and content both use ==, that is GroupRecommendInfo.equals, so the two checks
     * always give the same answer.
     */
    override fun isItemSame(x0: GroupRecommendInfo, x1: GroupRecommendInfo): Boolean {
        return isContentSame(x0, x1)
    }

    override fun isContentSame(x0: GroupRecommendInfo, x1: GroupRecommendInfo): Boolean {
        return x0 == x1
    }
}

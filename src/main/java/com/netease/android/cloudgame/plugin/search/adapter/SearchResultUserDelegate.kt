/*
 * Renders the user section of the search results as a vertical list of up to three users, with a
 * "more" button that posts a user-type SearchParam. It also refreshes a listed user when a
 * "Contact_Update" event arrives. createViewHolder keeps the holder and adds a listener that
 * registers this delegate on the contact bus while the nested list is attached, and unregisters it
 * on detach. The handler finds the user by account id, fetches detailed info through ContactApi,
 * and writes that info back at the same position through updateUserInfo.
 */
package com.netease.android.cloudgame.plugin.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.android.cloudgame.api.account.adapter.UserDetailAdapter
import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import com.netease.android.cloudgame.api.search.model.SearchResultResponse
import com.netease.android.cloudgame.commonui.adapter.TypeDelegate
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.export.data.DetailedUserInfo
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.contract.ContactApi
import app.login2.AccountToken
import app.res2.ServiceLocator
import search.R
import search.SearchParam

class SearchResultUserDelegate : TypeDelegate<SearchResultMultiAdapter.SearchResultViewHolder, SearchResultResponse.SearchResult>() {

    /**
     * Only the last created holder is referenced, so contact updates reach that holder's list and
     * no other.
     */
    private var holder: SearchResultMultiAdapter.SearchResultViewHolder? = null
    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // attach后开始监听联系人事件
            EventBuses.contactBus.register(this@SearchResultUserDelegate)
        }

        override fun onViewDetachedFromWindow(v: View) {
            // detach后取消监听联系人事件
            EventBuses.contactBus.unregister(this@SearchResultUserDelegate)
        }
    }

    override fun getViewType(): Int = SearchResultMultiAdapter.ViewType.USER.ordinal

    override fun bindViewHolder(
        holder: SearchResultMultiAdapter.SearchResultViewHolder,
        item: SearchResultResponse.SearchResult,
        payloads: List<Any>,
    ) {
        holder.titleView.text = getString(R.string.search_result_user)

        holder.recyclerView.layoutManager = LinearLayoutManager(context)
        if (holder.recyclerView.itemDecorationCount > 0) {
            // Removing the old decoration keeps the spacing from accumulating when a recycled
            // holder is bound again.
            holder.recyclerView.removeItemDecorationAt(0)
        }
        holder.recyclerView.itemAnimator = null
        holder.recyclerView.addItemDecoration(GridSpacingItemDecoration().setSpacingInsets(0, 8.dp(), 0, 0))
        // A new UserDetailAdapter is built on each bind. The event handler works on whichever
        // adapter is on the recycler when the event arrives.
        holder.recyclerView.adapter = UserDetailAdapter(context).apply {
            setItems((item as SearchResultResponse.UserResult).users.take(3))
            notifyDataSetChanged()
        }

        holder.moreButton.setDebouncedClickListener {
            EventBuses.globalBus.post(SearchParam(ISearchService.SearchType.USER))
        }
    }

    override fun createViewHolder(parent: ViewGroup): SearchResultMultiAdapter.SearchResultViewHolder {
        return SearchResultMultiAdapter.SearchResultViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.search_result_item,
                parent,
                false
            )
        ).apply {
            this@SearchResultUserDelegate.holder = this
            this.recyclerView.addOnAttachStateChangeListener(attachListener)
        }
    }

    /**
     * Called with an AccountToken whose accountId names the contact that changed.
     */
    @Subscribe("Contact_Update")
    fun on(event: AccountToken) {
        // Does nothing before a holder exists, or when the list's adapter is not a
        // UserDetailAdapter.
        val _holder = holder ?: return
        val adapter = _holder.recyclerView.adapter as? UserDetailAdapter ?: return
        // For example, user ids [u1, u2, u3] and an event accountId of u2 give position 1. No
        // match gives -1, and the fetch is skipped.
        val position = adapter
            .dataList
            .indexOfFirst { it.userId.equalsNonEmpty(event.accountId) }
        if (position >= 0) {
            // 拉取联系人的详细信息刷新列表
            ServiceLocator.get("account", ContactApi::class.java).getDetailedUserInfo(event.accountId, {
                updateUserInfo(adapter, position, it)
            }, null)
        }
    }

    /**
     * Writes the fetched info at the position found before the fetch. The list is copied with
     * toMutableList, the changed copy is passed to setItems, and only that row is notified.
     */
    private fun updateUserInfo(adapter: UserDetailAdapter, position: Int, info: DetailedUserInfo) {
        val items = adapter.dataList.toMutableList()
        items[position] = info
        adapter.setItems(items)
        adapter.notifyItemContentChanged(position, null)
    }
}

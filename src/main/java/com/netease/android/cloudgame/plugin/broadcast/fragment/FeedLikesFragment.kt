/*
 * Shows a paged list of the likes on one feed item, with loading, empty and error states. The
 * fragment reads the feed id from its arguments and builds the RecyclerView and loader layout in
 * onCreateView. In onViewCreated it creates the inner presenter, attaches it, and asks it for the
 * next page whenever scrolling stops at the bottom. The presenter requests pages of 20. Refresh
 * and reload replace the list, and loadMore appends to it. Three fields (pageIndex, loading,
 * hasMore) stop overlapping requests and track paging. Outside callers can insert or remove a like
 * directly, and loadIfVisible holds a reload until the fragment is visible.
 */
package com.netease.android.cloudgame.plugin.broadcast.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding2.LoaderRecyclerPageBinding
import app.login.LoginStore
import app.res.idsB.LayoutIds
import app.toast.ToastUtils
import com.netease.android.cloudgame.commonui.fragment.VisibleFragment
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastLikeList
import com.netease.android.cloudgame.plugin.broadcast.view.FeedLikeItemView
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.equalsNonEmpty

class FeedLikesFragment : VisibleFragment() {

    /**
     * Assigned in onCreateView, which runs before onViewCreated. It must already exist there,
     * because FeedLikePresenter passes it to its superclass constructor.
     */
    private lateinit var adapter: LikeAdapter

    private lateinit var presenter: FeedLikePresenter

    private lateinit var binding: LoaderRecyclerPageBinding

    /**
     * Stays null if no arguments or key were supplied, and is then passed unchanged into every
     * request URL.
     */
    private var feedId: String? = null

    /**
     * Set by loadIfVisible while the fragment is hidden, and consumed by the next visibility
     * notification.
     */
    private var pendingLoad = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            feedId = getString(feedIdKey)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = LoaderRecyclerPageBinding.inflate(inflater)
        // With item animations off, whole-list replacements from setData redraw without animating.
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter = LikeAdapter(requireContext())
        binding.recyclerView.adapter = adapter
        // Retry from the error view runs the full refresh, which shows the loading view again.
        binding.loaderLayout.setRetryListener {
            refreshFeed()
        }
        binding.loaderLayout.setLoadingView(LoaderLayout.LoadingView(requireContext()))
        binding.loaderLayout.setEmptyView(LoaderLayout.EmptyView(requireContext()).apply {
            setDescText("暂无点赞")
            setRetryVisibility(View.GONE)
        })
        binding.loaderLayout.setErrorView(LoaderLayout.ErrorView(requireContext()))
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = FeedLikePresenter()
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Fires only once scrolling has stopped and the list cannot move further down. The
                // presenter ignores the call while a request is running or no pages remain.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && !recyclerView.canScrollVertically(1)
                ) {
                    presenter.loadMore()
                }
            }
        })
        presenter.attach(this)
    }

    override fun notifyVisibilityListener(visible: Boolean) {
        super.notifyVisibilityListener(visible)
        // The flag is cleared first, so a fragment that is still hidden sets it again in
        // loadIfVisible and keeps waiting.
        if (pendingLoad) {
            pendingLoad = false
            loadIfVisible()
        }
    }

    // Reloads now when visible, otherwise defers until the next visibility change
    fun loadIfVisible() {
        if (isFragmentVisible()) {
            presenter.reloadFirstPage()
        } else {
            pendingLoad = true
        }
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    /**
     * The first time the fragment is visible, it loads with the loading view, unlike
     * reloadFirstPage, which leaves the current view on screen.
     */
    override fun onFirstVisible() {
        refreshFeed()
    }

    private fun refreshFeed() {
        presenter.refresh()
    }

    fun removeOwnLike() {
        presenter.removeOwnItem()
    }

    fun insertLike(item: BroadcastLikeList.LikeItem) {
        presenter.insertItem(item)
    }


    inner class FeedLikePresenter : RefreshLoadListDataPresenter<BroadcastLikeList.LikeItem>(adapter) {

        /**
         * Index of the last page loaded, counting the first page as 0. After a refresh it is 0, so
         * loadMore asks for page 1, moves it to 1, and next asks for page 2.
         */
        private var pageIndex = 0

        private var loading = false

        /**
         * Starts false, so loadMore does nothing until a refresh or reload has succeeded and
         * reported more items on the server.
         */
        private var hasMore = false

        override fun loadMore() {
            if (!hasMore) {
                return
            }
            if (loading) {
                return
            }
            loading = true
            // The format arguments are the page index, a page size of 20, and the feed id.
            val url = LoginStore.toApiPath("/api/v2/community/like_list/%d/%d?like_type=0&obj_id=%s")
            object : SimpleHttp.Request<BroadcastLikeList>(ApiUrls.buildUrl(url, pageIndex + 1, 20, feedId)) {}
                .setSuccessCallback { response ->
                    response.data?.run {
                        // Copies the current items and appends the new page, so setData receives
                        // the combined list rather than only the new page.
                        val items = ArrayList(items)
                        items.addAll(this)
                        setData(items)
                    }
                    // The page counter advances even when the response carries no data.
                    pageIndex++
                    loading = false
                    // Compares the server total with the items now shown. With a total of 45:
                    // after page 0 there are 20 (more remain), after page 1 there are 40 (more
                    // remain), after page 2 there are 45 (none remain).
                    hasMore = response.total > adapter.itemsCount
                }
                .setErrorCallback { _, message ->
                    loading = false
                    ToastUtils.showIconToast(message)
                }
                .send()
        }

        override fun refresh() {
            if (loading) {
                return
            }
            loading = true
            binding.loaderLayout.showLoading()
            val url = LoginStore.toApiPath("/api/v2/community/like_list/%d/%d?like_type=0&obj_id=%s")
            object : SimpleHttp.Request<BroadcastLikeList>(ApiUrls.buildUrl(url, 0, 20, feedId)) {}
                .setSuccessCallback { response ->
                    response.data?.run {
                        // Page 0 replaces the whole list instead of appending to it.
                        setData(toMutableList())
                    }
                    // Resets paging so that the next loadMore continues from page 1.
                    pageIndex = 0
                    loading = false
                    hasMore = response.total > adapter.itemsCount
                    // The empty view is chosen by the shown item count after replacement, not by
                    // response.total.
                    if (adapter.itemsCount == 0) {
                        binding.loaderLayout.showEmpty()
                    } else {
                        binding.loaderLayout.showContent()
                    }
                }
                .setErrorCallback { _, message ->
                    loading = false
                    binding.loaderLayout.showError()
                    ToastUtils.showIconToast(message)
                }
                .send()
        }

        /**
         * Makes the same page-0 request as refresh but skips showLoading, so the current content
         * stays visible until the response arrives.
         */
        fun reloadFirstPage() {
            if (loading) {
                return
            }
            loading = true
            val url = LoginStore.toApiPath("/api/v2/community/like_list/%d/%d?like_type=0&obj_id=%s")
            object : SimpleHttp.Request<BroadcastLikeList>(ApiUrls.buildUrl(url, 0, 20, feedId)) {}
                .setSuccessCallback { response ->
                    response.data?.run {
                        setData(toMutableList())
                    }
                    pageIndex = 0
                    loading = false
                    hasMore = response.total > adapter.itemsCount
                    if (adapter.itemsCount == 0) {
                        binding.loaderLayout.showEmpty()
                    } else {
                        binding.loaderLayout.showContent()
                    }
                }
                .setErrorCallback { _, message ->
                    loading = false
                    binding.loaderLayout.showError()
                    ToastUtils.showIconToast(message)
                }
                .send()
        }

        override fun isItemSame(
            old: BroadcastLikeList.LikeItem?,
            new: BroadcastLikeList.LikeItem?
        ): Boolean {
            // Items are matched by id through equalsNonEmpty. Because isContentSame always returns
            // false, every matched item is rebound.
            return old?.id.equalsNonEmpty(new?.id)
        }

        override fun isContentSame(
            old: BroadcastLikeList.LikeItem?,
            new: BroadcastLikeList.LikeItem?
        ): Boolean {
            return false
        }

        fun removeOwnItem() {
            // Only the first item whose userId matches the logged-in uid is removed.
            val position = items.indexOfFirst { item ->
                item.userId.equalsNonEmpty(LoginStore.getInstance().uid)
            }
            if (position != -1) {
                removeAt(position)
            }
            // The empty view is checked even when nothing was removed.
            if (adapter.itemsCount == 0) {
                binding.loaderLayout.showEmpty()
            }
        }

        fun insertItem(item: BroadcastLikeList.LikeItem) {
            addItems(arrayListOf(item))
            // The content view is shown again, for example after the list had been empty.
            if (adapter.itemsCount > 0) {
                binding.loaderLayout.showContent()
            }
        }
    }

    inner class LikeViewHolder(val itemView: FeedLikeItemView) : RecyclerView.ViewHolder(
        itemView
    )

    inner class LikeAdapter(context: Context) :
        HeaderFooterRecyclerAdapter<LikeViewHolder, BroadcastLikeList.LikeItem>(
            context
        ) {
        override fun getItemType(position: Int): Int {
            // All rows share one view type, so onCreateItemHolder ignores viewType.
            return LayoutIds.feed_like_item
        }

        override fun onBindItem(
            holder: LikeViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            // toDataPosition maps the adapter position to an index in the data list, as the
            // adapter can also hold header and footer rows.
            val item = getItems()[toDataPosition(position)]
            holder.itemView.bindData(item)
        }

        override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): LikeViewHolder {
            val feedItemView = FeedLikeItemView(parent.context)
            feedItemView.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return LikeViewHolder(feedItemView)
        }
    }

    companion object {

        /**
         * Shared by newInstance, which writes the feed id, and onCreate, which reads it.
         */
        val feedIdKey = "KEY_FEED_ID"

        fun newInstance(feedId: String): FeedLikesFragment {
            val args = Bundle().apply {
                putString(feedIdKey, feedId)
            }

            return FeedLikesFragment().apply {
                arguments = args
            }
        }
    }
}

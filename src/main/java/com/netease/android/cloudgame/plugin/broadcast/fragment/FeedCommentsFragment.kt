/*
 * Shows a paged list of comments for one feed id inside a LoaderLayout that switches between
 * loading, empty, error and loaded states. The inner presenter requests pages of 20 from the
 * comment list endpoint in three ways: refresh (first visibility and retry) shows the loading
 * view, refreshComments reloads silently, and loadMore runs when scrolling stops at the bottom.
 * One isLoading flag is shared by all three requests, so a new request is dropped while another is
 * in flight. currentIndex holds the last loaded page, and needLoadMore compares the server total
 * with the adapter count. The host drives updates through refreshIfVisible (deferred with
 * pendingLoad while hidden), addComment and removeComment, and builds the fragment with
 * newInstance.
 */
package com.netease.android.cloudgame.plugin.broadcast.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.login.LoginStore
import broadcast.CommentActionListener
import app.binding2.LoaderRecyclerBinding
import logging.Logger
import app.res.idsB.LayoutIds
import app.toast.ToastUtils
import com.netease.android.cloudgame.commonui.fragment.VisibleFragment
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastCommentList
import com.netease.android.cloudgame.plugin.broadcast.view.FeedCommentItemView
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.lengthOrZero

/**
 * Feed 评论列表 Fragment
 */
class FeedCommentsFragment : VisibleFragment() {

    /**
     * Read from the arguments in onCreate and formatted into every request URL.
     */
    private var feedId: String? = null
    private lateinit var binding: LoaderRecyclerBinding
    private lateinit var commentListener: CommentActionListener
    /**
     * Set when refreshIfVisible is called while the fragment is hidden; consumed on the next
     * visibility notification.
     */
    private var pendingLoad = false

    private lateinit var adapter: CommentAdapter

    /**
     * Created in onViewCreated, after onCreateView has built the adapter, because the presenter's
     * constructor receives that adapter.
     */
    private lateinit var presenter: FeedCommentPresenter

    /**
     * 评论数据加载presenter
     */
    inner class FeedCommentPresenter :
        RefreshLoadListDataPresenter<BroadcastCommentList.CommentItem>(adapter) {

        private val tag = "FeedCommentPresenter"

        override fun isItemSame(
            a: BroadcastCommentList.CommentItem?,
            b: BroadcastCommentList.CommentItem?
        ): Boolean {
            // Two items match only when a has a non-null id equal to b's id; two items with null
            // ids never match.
            return a?.id != null && a.id == b?.id
        }

        override fun isContentSame(
            a: BroadcastCommentList.CommentItem?,
            b: BroadcastCommentList.CommentItem?
        ): Boolean {
            return false
        }

        /**
         * Result of refreshComments. It replaces the list with the first page and resets paging to
         * page 0. Example: total 45 and 20 items returned gives needLoadMore = true. If data is
         * null the old rows stay, but the empty or loaded view is still chosen from the adapter
         * count.
         */
        private fun onRefreshSuccess(list: BroadcastCommentList) {
            Logger.info(tag, "refresh comment list, size ${list.data.lengthOrZero()}, total ${list.total}")
            list.data?.let { setData(arrayListOf(*it)) }
            currentIndex = 0
            isLoading = false

            val count = adapter.itemsCount
            needLoadMore = list.total > count

            if (count == 0) {
                binding.loaderLayout.showEmpty()
            } else {
                binding.loaderLayout.showLoaded()
                binding.recyclerView.scrollToPosition(0)
            }
        }

        /**
         * A failed silent refresh still swaps the list for the error view and shows the server
         * message.
         */
        private fun onRefreshError(code: Int, msg: String) {
            isLoading = false
            binding.loaderLayout.showError()
            ToastUtils.showIconToast(msg)
        }

        /**
         * Appends the page to a copy of the current items. currentIndex advances even when data is
         * null. Example with total 45: after page 1 the adapter holds 40, so more is needed; after
         * page 2 it holds 45, so loading stops.
         */
        private fun onLoadMoreSuccess(list: BroadcastCommentList) {
            Logger.info(tag, "load more comment list, size ${list.data.lengthOrZero()}, total ${list.total}")
            list.data?.let {
                val merged = ArrayList(items)
                merged.addAll(it)
                setData(merged)
            }
            currentIndex += 1
            isLoading = false
            needLoadMore = list.total > adapter.itemsCount
        }

        /**
         * The list and currentIndex are left unchanged, so the next bottom scroll asks for the
         * same page again.
         */
        private fun onLoadMoreError(code: Int, msg: String) {
            isLoading = false
            ToastUtils.showIconToast(msg)
        }

        /**
         * Result of refresh; leaves the same state as a silent refresh.
         */
        private fun onInitialLoadSuccess(list: BroadcastCommentList) {
            Logger.info(tag, "refresh comment list, size ${list.data.lengthOrZero()}, total ${list.total}")
            list.data?.let { setData(arrayListOf(*it)) }
            currentIndex = 0
            isLoading = false

            val count = adapter.itemsCount
            needLoadMore = list.total > count

            if (count == 0) {
                binding.loaderLayout.showEmpty()
            } else {
                binding.loaderLayout.showLoaded()
                binding.recyclerView.scrollToPosition(0)
            }
        }

        private fun onInitialLoadError(code: Int, msg: String) {
            isLoading = false
            binding.loaderLayout.showError()
            ToastUtils.showIconToast(msg)
        }

        /**
         * Requests page currentIndex + 1 with 20 items; the first page, requested by the refresh
         * calls, is page 0. Does nothing when no more comments are expected or a request is
         * running.
         */
        override fun loadMore() {
            Logger.debug(tag, "load more, needLoadMore = $needLoadMore, isLoading = $isLoading")
            if (!needLoadMore) return
            if (isLoading) return
            isLoading = true
            val url = ApiUrls.buildUrl(
                LoginStore.toApiPath("/api/v2/community/comment_list/%d/%d?comment_type=0&obj_id=%s"),
                currentIndex + 1,
                20,
                feedId
            )

            object : SimpleHttp.Request<BroadcastCommentList>(url) {}
                .setSuccessCallback { list ->
                    onLoadMoreSuccess(list)
                }
                .setErrorCallback { code, msg ->
                    onLoadMoreError(code, msg)
                }
                .send()
        }

        /**
         * Shows the loading view and then requests page 0. Returns at once if any request is in
         * flight, including a load-more.
         */
        override fun refresh() {
            if (isLoading) return
            isLoading = true
            binding.loaderLayout.showLoading()
            val url = ApiUrls.buildUrl(
                LoginStore.toApiPath("/api/v2/community/comment_list/%d/%d?comment_type=0&obj_id=%s"),
                0,
                20,
                feedId
            )

            object : SimpleHttp.Request<BroadcastCommentList>(url) {}
                .setSuccessCallback { list ->
                    onInitialLoadSuccess(list)
                }
                .setErrorCallback { code, msg ->
                    onInitialLoadError(code, msg)
                }
                .send()
        }

        /**
         * needLoadMore starts false, so loadMore does nothing until a first page has arrived.
         */
        private var currentIndex: Int = 0
        private var isLoading: Boolean = false
        private var needLoadMore: Boolean = false

        /**
         * 重新拉取第一页评论，不显示加载态
         */
        fun refreshComments() {
            // Same request as refresh but without the loading view, so the current rows stay
            // visible until the response replaces them.
            if (isLoading) return
            isLoading = true
            val url = ApiUrls.buildUrl(
                LoginStore.toApiPath("/api/v2/community/comment_list/%d/%d?comment_type=0&obj_id=%s"),
                0,
                20,
                feedId
            )
            object : SimpleHttp.Request<BroadcastCommentList>(url) {}
                .setSuccessCallback { list ->
                    onRefreshSuccess(list)
                }
                .setErrorCallback { code, msg ->
                    onRefreshError(code, msg)
                }
                .send()
        }

        /**
         * 将新评论插入列表
         */
        fun prependComment(comment: BroadcastCommentList.CommentItem) {
            val list = arrayListOf(comment)
            // Inserts the comment at the top without changing currentIndex or needLoadMore. The
            // loaded view replaces an empty state once the list has rows.
            insertData(list, 0)
            if (adapter.itemsCount > 0) {
                binding.loaderLayout.showLoaded()
            }
        }

        /**
         * 从本地列表移除评论，删空时显示空态
         */
        fun removeCommentById(commentId: String?) {
            // Removes the first item whose id matches under equalsNonEmpty. If nothing matches,
            // nothing is removed, but the empty check still runs.
            val idx = items.indexOfFirst { it.id.equalsNonEmpty(commentId) }
            if (idx != -1) {
                removeAt(idx)
            }
            if (adapter.itemsCount == 0) {
                binding.loaderLayout.showEmpty()
            }
        }
    }

    override fun onDestroyView() {
        // The presenter is detached before the base class tears down the view.
        presenter.detach()
        super.onDestroyView()
    }

    override fun onFirstVisible() {
        reloadComments()
    }

    override fun notifyVisibilityListener(visible: Boolean) {
        super.notifyVisibilityListener(visible)
        // The deferred refresh runs after the base notification. refreshIfVisible checks
        // visibility again and sets the flag back if the fragment is still hidden.
        if (pendingLoad) {
            pendingLoad = false
            refreshIfVisible()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = FeedCommentPresenter()
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Loads more only once scrolling has stopped and the list cannot scroll further
                // down, which means the last row is reached.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    !recyclerView.canScrollVertically(1)
                ) {
                    presenter.loadMore()
                }
            }
        })
        // The presenter is attached only after it and the scroll listener are set up.
        presenter.attach(this)
    }

    private fun retryLoad() {
        reloadComments()
    }

    private fun reloadComments() {
        presenter.refresh()
    }

    /**
     * 如果可见则刷新
     */
    fun refreshIfVisible() {
        // While hidden, the reload is recorded in pendingLoad instead of being sent.
        if (isFragmentVisible()) {
            presenter.refreshComments()
        } else {
            pendingLoad = true
        }
    }

    /**
     * 添加评论
     */
    fun addComment(commentItem: BroadcastCommentList.CommentItem) {
        presenter.prependComment(commentItem)
    }

    /**
     * 根据id删除评论item
     */
    fun removeComment(commentId: String?) {
        presenter.removeCommentById(commentId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, feedId stays null.
        arguments?.let {
            feedId = it.getString(feedIdKey)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LoaderRecyclerBinding.inflate(inflater)
        // With no item animator, inserts and removals are applied without animation.
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())

        adapter = CommentAdapter(requireContext())
        binding.recyclerView.adapter = adapter

        binding.loaderLayout.setOnRetryListener {
            retryLoad()
        }
        binding.loaderLayout.setLoadingView(LoaderLayout.LoadingView(requireContext()))
        binding.loaderLayout.setEmptyView(LoaderLayout.EmptyView(requireContext()).apply {
            setDescText("暂无评论，快快写一条吧～")
            setRetryVisibility(View.GONE)
        })
        binding.loaderLayout.setErrorView(LoaderLayout.ErrorView(requireContext()))

        return binding.root
    }

    /**
     * 评论列表适配器
     */
    inner class CommentAdapter(context: Context) :
        HeaderFooterRecyclerAdapter<CommentViewHolder, BroadcastCommentList.CommentItem>(context) {
        override fun onBindItem(
            holder: CommentViewHolder,
            position: Int,
            payloads: List<Any>
        ) {
            // toDataPosition converts the adapter position into an index in the data list.
            val item = getDataList()[toDataPosition(position)]
            holder.commentView.bind(commentListener, item)
        }

        override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
            val commentItemView = FeedCommentItemView(parent.context)
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            commentItemView.layoutParams = RecyclerView.LayoutParams(-1, -2)
            return CommentViewHolder(commentItemView)
        }

        /**
         * Every comment row uses the same view type.
         */
        override fun getItemType(position: Int): Int = LayoutIds.feed_comment_item

    }

    inner class CommentViewHolder(val commentView: FeedCommentItemView) :
        RecyclerView.ViewHolder(commentView)

    companion object {
        val feedIdKey = "KEY_FEED_ID"

        /**
         * feedId goes into the arguments and is read back in onCreate. The listener is set
         * directly on the instance and is used when each row is bound.
         */
        fun newInstance(
            feedId: String?,
            listener: CommentActionListener
        ): FeedCommentsFragment {
            val bundle = Bundle()
            bundle.putString(feedIdKey, feedId)
            val fragment = FeedCommentsFragment()
            fragment.commentListener = listener
            fragment.arguments = bundle
            return fragment
        }
    }
}

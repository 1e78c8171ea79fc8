/*
 * Shows a pull-to-refresh, paged list of broadcast feed posts, optionally narrowed to one topic,
 * user or game. onAttach wires the RecyclerView, adapter, refresh layout and an inner
 * FeedPresenter, then loads the first page. Refresh and load-more requests go through requestPage
 * to the broadcast service and return through shared success and failure handlers that clear the
 * loading flag. Global bus events for publish, update and delete reload or patch the list; a
 * publish seen while not resumed waits for the next resume. Ids of selected items are collected
 * and reported once on detach.
 */
package com.netease.android.cloudgame.plugin.broadcast.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.BroadcastApi
import app.binding2.RefreshRecyclerBinding
import app.data.StringHolder
import events.BroadcastFeedDeleteEvent as BroadcastDeleteEvent
import events.BroadcastFeedUpdateEvent as BroadcastUpdateEvent
import logging.Logger
import app.login.LoginStore
import app.report.ReportServiceHolder
import app.res.R
import app.res2.ServiceLocator
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastFeedAdapter
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.ifEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class BroadcastNormalFeedListPresenter(
    lifecycleOwner: LifecycleOwner,
    val binding: RefreshRecyclerBinding,
    private val source: BroadcastFeedAdapter.Source? = null,
    /**
     * 获取所指定话题的广播列表
     */
    private val topicId: String? = null,
    /**
     * 获取所指定用户的广播列表
     */
    private val userId: String? = null,
    /** The game whose posts are listed (the game detail page's newest tab). */
    private val gameCode: String? = null
) : AbstractViewPresenter(lifecycleOwner, binding.root),
    LifecycleObserver {

    private val logTag = "BroadcastNormalFeedListPresenter"

    /**
     * feed 筛选类型
     */
    var filterFeedType = -1

    val isLoading: Boolean
        get() = loading

    /**
     * Guards against overlapping requests: set by loadFirstPage and loadNextPage, cleared by
     * onRequestSuccess and onRequestFailure.
     */
    private var loading = false
    /**
     * Set when a publish event arrives while the owner is not resumed; onResume consumes it.
     */
    private var refreshPending = false
    private var listPresenter: RecyclerRefreshLoadStatePresenter<BroadcastFeedItem>? = null

    private var itemDecoration =
        GridSpacingItemDecoration().setSpacingInsets(0, 16.dpToPx(), 0, 0)

    /**
     * Ids of items reported by the adapter's item selection, kept without duplicates until detach
     * sends and clears them.
     */
    private val exposedIds = ArrayList<String>()

    override fun onAttach() {
        super.onAttach()
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@BroadcastNormalFeedListPresenter.context)
            adapter = BroadcastFeedAdapter(this@BroadcastNormalFeedListPresenter.context, source).apply {
                rank = "new"
            }
        }
        // Removing before adding keeps a second onAttach from stacking the same decoration twice.
        binding.recyclerView.removeItemDecoration(itemDecoration)
        binding.recyclerView.addItemDecoration(itemDecoration)
        binding.recyclerView.itemAnimator = null
        binding.refreshLayout.setRefreshView(RefreshLoadingView(context))
        binding.refreshLayout.setLoadView(RefreshLoadingView(context))
        // Both gestures start disabled here.
        binding.refreshLayout.setLoadEnabled(false)
        binding.refreshLayout.setRefreshEnabled(false)
        binding.refreshLayout.setRefreshLoadListener(object :
            RefreshLoadLayout.RefreshLoadListener {
            override fun canLoadMore(): Boolean {
                // Always answers true; a call made while a request is running is dropped inside
                // loadNextPage.
                loadNextPage()
                return true
            }

            override fun canRefresh(): Boolean {
                // Declines the refresh gesture while any page request is running.
                if (loading) {
                    return false
                }
                loadFirstPage()
                return true
            }

        })
        val adapter = binding.recyclerView.adapter
        // The list presenter must exist before bindAdapterListeners and the state views below,
        // which all use it or the adapter set just above.
        listPresenter = FeedPresenter(adapter)
        bindAdapterListeners()
        listPresenter?.apply {
            attach(this@BroadcastNormalFeedListPresenter.lifecycleOwner)
            stateListener.putView(
                RefreshLoadStateListener.State.EMPTY_CONTENT,
                binding.innerBinding.emptyView.root
            )
            stateListener.putView(
                RefreshLoadStateListener.State.HAS_NO_MORE,
                LayoutInflater.from(this@BroadcastNormalFeedListPresenter.context)
                    .inflate(R.layout.list_loading_view, null).apply {
                    setPadding(
                        paddingLeft,
                        20.dpToPx(),
                        paddingRight,
                        80.dpToPx()
                    )
                })
            stateListener.putView(
                RefreshLoadStateListener.State.HAS_ERROR,
                binding.innerBinding.errorView.root.apply {
                    findViewById<View>(R.id.retry_button).setDebouncedClickListener {
                        // Retry clears the list and starts over from the first page.
                        refreshList()
                    }
                })
            // Hands the layout to the list presenter.
            refreshLayout = binding.refreshLayout
        }
        // The first load runs only after the adapter, listeners and state views are in place, so
        // its result has somewhere to go.
        loadFirstPage()

        // Bus and lifecycle registrations made here are undone in onDetach.
        EventBuses.globalBus.register(this)
        lifecycleOwner.lifecycle.addObserver(this)

        (binding.recyclerView.adapter as BroadcastFeedAdapter).registerAdapterDataObserver(feedObserver)
    }

    override fun onDetach() {
        super.onDetach()
        listPresenter?.detach()
        (binding.recyclerView.adapter as? BroadcastFeedAdapter)?.unregisterAdapterDataObserver(feedObserver)
        EventBuses.globalBus.unregister(this)
        lifecycleOwner.lifecycle.removeObserver(this)
        // Exposure is reported before the ids are cleared; after that a new attach starts with an
        // empty set.
        reportExposure()
        exposedIds.clear()
    }

    // 列表数据变化时，为首个分享PC条目显示提示
    private val feedObserver = object : RecyclerView.AdapterDataObserver() {
        // find returns only the first SHARE_PC item, so each call flags at most one item; items
        // flagged earlier keep the flag.
        override fun onChanged() {
            val sharePcItem = (binding.recyclerView.adapter as BroadcastFeedAdapter)
                .dataList.find { it.type == BroadcastFeedItem.Type.SHARE_PC.ordinal }
            sharePcItem?.showSharePcTip = true
        }

        override fun onItemRangeInserted(
            positionStart: Int,
            itemCount: Int,
        ) {
            val sharePcItem = (binding.recyclerView.adapter as BroadcastFeedAdapter)
                .dataList.find { it.type == BroadcastFeedItem.Type.SHARE_PC.ordinal }
            sharePcItem?.showSharePcTip = true
        }
    }

    private fun bindAdapterListeners() {
        val adapter = binding.recyclerView.adapter as BroadcastFeedAdapter
        // In the detail source, the game click listener is cleared.
        if (source == BroadcastFeedAdapter.Source.detail) {
            adapter.gameClickListener = null
        }
        adapter.topicClickListener = object : BroadcastFeedAdapter.OnTopicClickListener { override fun onTopicClick(topicId: String?, ext: Bundle?) {
            // topicId 无效 || 在当前话题页面
            if (topicId.isNullOrEmpty() || (source == BroadcastFeedAdapter.Source.topic && topicId.equalsNonEmpty(
                    this@BroadcastNormalFeedListPresenter.topicId
                ))
            ) {
                return
            }
            // When source is null, the label comes from the ifEmpty fallback, "other".
            adapter.openTopic(topicId, source?.name.ifEmpty("other"))
        } }
        adapter.likeListener = (ItemPrimaryActionListener(adapter))
        adapter.moreClickListener = (ItemSecondaryActionListener(adapter))
        adapter.shareClickListener = (ItemTertiaryActionListener(adapter))
        adapter.playMusicListener = (ItemQuaternaryActionListener(adapter))
        adapter.itemSelectListener = object : BroadcastFeedAdapter.ItemSelectListener { override fun onItemSelect(it: BroadcastFeedItem) {
            // Items without an id cannot be reported and are skipped.
            if (it.id.isNullOrEmpty()) {
                return
            }
            if (!exposedIds.contains(it.id)) {
                exposedIds.add(it.id!!)
            }
        } }
    }

    /**
     * Each of these four listeners forwards its click to the adapter only when a user is logged
     * in; otherwise the click does nothing.
     */
    class ItemPrimaryActionListener(private val adapter: BroadcastFeedAdapter) :
        BroadcastFeedAdapter.LikeListener {
        override fun onLikeClick(item: BroadcastFeedItem) {
            if (LoginStore.getInstance().isLoggedIn())
                adapter.toggleLike(item)
        }
    }

    class ItemSecondaryActionListener(private val adapter: BroadcastFeedAdapter) :
        BroadcastFeedAdapter.MoreClickListener {
        override fun onMoreClick(item: BroadcastFeedItem) {
            if (LoginStore.getInstance().isLoggedIn())
                adapter.showMoreDialog(item)
        }
    }

    class ItemTertiaryActionListener(private val adapter: BroadcastFeedAdapter) :
        BroadcastFeedAdapter.ShareClickListener {
        override fun onShareClick(item: BroadcastFeedItem) {
            if (LoginStore.getInstance().isLoggedIn())
                adapter.shareFeed(item)
        }
    }

    class ItemQuaternaryActionListener(private val adapter: BroadcastFeedAdapter) :
        BroadcastFeedAdapter.PlayMusicListener {
        override fun onPlayMusicClick(item: BroadcastFeedItem) {
            if (LoginStore.getInstance().isLoggedIn())
                adapter.playMusic(item)
        }
    }

    /**
     * Empties the shown list first. If a request is already running, loadFirstPage returns early
     * and the list stays empty until that request finishes.
     */
    fun refreshList() {
        this.listPresenter?.setData(emptyList())
        loadFirstPage()
    }

    /*---------------------------------- list load begin ----------------------------------*/

    private fun loadFirstPage() {
        Logger.info(logTag, "load first page, isLoading $loading")
        if (loading) return
        // Only the first-page load checks attachment; loadNextPage does not.
        if (!isAttached) return
        loading = true
        listPresenter?.refresh()
    }

    private fun loadNextPage() {
        Logger.info(logTag, "load next page, isLoading $loading")
        if (loading) return
        loading = true
        listPresenter?.loadMore()
    }

    /**
     * Inner so it can read the outer topicId, userId, gameCode and filterFeedType and reach the
     * outer result handlers.
     */
    inner class FeedPresenter(adapter: RecyclerView.Adapter<*>?) :
        RecyclerRefreshLoadStatePresenter<BroadcastFeedItem>(adapter as BroadcastFeedAdapter) {

        /**
         * The cursor startFeedId is null for the first page; a non-null value asks for the page
         * after that feed id. The false argument is passed unchanged to getBroadcastList.
         */
        private fun requestPage(
            startFeedId: String?,
            filterFeedType: Int,
            callback: SimpleHttp.ResponseCallback<List<BroadcastFeedItem>>,
            errCallback: SimpleHttp.ErrorCallback
        ) {
            ServiceLocator.getService("broadcast", BroadcastApi::class.java)
                .getBroadcastList(
                    topicId,
                    userId,
                    gameCode,
                    false,
                    filterFeedType,
                    startFeedId, { response ->
                        onRequestSuccess(callback, response)
                    }, { code, msg ->
                        onRequestFailure(
                            errCallback,
                            code,
                            msg
                        )
                    }
                )
        }

        override fun loadMore() {
            super.loadMore()
            Logger.info(logTag, "load more, filterFeedType $filterFeedType")
            // Uses the id of the last shown item as the cursor; with an empty list it is null, so
            // the request matches a first-page request.
            val lastItemId = (listPresenter?.items?.lastOrNull())?.id
            requestPage(lastItemId, filterFeedType, { loadedList ->
                onLoadMoreSuccess(loadedList)
            }, { code, msg ->
                onLoadMoreFailure(code, msg)
            })
        }

        override fun refresh() {
            super.refresh()
            // Takes one copy so that the logged value and the value sent are the same.
            val filterFeedType = filterFeedType
            Logger.info(logTag, "refresh, filterFeedType $filterFeedType")
            requestPage(null, filterFeedType, { list ->
                onRefreshSuccess(list)
            }, { code, msg ->
                onRefreshFailure(code, msg)
            })
        }

        override fun isItemSame(
            oldItem: BroadcastFeedItem?,
            newItem: BroadcastFeedItem?,
        ): Boolean {
            // Rows count as the same post when their ids match through equalsNonEmpty.
            return oldItem?.id.equalsNonEmpty(newItem?.id)
        }

        override fun isContentSame(
            oldItem: BroadcastFeedItem?,
            newItem: BroadcastFeedItem?,
        ): Boolean {
            // Only like state, comment count, like count and edit time are compared; a change to
            // any other field does not redraw an item whose id is unchanged.
            return oldItem?.userLike == newItem?.userLike
                    && oldItem?.commentCount == newItem?.commentCount
                    && oldItem?.likeCount == newItem?.likeCount
                    && oldItem?.editTime == newItem?.editTime
        }

        override fun getChangePayload(oldPos: Int, newPos: Int): Any? {
            // An old null image list counts as empty. Equal lists yield the payload true and
            // different lists yield null. For example, an old null list against a new empty list
            // gives true.
            if (data?.get(oldPos)?.imageList ?: emptyList<String>() == items[newPos].imageList) {
                return true
            }
            return null
        }
    }

    private fun onLoadMoreSuccess(loadedList: List<BroadcastFeedItem>) {
        Logger.info(logTag, "load more broadcast success, ${loadedList.size}")
        // Appends the page after the current items rather than replacing them.
        listPresenter?.appendPage(loadedList)
    }

    private fun onLoadMoreFailure(code: Int, msg: String?) {
        // The error code and message are not used; the list presenter only gets the failure state.
        listPresenter?.onLoadFailed()
    }

    private fun onRefreshSuccess(list: List<BroadcastFeedItem>) {
        Logger.info(logTag, "load broadcast first page success, ${list.size}")
        listPresenter?.refreshData(list)
    }

    private fun onRefreshFailure(code: Int, msg: String?) {
        // A failed refresh resets the refresh state and leaves the shown items as they were.
        listPresenter?.resetRefreshState()
    }

    private fun onRequestSuccess(
        callback: SimpleHttp.ResponseCallback<List<BroadcastFeedItem>>,
        response: List<BroadcastFeedItem>
    ) {
        // Cleared before the callback runs, so the callback can start another load.
        loading = false
        callback.onSuccess(response)
    }

    private fun onRequestFailure(
        errCallback: SimpleHttp.ErrorCallback,
        code: Int,
        msg: String?
    ) {
        loading = false
        errCallback.onError(code, msg)
    }

    @Subscribe("publish_broadcast_success")
    fun on(event: StringHolder) {
        Logger.info(logTag, "publish broadcast success")
        // Reloads at once only when the owner is resumed; otherwise the reload is deferred to
        // onResume.
        if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.RESUMED) {
            refreshList()
        } else {
            refreshPending = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (refreshPending) {
            refreshPending = false
            refreshList()
        }
    }

    @Subscribe("broadcast_feed_update")
    fun on(event: BroadcastUpdateEvent) {
        Logger.info(logTag, "broadcast ${event.feedId} updated")
        // Events without a feed id are ignored; otherwise the post's fresh detail is fetched and
        // swapped in.
        if (event.feedId.isNullOrEmpty()) return
        ServiceLocator.getService("broadcast", BroadcastApi::class.java)
            .getFeedDetail(
                event.feedId,
                { replaceItem(it) },
                { code, msg ->
                    logUpdateError(code, msg)
                })
    }

    @Subscribe("broadcast_feed_delete")
    fun on(event: BroadcastDeleteEvent) {
        Logger.info(logTag, "broadcast ${event.feedId} delete")
        if (event.feedId.isNullOrEmpty()) return
        listPresenter?.apply {
            // Works on a copy so that setData receives a new list and can compare it with the old
            // items.
            val oldList = ArrayList(items)
            // Removes every item whose id equals the deleted id, not only the first.
            oldList.removeAll { it.id.equalsNonEmpty(event.feedId) }
            setData(oldList)
        }
    }

    private fun replaceItem(item: BroadcastFeedItem) {
        val presenter = listPresenter ?: return
        val oldList = presenter.items.toMutableList()
        // The position comes from indexOf, so it depends on how BroadcastFeedItem defines
        // equality. When no match is found the index is -1, which falls outside the indices and
        // leaves the list unchanged.
        val index = presenter.items.indexOf(item)
        if (index in oldList.indices) {
            // The fetched item takes the hot flag of the item it replaces.
            item.setHot(presenter.items[index].isHot())
            oldList[index] = item
            presenter.setData(oldList)
        }
    }

    private fun logUpdateError(code: Int, msg: String?) {
        Logger.error(logTag, "code $code, msg $msg")
    }

    /*---------------------------------- report begin ----------------------------------*/

    /**
     * 上报离开页面前已曝光的广播
     */
    private fun reportExposure() {
        // Nothing is sent when no item was selected or no user is logged in; the ids are still
        // cleared by onDetach.
        if (exposedIds.isEmpty()) return
        if (!LoginStore.getInstance().isLoggedIn()) return
        Logger.info(logTag, "exposed broadcast: $exposedIds")
        // A null source is reported as an empty string.
        ReportServiceHolder.getReporter().userV2(
            "broadcast_card_show", hashMapOf(
                "ids" to exposedIds,
                "source" to (source?.name ?: "")
            )
        )
    }
}

/*
 * Drives a refreshable broadcast feed list. On attach it puts a BroadcastFeedAdapter into the
 * RecyclerView and wraps it in a RecyclerRefreshLoadStatePresenter: a refresh first fetches hot
 * feeds and then the first page of reply feeds, and load-more fetches further reply pages. The
 * outer presenter owns the shared state (isLoading, pageIndex, the hot feed ids and the fetched
 * related topics), and the inner presenter's callbacks update it, add a divider tip above the
 * first reply page and splice in a related-topic card at a configured index. Global bus events
 * refresh the list or patch single items, and a refresh blocked by loading or by a non-resumed
 * owner waits for ON_RESUME. onAttach must run before any load, because it creates the list
 * presenter.
 */
package com.netease.android.cloudgame.plugin.broadcast.presenter

import app.contract.UserInfoService
import app.report.ReportServiceHolder as Analytics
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
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.api.broadcast.model.BroadcastTopic
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastFeedAdapter
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastFeedDividerTip
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastFeedRelatedTopic
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.ifEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.device.CustomizeSettings
import app.binding2.RefreshRecyclerBinding
import events.BroadcastFeedDeleteEvent as BroadcastDeleteEvent
import events.BroadcastFeedUpdateEvent as BroadcastUpdateEvent
import app.res2.ServiceLocator
import logging.Logger
import app.login.LoginStore
import app.data.StringHolder
import app.report.ReportServiceHolder
import res.R
import java.util.ArrayList
import java.util.HashMap

/**
 * source chooses the analytics labels, the topic-click rules, the related-topic title and the
 * config key for the card's position; topic and gameCode are passed to every BroadcastApi call.
 * The instance registers as a bus subscriber and lifecycle observer only between onAttach and
 * onDetach.
 */
class BroadcastHotFeedListPresenter(
    lifecycleOwner: LifecycleOwner,
    val binding: RefreshRecyclerBinding,
    private var source: BroadcastFeedAdapter.Source? = null,
    private var topic: String? = null,
    private var gameCode: String? = null
) : AbstractViewPresenter(lifecycleOwner, binding.root), LifecycleObserver {

    private val logTag = "BroadcastHotFeedListPresenter"

    /**
     * Index for the related-topic card, counted as if the divider tip were absent; -1, the default
     * when the key is unset, disables the card. Detail pages replace this value from a separate
     * key in onAttach.
     */
    private var relatedTopicPosition = CustomizeSettings.getIntOrDefault(
        "broadcast",
        "related_topic_position",
        -1
    )

    /**
     * Feed type filter sent with each request. refresh and loadMore copy it into a local at the
     * start, so every callback in one request chain uses the same value even if this field changes
     * meanwhile.
     */
    var filterFeedType = -1

    /**
     * Page number for getFeedList. loadFirstPage resets it to 0 and it grows by one only after a
     * successful requestFeedPage, so the first reply page is page 0 and the next load-more asks
     * for page 1.
     */
    private var pageIndex = 0
    /**
     * Set by loadFirstPage and loadNextPage and cleared only when a requestFeedPage call
     * completes, with success or failure. During a refresh the hot-feed call does not clear it,
     * because a requestFeedPage call always follows.
     */
    var isLoading = false
        private set

    /**
     * Marks a refresh that could not run at once, either because a load was in progress or because
     * the owner was not resumed; onResume consumes it.
     */
    private var pendingRefresh = false

    /**
     * 列表数据presenter
     */
    private var listPresenter: RecyclerRefreshLoadStatePresenter<BroadcastFeedItem>? = null

    /**
     * 列表间隔
     */
    private val itemDecoration =
        GridSpacingItemDecoration().setSpacingInsets(
            0, 16.dpToPx(), 0, 0
        )

    private val pageSize = 10
    /**
     * Ids of the hot feeds from the latest refresh. They are cleared when each refresh starts and
     * sent with every getFeedList call, and while the list is non-empty insertDividerTip adds its
     * tip.
     */
    private val feedIds = mutableListOf<String>() // 用于加载回复广播
    /**
     * Ids reported by the adapter's item-select callback, each stored once, reported and cleared
     * in onDetach.
     */
    private val exposedIds = ArrayList<String>() // 暴露的广播ID列表

    /**
     * Filled asynchronously by loadRelatedTopics; while it is empty, insertRelatedTopic inserts
     * nothing.
     */
    private val relatedTopics = mutableListOf<BroadcastTopic>() // 相关话题推荐

    /**
     * Whenever the adapter's data is replaced or extended, sets showSharePcTip on the first
     * SHARE_PC item only. The flag is set on the data object, and no notify call is made here.
     */
    private val adapterObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            val adapter = binding.recyclerView.adapter as BroadcastFeedAdapter
            adapter.getDataList().firstOrNull { it.type == BroadcastFeedItem.Type.SHARE_PC.ordinal }?.let {
                    it.showSharePcTip = true
                }
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            val adapter = binding.recyclerView.adapter as BroadcastFeedAdapter
            adapter.getDataList().firstOrNull { it.type == BroadcastFeedItem.Type.SHARE_PC.ordinal }?.let {
                it.showSharePcTip = true
            }
        }
    }

    /**
     * 刷新或分页加载完成后插入相关话题推荐
     */
    private fun insertRelatedTopic() {
        // A negative position means the card is disabled for this page.
        if (relatedTopicPosition < 0) {
            return
        }
        val p = listPresenter ?: return

        // Only one card is allowed per list. Later pages skip this step until a refresh replaces
        // the list.
        if (p.items.any { it.contentType == BroadcastFeedItem.ContentType.TopicRelated.type }) {
            // 列表中已有相关话题
            return
        }
        // Example: with position 12 and the divider tip at index 3, the card goes to 13, so it
        // keeps its place among feeds. A tip at index 13 or later causes no shift.
        var insertPosition = relatedTopicPosition

        // 分隔提示在插入位置之前时，插入位置后移一位
        p.items.indexOfFirst { it.contentType == BroadcastFeedItem.ContentType.DividerTip.type }
            .let {
                if (it in 0..relatedTopicPosition) {
                    insertPosition += 1
                }
            }
        // If the list is still too short or no topics have arrived yet, insertion is put off; the
        // call after the next page load tries again. Example: 3 hot items with position 12 skip,
        // then 14 items after the reply page allow index 13.
        if (insertPosition >= p.size || relatedTopics.isEmpty()) {
            return
        }
        // Works on a copy and hands the whole list back through setData, so the presenter's diff
        // decides what the adapter rebinds.
        val items = ArrayList(p.items)
        val relatedTopicFeed = BroadcastFeedRelatedTopic()
        relatedTopicFeed.id = BroadcastFeedItem.ContentType.TopicRelated.type.toString()
        // Topic pages use a fixed title; other pages format the title with the number of related
        // topics.
        if (source == BroadcastFeedAdapter.Source.topic) {
            relatedTopicFeed.title = getResString(R.string.broadcast_related_topic)
        } else {
            relatedTopicFeed.title = formatResString(R.string.broadcast_pop_list, relatedTopics.size)
        }
        relatedTopicFeed.relatedTopics.addAll(relatedTopics)
        items.add(insertPosition, relatedTopicFeed)
        p.setData(items)
        // A card placed at the top would sit above the current scroll position, so the list is
        // scrolled back to index 0.
        if (insertPosition == 0) {
            binding.recyclerView.scrollToPosition(0)
        }

        // 上报曝光
        Analytics.getReporter().report("broadcast_topic_recommend_show", HashMap<String, Any?>().apply {
            // The exposure event carries the topic contents, the page name (the source name, or
            // "other" when that is null or empty) and, for topic or detail pages, the page's topic
            // or game code.
            this["topics"] = relatedTopics.map { it.content }
            this["page"] = source?.name.ifEmpty("other")
            if (source == BroadcastFeedAdapter.Source.topic) {
                this["page_topic"] = topic ?: ""
            } else if (source == BroadcastFeedAdapter.Source.detail) {
                this["gamecode"] = gameCode ?: ""
            }
        })
    }

    /**
     * 插入回复广播上方的分隔提示
     *
     * @param feeds 当前页回复广播数据源
     */
    private fun insertDividerTip(feeds: List<BroadcastFeedItem>): List<BroadcastFeedItem> {
        // Adds the tip at the head only when this page has items and hot feeds were loaded.
        // Example: 3 hot items plus a reply page of 10 give 3 + 1 + 10 = 14 rows. Load-more pages
        // never call this, so the tip appears once.
        val newItems = feeds.toMutableList()
        if (newItems.isNotEmpty() && feedIds.isNotEmpty()) {
            newItems.add(0, BroadcastFeedDividerTip().apply {
                id = BroadcastFeedItem.ContentType.DividerTip.type.toString()
                tip = getResString(R.string.broadcast_list_tip)
            })
        }
        return newItems
    }

    private fun initFeedListener() {
        // Relies on onAttach having already set a BroadcastFeedAdapter on the RecyclerView.
        val adapter = binding.recyclerView.adapter as BroadcastFeedAdapter
        // On detail pages the game click listener is removed from every card.
        if (source == BroadcastFeedAdapter.Source.detail) {
            adapter.gameClickListener = null
        }
        adapter.topicClickListener = (object : BroadcastFeedAdapter.OnTopicClickListener {
            override fun onTopicClick(topic: String?, ext: Bundle?) {
                // Empty topics are ignored.
                if (topic.isNullOrEmpty()) {
                    return
                }
                // On a topic page, tapping that same topic does nothing, so the page does not
                // reopen itself.
                if (source == BroadcastFeedAdapter.Source.topic && equalsNonEmpty(
                        topic,
                        this@BroadcastHotFeedListPresenter.topic
                    )
                ) {
                    return
                }
                adapter.openTopic(topic, source?.name.ifEmpty("other"))
                // Only clicks from the related-topic card carry the "related_topic" flag, so only
                // those are reported as recommendation clicks.
                if (ext != null && ext.getBoolean("related_topic")) {
                    // 上报相关话题点击
                    ReportServiceHolder.get()
                        .report("broadcast_topic_recommend_click", HashMap<String, Any?>().apply {
                        this["topic"] = topic
                        this["page"] = source?.name.ifEmpty("other")
                        if (source == BroadcastFeedAdapter.Source.topic) {
                            this["page_topic"] = this@BroadcastHotFeedListPresenter.topic ?: ""
                        } else if (source == BroadcastFeedAdapter.Source.detail) {
                            this["gamecode"] = this@BroadcastHotFeedListPresenter.gameCode ?: ""
                        }
                    })
                }
            }
        })
        adapter.likeListener = (object : BroadcastFeedAdapter.LikeListener {
            override fun onLikeClick(item: BroadcastFeedItem) {
                // Like, more, share and music actions are all passed to
                // UserInfoService.verifyLogin as a callback rather than run directly.
                ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
                    adapter.toggleLike(item)
                }
            }
        })
        adapter.moreClickListener = (object : BroadcastFeedAdapter.MoreClickListener {
            override fun onMoreClick(item: BroadcastFeedItem) {
                ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
                    adapter.showMoreDialog(item)
                }
            }
        })
        adapter.shareClickListener = (object : BroadcastFeedAdapter.ShareClickListener {
            override fun onShareClick(item: BroadcastFeedItem) {
                ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
                    adapter.shareFeed(item)
                }
            }
        })

        // 播放音乐
        adapter.playMusicListener = (object : BroadcastFeedAdapter.PlayMusicListener {
            override fun onPlayMusicClick(item: BroadcastFeedItem) {
                ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
                    adapter.playMusic(item)
                }
            }
        })
        adapter.itemSelectListener = (object : BroadcastFeedAdapter.ItemSelectListener {
            override fun onItemSelect(item: BroadcastFeedItem) {
                // Items without an id are not counted; duplicates are ignored, so each id is
                // reported at most once per attach.
                if (item.id.isNullOrEmpty()) {
                    return
                }
                if (!exposedIds.contains(item.id)) {
                    exposedIds.add(item.id!!)
                }
            }

        })

    }

    /**
     * Starts a full reload from page 0. It is skipped while a load is running or before onAttach
     * has created the list presenter.
     */
    private fun loadFirstPage() {
        Logger.i(logTag, "load first page, isLoading $isLoading")
        if (isLoading || !isRefreshReady()) {
            return
        }
        isLoading = true
        pageIndex = 0
        listPresenter?.refresh()
    }

    // A first page can be asked for only once onAttach has made the list presenter.
    private fun isRefreshReady() = listPresenter != null

    /**
     * Unlike loadFirstPage, only the loading flag is checked here.
     */
    private fun loadNextPage() {
        Logger.i(logTag, "load next page, isLoading $isLoading")
        if (isLoading) {
            return
        }
        isLoading = true
        listPresenter?.loadMore()
    }

    /**
     * Wires the view, the adapter and the list presenter, starts the first load and registers for
     * events. The order matters: the adapter must exist before initFeedListener and the list
     * presenter must exist before loadFirstPage.
     */
    override fun onAttach() {
        super.onAttach()

        if (source == BroadcastFeedAdapter.Source.detail) {
            // Detail pages read their own card position key.
            relatedTopicPosition = CustomizeSettings.getIntOrDefault(
                "broadcast",
                "detail_related_topic_position",
                -1
            )
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = BroadcastFeedAdapter(context, source).apply { rank = "recommend" }
        // Removing the decoration first keeps a second attach from doubling the 16dp top spacing.
        binding.recyclerView.removeItemDecoration(itemDecoration)
        binding.recyclerView.addItemDecoration(itemDecoration)
        // A null animator turns off RecyclerView item animations for inserts and partial rebinds.
        binding.recyclerView.itemAnimator = null

        binding.refreshLayout.setRefreshView(RefreshLoadingView(context))
        binding.refreshLayout.setLoadView(RefreshLoadingView(context))
        binding.refreshLayout.setLoadEnabled(false)
        binding.refreshLayout.setRefreshEnabled(false)
        binding.refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            // A pull while loading is rejected; otherwise the outer refresh runs, which clears the
            // list and starts again from page 0.
            override fun canRefresh(): Boolean {
                if (isLoading) {
                    return false
                }
                refresh()
                return true
            }

            // Returns true even when loadNextPage skips because a load is running.
            override fun canLoadMore(): Boolean {
                loadNextPage()
                return true
            }
        })

        // Its refresh runs a chain: hot feeds, then reply page 0. When hot feeds fail, the chain
        // falls back to reply page 0 alone. Its loadMore fetches the next reply page.
        listPresenter = object : RecyclerRefreshLoadStatePresenter<BroadcastFeedItem>(binding.recyclerView.adapter as BroadcastFeedAdapter) {
            override fun refresh() {
                super.refresh()
                val filterFeedType = this@BroadcastHotFeedListPresenter.filterFeedType
                // Old hot ids are dropped before the new hot request, so stale ids are neither
                // sent nor able to trigger the divider tip.
                feedIds.clear()
                Logger.i(logTag, "refresh, filterFeedType $filterFeedType")
                // A failed hot-feed request does not end the refresh; retryReplyFirstPage still
                // tries the reply feeds.
                ServiceLocator.getService("broadcast", BroadcastApi::class.java).getFirstFeedList(
                    gameCode,
                    topic,
                    filterFeedType,
                    { feeds -> onHotFeedSuccess(this@BroadcastHotFeedListPresenter, this, filterFeedType, feeds) },
                    { code, msg -> retryReplyFirstPage(this, filterFeedType, this@BroadcastHotFeedListPresenter, code, msg) })
            }

            override fun loadMore() {
                super.loadMore()
                val filterFeedType = this@BroadcastHotFeedListPresenter.filterFeedType
                Logger.i(logTag, "load more, filterFeedType $filterFeedType")
                // Load-more pages are appended as they arrive, without a divider tip.
                requestFeedPage(
                    filterFeedType,
                    { newItems -> onLoadMoreSuccess(this@BroadcastHotFeedListPresenter, newItems) },
                    { code, msg -> onLoadMoreError(this@BroadcastHotFeedListPresenter, code, msg) })
            }

            override fun isContentSame(
                oldContent: BroadcastFeedItem?,
                newContent: BroadcastFeedItem?
            ): Boolean {
                // New related-topic and divider-tip items are never counted as unchanged, so they
                // are always rebound; feed items compare like state, counts and edit time.
                return (oldContent?.userLike == newContent?.userLike
                        && oldContent?.commentCount == newContent?.commentCount
                        && oldContent?.likeCount == newContent?.likeCount
                        && oldContent?.editTime == newContent?.editTime
                        && newContent?.contentType != BroadcastFeedItem.ContentType.TopicRelated.type
                        && newContent?.contentType != BroadcastFeedItem.ContentType.DividerTip.type)
            }

            override fun isItemSame(
                oldContent: BroadcastFeedItem?,
                newContent: BroadcastFeedItem?
            ): Boolean {
                // Items are matched by id through equalsNonEmpty.
                return equalsNonEmpty(oldContent?.id, newContent?.id)
            }

            // 相关话题之间或图片列表未变时返回非空payload，局部刷新
            override fun getChangePayload(oldPosition: Int, newPosition: Int): Any? {
                // The old item is read from data by oldPosition and the new one from items by
                // newPosition.
                val oldItem = data?.get(oldPosition)
                val newItem = items[newPosition]
                // Two related-topic cards get a non-null payload, which asks for a partial rebind.
                if (oldItem is BroadcastFeedRelatedTopic && newItem is BroadcastFeedRelatedTopic) {
                    return true
                }
                // A null old image list counts as empty. When the images match, a payload is
                // returned, and null asks for a full rebind.
                if ((oldItem?.imageList ?: emptyList<String>()) == newItem.imageList) {
                    return true
                }
                return null
            }

            private fun onLoadMoreSuccess(p: BroadcastHotFeedListPresenter, feeds: List<BroadcastFeedItem>) {
                Logger.i(p.logTag, "load more reply broadcast success, ${feeds.size}")
                // The page is appended before the card insertion is tried again, so the longer
                // list may now reach the card position.
                p.listPresenter?.appendPage(feeds)
                if (feeds.isNotEmpty()) {
                    p.insertRelatedTopic()
                }
            }

            private fun onLoadMoreError(p: BroadcastHotFeedListPresenter, code: Int, msg: String?) {
                // The failure is passed to onLoadFailed; the code and message are not used.
                p.listPresenter?.onLoadFailed()
            }

            // The only place where isLoading is cleared and pageIndex advanced. Every chain in
            // refresh and loadMore ends here, sending the current hot ids with pageIndex and
            // pageSize 10.
            private fun requestFeedPage(
                filterFeedType: Int,
                onSuccess: (feeds: List<BroadcastFeedItem>) -> Unit,
                onFailure: (Int, String?) -> Unit
            ) {
                ServiceLocator.getService(
                    "broadcast",
                    BroadcastApi::class.java
                ).getFeedList(gameCode, topic, filterFeedType, feedIds, pageIndex, pageSize, {
                    this@BroadcastHotFeedListPresenter.isLoading = false
                    // pageIndex is raised only on success, so a failed page is asked for again
                    // with the same index.
                    pageIndex++
                    onSuccess(it)
                }) { code, msg ->
                    this@BroadcastHotFeedListPresenter.isLoading = false
                    onFailure(code, msg)
                }
            }

            /**
             * 热门广播加载成功
             *
             * @param feeds 热门广播数据源
             */
            private fun onHotFeedSuccess(
                p: BroadcastHotFeedListPresenter,
                l: RecyclerRefreshLoadStatePresenter<BroadcastFeedItem>,
                filterFeedType: Int,
                feeds: List<BroadcastFeedItem>
            ) {
                Logger.i(logTag, "load hot broadcast success, ${feeds.size}")
                // With hot feeds, they become the list and their ids go into feedIds; reply page 0
                // is then appended below them. With none, reply page 0 alone becomes the list.
                if (feeds.isNotEmpty()) {
                    // 有热门广播，需要加载回复广播
                    feedIds.addAll(feeds.mapNotNull { it.id })
                    // The card is tried here and again after the reply page, since 3 hot items are
                    // often fewer than the configured position.
                    p.listPresenter?.refreshData(feeds)
                    p.insertRelatedTopic()
                    requestFeedPage(
                        filterFeedType,
                        { newItems -> onReplySuccess(this@BroadcastHotFeedListPresenter, newItems) },
                        { code, msg -> onReplyError(this@BroadcastHotFeedListPresenter, code, msg) })
                } else {
                    // 直接加载回复广播
                    requestFeedPage(
                        filterFeedType,
                        { newItems -> onFirstReplySuccess(this@BroadcastHotFeedListPresenter, newItems) },
                        { code, msg -> onFirstReplyError(this@BroadcastHotFeedListPresenter, code, msg) })

                }
            }

            /**
             * 加载回复广播成功
             *
             * @param feeds 当前页回复广播数据源
             */
            private fun onReplySuccess(p: BroadcastHotFeedListPresenter, feeds: List<BroadcastFeedItem>) {
                Logger.i(logTag, "load reply broadcast success, ${feeds.size}")
                // feedIds is non-empty on this path, so the divider tip heads the reply page
                // unless that page is empty.
                val newItems = p.insertDividerTip(feeds)
                p.listPresenter?.appendPage(newItems)
                if (feeds.isNotEmpty()) {
                    p.insertRelatedTopic()
                }
            }

            /**
             * 加载回复广播失败
             *
             */
            private fun onReplyError(p: BroadcastHotFeedListPresenter, code: Int, msg: String?) {
                // The hot feeds stay shown, and the missing reply page is handled as a load
                // failure.
                p.listPresenter?.onLoadFailed()
            }

            /**
             * 没有热门广播时，加载回复广播第一页成功
             *
             * @param feeds 当前页回复广播数据源
             */
            private fun onFirstReplySuccess(p: BroadcastHotFeedListPresenter, feeds: List<BroadcastFeedItem>) {
                Logger.i(logTag, "load reply broadcast first page success, ${feeds.size}")
                // No hot feeds were loaded, so feedIds is empty and insertDividerTip returns the
                // page unchanged.
                val newItems = p.insertDividerTip(feeds)
                p.listPresenter?.refreshData(newItems)
                if (feeds.isNotEmpty()) {
                    p.insertRelatedTopic()
                }
            }

            /**
             * 没有热门广播时，加载回复广播第一页失败
             *
             */
            private fun onFirstReplyError(p: BroadcastHotFeedListPresenter, code: Int, msg: String?) {
                // Nothing was shown for this refresh, so only the refresh state is reset.
                p.listPresenter?.resetRefreshState()
            }

            /**
             * 热门广播加载失败时，直接加载回复广播第一页
             *
             */
            private fun retryReplyFirstPage(
                l: RecyclerRefreshLoadStatePresenter<BroadcastFeedItem>,
                filterFeedType: Int,
                p: BroadcastHotFeedListPresenter,
                code: Int,
                msg: String?
            ) {
                // The hot-feed error code and message are not used. Since feedIds was cleared when
                // the refresh started, no hot ids are sent and no divider tip follows.
                requestFeedPage(
                    filterFeedType,
                    { feeds -> onRetryReplySuccess(this@BroadcastHotFeedListPresenter, feeds) },
                    { code, msg -> onRetryReplyError(this@BroadcastHotFeedListPresenter, code, msg) })
            }

            /**
             * 重新加载回复广播第一页成功
             *
             * @param feeds 当前页回复广播数据源
             */
            private fun onRetryReplySuccess(
                p: BroadcastHotFeedListPresenter,
                feeds: List<BroadcastFeedItem>
            ) {
                Logger.i(logTag, "load reply broadcast first page success, ${feeds.size}")
                val newItems = p.insertDividerTip(feeds)
                // Replaces the list just as onFirstReplySuccess does.
                p.listPresenter?.refreshData(newItems)
                if (feeds.isNotEmpty()) {
                    p.insertRelatedTopic()
                }
            }

            /**
             * 重新加载回复广播第一页失败
             *
             * @param code 错误码
             * @param msg 错误信息
             */
            private fun onRetryReplyError(p: BroadcastHotFeedListPresenter, code: Int, msg: String?) {
                // Both hot and reply requests failed; the refresh state is reset.
                p.listPresenter?.resetRefreshState()
            }
        }
        initFeedListener()
        listPresenter?.apply {
            // State views are registered after attach: the binding's empty view, an inflated
            // no-more footer and the error view.
            attach(lifecycleOwner)
            stateListener.putView(RefreshLoadStateListener.State.EMPTY_CONTENT, binding.innerBinding.emptyView.root)

            val hasNoMoreView =
                LayoutInflater.from(context).inflate(R.layout.common_has_no_more, null)
            // Keeps the side padding but sets 20dp above and 80dp below the no-more footer.
            hasNoMoreView.setPadding(
                hasNoMoreView.paddingLeft,
                20.dpToPx(),
                hasNoMoreView.paddingRight,
                80.dpToPx()
            )
            stateListener.putView(RefreshLoadStateListener.State.HAS_NO_MORE, hasNoMoreView)

            val loadFailedView = binding.innerBinding.errorView.root
            // The retry button uses the outer refresh, so it is delayed while loading and clears
            // the list before reloading.
            loadFailedView.findViewById<View>(R.id.retry_button)
                .setDebouncedClickListener { this@BroadcastHotFeedListPresenter.refresh() }
            stateListener.putView(RefreshLoadStateListener.State.HAS_ERROR, loadFailedView)

            setRefreshLayout(binding.refreshLayout)
        }

        // Only at this point does isRefreshReady pass.
        loadFirstPage()
        EventBuses.globalBus.register(this)
        lifecycleOwner.lifecycle.addObserver(this)

        // Related topics load alongside the first page. If they arrive after the page, the card
        // appears after the next page load, because insertRelatedTopic was skipped before.
        loadRelatedTopics()
        (binding.recyclerView.adapter as BroadcastFeedAdapter).registerAdapterDataObserver(adapterObserver)
    }

    private fun loadRelatedTopics() {
        // 获取相关话题推荐
        ServiceLocator.getService("broadcast", BroadcastApi::class.java).getRelatedTopics(topic, gameCode, {
            // Each success replaces the stored topics; failures have no callback and keep the
            // previous list.
            relatedTopics.clear()
            relatedTopics.addAll(it)
        }, null)
    }

    /**
     * While loading, the request is only marked pending and runs at the next ON_RESUME, not when
     * the load ends.
     */
    fun refresh() {
        if (isLoading) {
            pendingRefresh = true
            return
        }
        // The list is emptied before the reload, so old rows are not shown during it.
        listPresenter?.setData(listOf())
        loadFirstPage()
    }

    /**
     * Undoes onAttach's registrations, then reports the collected exposures.
     */
    override fun onDetach() {
        super.onDetach()
        listPresenter?.detach()
        // The type check covers a RecyclerView whose adapter was replaced or never set.
        if (binding.recyclerView.adapter is BroadcastFeedAdapter) {
            (binding.recyclerView.adapter as BroadcastFeedAdapter).unregisterAdapterDataObserver(
                adapterObserver
            )
        }
        EventBuses.globalBus.unregister(this)
        lifecycleOwner.lifecycle.removeObserver(this)

        // 上报聚光
        reportExposedBroadcasts()
        // Cleared after the report, so the next attach starts counting again.
        exposedIds.clear()
    }

    /**
     * Finds the old entry with indexOf, which relies on BroadcastFeedItem equality, and keeps its
     * isHot because the detail response is used in its place. Items not in the list are ignored.
     */
    private fun updateFeedItem(p: BroadcastHotFeedListPresenter, item: BroadcastFeedItem) {
        p.listPresenter?.let { l ->
            val originIndex = l.items.indexOf(item)
            if (originIndex >= 0) {
                item.isHot = l.items[originIndex].isHot
                val newItems = ArrayList(l.items)
                newItems[originIndex] = item
                l.setData(newItems)
            }
        }
    }

    private fun logLoadError(p: BroadcastHotFeedListPresenter, code: Int, msg: String?) {
        Logger.e(p.logTag, "code $code, msg $msg")
    }

    @Subscribe("publish_broadcast_success")
    fun on(e: StringHolder) {
        Logger.i(logTag, "publish broadcast success")

        // A published broadcast reloads at once only if the owner is resumed; otherwise it reloads
        // at the next ON_RESUME.
        if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.RESUMED) {
            refresh()
        } else {
            pendingRefresh = true
        }
    }

    @Subscribe("broadcast_feed_update")
    fun on(e: BroadcastUpdateEvent) {
        Logger.i(logTag, "broadcast ${e.id} updated")
        // Fetches the latest detail for the id and patches that one row in place; failures are
        // only logged.
        e.id?.let {
            if (!it.isNullOrEmpty()) {
                ServiceLocator.getService(
                    "broadcast",
                    BroadcastApi::class.java
                ).getFeedDetail(it, {
                    updateFeedItem(this@BroadcastHotFeedListPresenter, it)
                }) { code, msg ->
                    logLoadError(this@BroadcastHotFeedListPresenter, code, msg)
                }
            }
        }
    }

    @Subscribe("broadcast_feed_delete")
    fun on(e: BroadcastDeleteEvent) {
        Logger.i(logTag, "broadcast ${e.id} delete")
        e.id?.let {
            if (!it.isNullOrEmpty()) {
                // Removes every row with a matching id, then resubmits the list through setData.
                listPresenter?.let { l ->
                    val items = ArrayList(l.items)
                    items.removeAll { equalsNonEmpty(it.id, e.id) }
                    l.setData(items)
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // The flag is cleared before refresh, which may set it again if a load is still running.
        if (pendingRefresh) {
            pendingRefresh = false
            refresh()
        }
    }



    private fun reportExposedBroadcasts() {
        // 只上报登录用户的聚光
        if (exposedIds.isEmpty() || !LoginStore.getInstance().isLoggedIn()) {
            return
        }
        Logger.i(logTag, "exposed broadcast: $exposedIds")

        // Sends all collected ids in one event with the source name, or an empty string when
        // source is null.
        ReportServiceHolder.get().report("broadcast_card_show", HashMap<String, Any?>().apply {
            this["ids"] = exposedIds
            this["source"] = (source?.name ?: "")
        })
    }
}

/*
 * Drives the recommend square feed: a header of filter tags switches between a chained
 * recommendation stream and a followed-users stream, both loaded through BroadcastApi and shown by
 * a RecyclerRefreshLoadStatePresenter over a BroadcastFeedAdapter. onAttach wires the list,
 * refresh layout, presenter and header, then registers for bus events and lifecycle callbacks,
 * which onDetach undoes. One loading flag gates every refresh and load-more. Recommendation paging
 * walks through recommendation types in order, and a topic card is spliced in at a configured
 * position. Viewed ids collect between requests and go out with the next recommendation request.
 */
package com.netease.android.cloudgame.plugin.broadcast.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.api.broadcast.model.BroadcastTopic
import com.netease.android.cloudgame.commonui.view.CommonExpandAdapter
import com.netease.android.cloudgame.commonui.view.ExpandRecyclerView
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.commonui.view.SpacingItemDecoration
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastFeedAdapter
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastFeedRecommendTopic
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastRecommendListResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty

import app.login.LoginStore

import app.device.CustomizeSettingsConfig as RemoteConfig

import app.binding2.RefreshRecyclerBinding

import events.BroadcastFeedDeleteEvent
import events.BroadcastFeedUpdateEvent

import logging.Logger

import app.contract.UserInfoService

import app.res2.ServiceLocator

import app.data.StringHolder as PublishBroadcastSuccessEvent

import app.report.ReportServiceHolder as ReportFactory

import resource.R

import api.BroadcastApi

/**
 * 推荐
 */
class BroadcastRecommendPresenter(converter: LifecycleOwner, val binding: RefreshRecyclerBinding): AbstractViewPresenter(converter, binding.root),
    LifecycleObserver {

    companion object {
        private const val TAG = "BroadcastRecommendPresenter"
    }

    // 推荐类型
    enum class RecommendType {
        // 个性化推荐
        Personal,
        // 官方推荐
        Official,
        // 普通推荐
        Normal,
        // 未登录
        Unlogin,
    }

    /**
     * Holds a RecommendType ordinal, which is what loadRecommendFeeds receives as its type;
     * refresh resets it to Official and loadRecommendFeed advances it when a type reports no more
     * data.
     */
    private var recommendType = RecommendType.Official.ordinal

    private var itemDecoration = SpacingItemDecoration(dpToPx(16), 0)

    /**
     * True when the second header tag (followed users) is selected; it picks the follow branch in
     * refresh and loadMore and the "focus" rank.
     */
    private var filterFollow: Boolean = false

    private var filterTags = mutableListOf<BroadcastFilterTag>()

    /**
     * Set after a follow refresh returns nothing; while true, load-more falls back to the
     * recommendation stream even with filterFollow on.
     */
    private var feedEmpty = false

    private var feedPresenter: RecyclerRefreshLoadStatePresenter<BroadcastFeedItem>? = null

    /**
     * Set when a publish event arrives while the screen isn't resumed; onResume consumes it with
     * one refresh.
     */
    private var pendingRefresh = false

    /**
     * Shared guard: refreshFeed, loadMoreFeed, the refresh-layout listener and the tag interceptor
     * all refuse to start while it is true.
     */
    private var loading = false
    /**
     * Page index sent with recommendation requests; only Normal and Unlogin responses advance it,
     * and refresh resets it to 0.
     */
    private var page = 0

    /**
     * Topics for the recommendation card, replaced wholesale by loadRecommendTopics and copied
     * into each new card.
     */
    private var recommendTopics: MutableList<BroadcastTopic> = mutableListOf()

    /**
     * Kept so insertTopicCard can remove the previous scroll listener before adding one, leaving
     * at most one attached.
     */
    private var topicScrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Read only in initHeaderView, so it must be set before onAttach to preselect a tag; a name
     * not among the tags falls back to the first.
     */
    var initialTag: String? = null

    /**
     * Ids of items the adapter reported as selected, in arrival order and possibly repeated;
     * flushed and sent with the next recommendation request, then cleared.
     */
    private var pendingExposureIds: MutableList<String> = mutableListOf()

    /**
     * Feeds gathered across one chained recommendation refresh; while empty, the next non-empty
     * page replaces the list instead of appending.
     */
    private var loadedFeeds: MutableList<BroadcastFeedItem> = mutableListOf()

    override fun onAttach() {
        super.onAttach()
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = BroadcastFeedAdapter(context, getSource())
        // Removing first keeps a reattach from stacking a second copy of the same spacing
        // decoration.
        binding.recyclerView.removeItemDecoration(itemDecoration)
        binding.recyclerView.addItemDecoration(itemDecoration)
        binding.recyclerView.itemAnimator = null
        binding.refreshLayout.setRefreshView(RefreshLoadingView(context))
        binding.refreshLayout.setLoadView(RefreshLoadingView(context))
        binding.refreshLayout.setRefreshEnabled(false)
        binding.refreshLayout.setLoadEnabled(false)
        // Pull gestures route through here: each returns false while a request is in flight,
        // otherwise starts the request and reports that it did.
        binding.refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun canLoadMore(): Boolean {
                if (loading) {
                    return false
                }
                loadMoreFeed()
                return true
            }

            override fun canRefresh(): Boolean {
                if (loading) {
                    return false
                }
                refreshFeed()
                return true
            }

        })
        // loadMore and refresh choose between the follow and recommendation sources, and the diff
        // callbacks decide how list updates rebind.
        feedPresenter = object : RecyclerRefreshLoadStatePresenter<BroadcastFeedItem>(binding.recyclerView.adapter as BroadcastFeedAdapter) {
            override fun loadMore() {
                super.loadMore()
                Logger.info(TAG, "loadMore, recommendType $recommendType, filterFollow $filterFollow")
                // The follow endpoint pages by the id of the last shown item; null when the list
                // is empty.
                val lastId = feedPresenter?.items?.lastOrNull()?.id
                // After a follow refresh came back empty the list shows recommended feeds, so
                // further pages come from the recommendation stream too.
                if (filterFollow && !feedEmpty) {
                    loadFollowFeed(lastId,
                        { list ->
                            loading = false
                            Logger.info(TAG, "load more follow success")
                            ServiceLocator.getService("broadcast", BroadcastApi::class.java).cacheFeeds(list)
                            feedPresenter?.appendPage(list)
                        },
                        { _, _ ->
                            loading = false
                            feedPresenter?.onLoadFailed()
                        })
                } else {
                    loadRecommendFeed(
                        { response ->
                            loading = false
                            Logger.info(TAG, "load more recommend success")
                            ServiceLocator.getService("broadcast", BroadcastApi::class.java).cacheFeeds(response.dataList)
                            feedPresenter?.appendPage(response.dataList)
                            if (response.dataList.isNotEmpty()) {
                                // Only after a non-empty page, since the card needs more feeds
                                // than its configured position.
                                insertTopicCard()
                            }
                        },
                        { _, _ ->
                            loading = false
                            feedPresenter?.onLoadFailed()
                        })
                }
            }

            override fun refresh() {
                // Captured before super.refresh() so that, if the follow list comes back empty,
                // the previous feeds without any topic card stay on screen.
                val oldFeeds = feedPresenter?.items?.filter {
                    it.contentType != BroadcastFeedItem.ContentType.TopicRecommend.type
                }
                super.refresh()
                // Each refresh restarts the type chain at Official with page 0.
                recommendType = RecommendType.Official.ordinal
                page = 0
                Logger.info(TAG, "refresh, filterFollow $filterFollow")
                if (filterFollow) {
                    loadFollowFeed(null,
                        { followFeeds ->
                            Logger.info(TAG, "load follow broadcast first page success")
                            loading = false
                            feedEmpty = followFeeds.isEmpty()
                            if (followFeeds.isNotEmpty()) {
                                feedPresenter?.refreshData(followFeeds)
                            } else {
                                // Example: 10 recommended feeds shown, user picks the follow tag,
                                // follow returns nothing; those 10 feeds stay and follow_empty_tip
                                // becomes visible.
                                feedPresenter?.refreshData(oldFeeds)
                            }
                            feedPresenter?.stateListener?.showFirstPage()
                            getHeaderView()?.findViewById<View>(R.id.follow_empty_tip)?.visibility =
                                if (feedEmpty) View.VISIBLE else View.GONE
                        },
                        { _, _ ->
                            loading = false
                            // Only the refresh UI resets on failure; the list keeps its prior
                            // content.
                            feedPresenter?.resetRefreshState()
                        })
                } else {
                    getHeaderView()?.findViewById<View>(R.id.follow_empty_tip)?.visibility = View.GONE
                    // Clearing makes the first non-empty page of the new chain replace the list.
                    loadedFeeds.clear()
                    loadNextRecommendPage()
                }
            }

            override fun isContentSame(oldItem: BroadcastFeedItem, newItem: BroadcastFeedItem): Boolean {
                // The last clause means topic recommendation cards never count as unchanged, so
                // they rebind on every diff, e.g. after their visible flag flips.
                return oldItem?.userLike == newItem?.userLike &&
                    oldItem?.commentCount == newItem?.commentCount &&
                    oldItem?.likeCount == newItem?.likeCount &&
                    oldItem?.contentType == newItem?.contentType &&
                    oldItem?.editTime == newItem?.editTime &&
                    newItem?.contentType != BroadcastFeedItem.ContentType.TopicRecommend.type
            }

            override fun isItemSame(oldItem: BroadcastFeedItem, newItem: BroadcastFeedItem): Boolean {
                // Identity is by id, with equalsNonEmpty deciding how empty ids compare.
                return oldItem?.id.equalsNonEmpty(newItem?.id)
            }

            // Returns a non-null payload when both items are topic cards or their image lists
            // match (a missing old list counts as empty), asking for a partial rebind; otherwise
            // null asks for a full one.
            override fun getChangePayload(oldPosition: Int, newPosition: Int): Any? {
                // data is the list before the update and items the list after it, matching old and
                // new positions.
                val oldItem = data?.get(oldPosition)
                val newItem = items[newPosition]
                if (oldItem is BroadcastFeedRecommendTopic && newItem is BroadcastFeedRecommendTopic) {
                    return true
                }
                if ((oldItem?.imageList ?: emptyList()) == newItem.imageList) {
                    return true
                }
                return null
            }
        }

        bindAdapterCallbacks()

        // Each load state gets its view: the shared empty, error and loading views from the inner
        // binding, and an inflated no-more footer with extra bottom padding.
        feedPresenter?.let { presenter ->
            presenter.attach(lifecycleOwner)
            presenter.stateListener.putView(RefreshLoadStateListener.State.EMPTY_CONTENT,
                binding.innerBinding.emptyView.root)
            presenter.stateListener.putView(RefreshLoadStateListener.State.HAS_NO_MORE,
                LayoutInflater.from(context)
                    .inflate(R.layout.broadcast_no_more_footer, null).apply {
                        setPadding(paddingLeft, dpToPx(20), paddingRight, dpToPx(80))
                    })
            presenter.stateListener.putView(RefreshLoadStateListener.State.HAS_ERROR,
                binding.innerBinding.errorView.root.apply {
                    // Retry goes through refreshFeed so it honors the loading guard.
                    findViewById<View>(R.id.retry_button).setDebouncedClickListener {
                        refreshFeed()
                    }
                })
            presenter.stateListener.putView(RefreshLoadStateListener.State.FIRST_PAGE,
                binding.innerBinding.loadingView.root)
            presenter.setRefreshLayout(binding.refreshLayout)
        }

        (binding.recyclerView.adapter as BroadcastFeedAdapter).rank = "hot"

        // The header must exist before feeds load, since refresh looks it up at header index 0.
        initHeaderView()
        // Topics load alongside the feed; whichever finishes later inserts the card once both
        // conditions hold.
        loadRecommendTopics()

        EventBuses.globalBus.register(this)
        lifecycleOwner.lifecycle.addObserver(this)

        (binding.recyclerView.adapter as BroadcastFeedAdapter).registerAdapterDataObserver(dataObserver)

    }

    /**
     * Used by every logged-in-only action; verifyLogin is given a callback that opens the live
     * community page link.
     */
    private fun promptLiveCommunityLogin() {
        ServiceLocator.getService(UserInfoService::class.java)
            .verifyLogin(context) {
                ServiceLocator.getService(IPluginLink::class.java).openLink(context,
                    "cloudgaming://topage?path=livecommunity")
            }
    }

    private fun getSource(): BroadcastFeedAdapter.Source {
        return BroadcastFeedAdapter.Source.square
    }

    /**
     * Index 0 is the header added by initHeaderView; null before it is added.
     */
    private fun getHeaderView(): View? {
        val adapter = binding.recyclerView.adapter as BroadcastFeedAdapter
        if (adapter.getHeaderCount() > 0) {
            return (binding.recyclerView.adapter as BroadcastFeedAdapter).getHeaderAt(0)
        }
        return null
    }

    /**
     * Splices a single topic card into the feed list and tracks whether it is on screen.
     */
    private fun insertTopicCard() {
        val feedCount = feedPresenter?.size ?: 0

        // Position in the feed list, not counting the header; configured remotely with default 3.
        val topicPosition = RemoteConfig.getInt("broadcast", "topic_position", 3)
        Logger.info(TAG, "feedCount $feedCount, topic position $topicPosition")
        // Example: with position 3, four feeds put the card at index 3 after the third feed; three
        // feeds skip insertion until a later page or topic load calls this again.
        if (recommendTopics.isNotEmpty() && feedCount > topicPosition) {
            // 查找是否已经存在话题推荐卡片，避免重复添加
            val existingTopicCard = feedPresenter?.items?.find {
                it.contentType == BroadcastFeedItem.ContentType.TopicRecommend.type
            }

            // Once a card is present nothing happens here, including no change to the scroll
            // listener.
            if (existingTopicCard == null) {
                // 找到话题卡位置后更新列表
                feedPresenter?.let {
                    val newItems =  ArrayList(feedPresenter?.items)

                    val topicItem = BroadcastFeedRecommendTopic().apply {
                        id = BroadcastFeedItem.ContentType.TopicRecommend.type.toString()
                        this.recommendTopics.addAll(this@BroadcastRecommendPresenter.recommendTopics)
                    }
                    // Inserting into a copy and passing it to setData lets the presenter diff old
                    // and new lists.
                    newItems.add(topicPosition, topicItem)
                    it.setData(newItems)
                }

                // 滚动停止时更新话题推荐卡片的可见状态
                topicScrollListener?.let { binding.recyclerView.removeOnScrollListener(it) }
                binding.recyclerView.addOnScrollListener(
                    object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                                return
                            }
                            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                            val headerCount = (recyclerView.adapter as BroadcastFeedAdapter).getHeaderCount()
                            // Adapter positions include headers, so the card sits at topicPosition
                            // + headerCount; e.g. one header and position 3 gives 4, visible when
                            // the first fully visible position is at most 4 and the last visible
                            // at least 4.
                            val topicVisible =
                                layoutManager.findFirstCompletelyVisibleItemPosition() <= topicPosition + headerCount && topicPosition + headerCount <= layoutManager.findLastVisibleItemPosition()
                            Logger.info(TAG, "recommend topic visible $topicVisible")
                            // The list may have shrunk through deletions; the nullable cast skips
                            // the flag when another item now occupies that index.
                            if ((feedPresenter?.size ?: 0) > topicPosition) {
                                feedPresenter?.let {
                                    val list = ArrayList(feedPresenter?.items)
                                    (list[topicPosition] as? BroadcastFeedRecommendTopic)?.visible = topicVisible
                                    it.setData(list)
                                }
                            }
                        }
                    }.also { topicScrollListener = it }
                )
            }
        }
    }

    /**
     * Undoes onAttach's registrations; the as? cast skips unregistering when the adapter isn't a
     * BroadcastFeedAdapter.
     */
    override fun onDetach() {
        super.onDetach()
        feedPresenter?.detach()
        (binding.recyclerView.adapter as? BroadcastFeedAdapter)?.unregisterAdapterDataObserver(dataObserver)
        EventBuses.globalBus.unregister(this)
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    @Subscribe("publish_broadcast_success")
    fun on(event: PublishBroadcastSuccessEvent) {
        Logger.info(TAG, "publish broadcast success")
        // Refreshes only while resumed; otherwise the reload waits for the next ON_RESUME.
        if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.RESUMED) {
            refreshFeed()
        } else {
            pendingRefresh = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (pendingRefresh) {
            pendingRefresh = false
            refreshFeed()
        }
    }

    /**
     * Flushes viewed ids when the screen is switched away, without clearing them.
     */
    fun onSwitchOut() {
        Logger.info(TAG, "onSwitchOut")
        flushExposedIds()
    }

    @Subscribe("broadcast_feed_update")
    fun on(event: BroadcastFeedUpdateEvent) {
        Logger.info(TAG, "broadcast ${event.feedId} updated")
        if (!event.feedId.isNullOrEmpty()) {
            // Fetches the edited item and swaps it into place in the list.
            ServiceLocator.getService("broadcast", BroadcastApi::class.java).getFeedDetail(event.feedId,
                response = { item ->
                    feedPresenter?.let {
                        // indexOf uses BroadcastFeedItem equality to locate the stale copy; an
                        // item not in the list is ignored.
                        val idx = it.items.indexOf(item)
                        if (idx >= 0) {
                            // Carries over the hot flag from the listed copy so the replacement
                            // keeps it.
                            item.isHot = it.items[idx].isHot
                            val newList = it.items.toMutableList()
                            newList[idx] = item
                            it.setData(newList)
                        }
                    }
                },
                error = { code, msg ->
                    Logger.warn(TAG, "code $code, msg $msg")
                })
        }
    }

    /**
     * Installs the adapter's click, select and exposure callbacks; like, more, share and music
     * actions need a login and otherwise prompt for one.
     */
    private fun bindAdapterCallbacks() {
        val adapter = binding.recyclerView.adapter as BroadcastFeedAdapter

        adapter.gameClickListener = object : BroadcastFeedAdapter.GameClickListener {
            override fun onGameClick(gameCode: String?) {
                Logger.info(TAG, "click game $gameCode")
                if (gameCode.isNullOrEmpty()) {
                    return
                }
                adapter.openGameDetail(gameCode)
            }
        }
        adapter.likeListener = object : BroadcastFeedAdapter.LikeListener {
            override fun onLikeClick(item: BroadcastFeedItem) {
                if (LoginStore.getInstance().isLoggedIn()) {
                    adapter.toggleLike(item)
                } else {
                    promptLiveCommunityLogin()
                }
            }
        }
        adapter.moreClickListener = object : BroadcastFeedAdapter.MoreClickListener {
            override fun onMoreClick(item: BroadcastFeedItem) {
                if (LoginStore.getInstance().isLoggedIn()) {
                    adapter.showMoreDialog(item)
                } else {
                    promptLiveCommunityLogin()
                }
            }
        }
        adapter.shareClickListener = object : BroadcastFeedAdapter.ShareClickListener {
            override fun onShareClick(item: BroadcastFeedItem) {
                if (LoginStore.getInstance().isLoggedIn()) {
                    adapter.shareFeed(item)
                } else {
                    promptLiveCommunityLogin()
                }
            }
        }
        adapter.playMusicListener = object : BroadcastFeedAdapter.PlayMusicListener {
            override fun onPlayMusicClick(item: BroadcastFeedItem) {
                if (LoginStore.getInstance().isLoggedIn()) {
                    adapter.playMusic(item)
                } else {
                    promptLiveCommunityLogin()
                }
            }
        }
        adapter.itemSelectListener = object : BroadcastFeedAdapter.ItemSelectListener {
            override fun onItemSelect(item: BroadcastFeedItem) {
                if (item.id.isNullOrEmpty()) {
                    return
                }
                // Only ids are kept; duplicates are not filtered.
                pendingExposureIds.add(item.id!!)
            }
        }

        adapter.exposeListener = object : BroadcastFeedAdapter.ExposeListener {

            // Reports which recommended topics were shown, skipping empty lists.
            override fun onExpose(topics: List<String>) {
                if (topics.isEmpty()) {
                    return
                }
                ReportFactory.getReporter().report(
                    "broadcast_topic_recommend_show",
                    mapOf(
                        "page" to BroadcastFeedAdapter.Source.square.name,
                        "topics" to topics
                    )
                )
            }
        }

        adapter.topicClickListener = object : BroadcastFeedAdapter.OnTopicClickListener {
            override fun onTopicClick(topicId: String?, extras: Bundle?) {
                if (topicId.isNullOrEmpty()) {
                    return
                }
                val source = BroadcastFeedAdapter.Source.square
                adapter.openTopic(topicId, source.name)
                // Only clicks flagged with recommend_topic in extras are reported as topic-card
                // clicks.
                if (extras != null && extras.getBoolean("recommend_topic")) {
                    ReportFactory.getReporter().report(
                        "broadcast_topic_recommend_click",
                        mapOf(
                            "page" to source.name,
                            "topic" to topicId
                        )
                    )
                }
            }
        }

    }

    /**
     * After any full change or insert, the first SHARE_PC item in the adapter's list gets its
     * share tip flag set.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            val item = (binding.recyclerView.adapter as BroadcastFeedAdapter).feedList.find {
                    it.type == BroadcastFeedItem.Type.SHARE_PC.ordinal }
            item?.showSharePcTip = true

        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            val item = (binding.recyclerView.adapter as BroadcastFeedAdapter).feedList.find {
                    it.type == BroadcastFeedItem.Type.SHARE_PC.ordinal }
            item?.showSharePcTip = true
        }
    }

    /**
     * 头部视图
     */
    private fun initHeaderView() {
        val adapter = binding.recyclerView.adapter as BroadcastFeedAdapter
        // Tag order matters: index 0 is the recommendation stream and index 1, present only when
        // logged in, is the follow stream.
        val tag = BroadcastFilterTag("推荐")
        filterTags.add(tag)
        if (LoginStore.getInstance().isLoggedIn()) {
            filterTags.add(BroadcastFilterTag("我的关注"))
        }

        val headerView = LayoutInflater.from(context).inflate(R.layout.broadcast_recommend_header, null)
        val recyclerView = headerView.findViewById<ExpandRecyclerView>(R.id.filter_tag_list)
        val expandAdapter = CommonExpandAdapter<BroadcastFilterTag>(headerView.context)
        expandAdapter.setItems(filterTags)
        // Returns false to reject a tag change while loading; otherwise sets filter and rank,
        // reports pending card shows, refreshes and accepts.
        expandAdapter.setExpandInterceptor { tagProvider ->
            if (loading) {
                Logger.info(TAG, "isLoading, select invalid")
                false
            } else {
                // Matching goes through BroadcastFilterTag.equals, which compares tag names.
                filterFollow = filterTags.indexOf(tagProvider) == 1
                if (filterFollow) {
                    ReportFactory.getReporter().track("broadcast_friend_only")
                }
                adapter.rank = if (filterFollow) "focus" else "hot"
                reportCardShow()
                refreshFeed()
                true
            }
        }
        recyclerView.setExpandAdapter(expandAdapter)
        if (!initialTag.isNullOrEmpty()) {
            // indexOf gives -1 for an unknown name, which coerceAtLeast turns into 0.
            recyclerView.setSelectedIndex(filterTags.indexOf(BroadcastFilterTag(initialTag!!)).coerceAtLeast(0))
        } else {
            recyclerView.setSelectedIndex(0)
        }
        recyclerView.addItemDecoration(SpacingItemDecoration(0, dpToPx(8)))
        // Runs once, after the first layout, when the header height is known.
        headerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                val layoutParams: RecyclerView.LayoutParams =
                    v.layoutParams as RecyclerView.LayoutParams
                layoutParams.topMargin = dpToPx(16)
                layoutParams.bottomMargin = dpToPx(8)
                v.layoutParams = layoutParams
                val stateView = binding.innerBinding.root
                val stateLayoutParams =
                    stateView.layoutParams as ConstraintLayout.LayoutParams
                // Pushes the state views below the header: header height plus 32dp.
                stateLayoutParams.topMargin = v.height + dpToPx(32)
                stateView.layoutParams = stateLayoutParams
            }
        })

        adapter.addHeader(headerView)
    }

    /**
     * Public entry for a full reload; ignored while a request chain is running.
     */
    fun refreshFeed() {
        Logger.info(TAG, "load first page, isLoading $loading")
        if (loading) {
            return
        }
        loading = true
        feedPresenter?.refresh()
    }

    /**
     * 加载关注用户动态
     */
    private fun loadFollowFeed(source: String?,
        response: SimpleHttp.ResponseCallback<List<BroadcastFeedItem>>,
        error: SimpleHttp.ErrorCallback) {
        // Always asks for recommendations to be included and clears loading before handing the
        // result to the caller.
        ServiceLocator.getService("broadcast", BroadcastApi::class.java).loadFollowFeeds(
            includeRecommend = true,
            lastId = source,
            response = { list ->
                Logger.info(TAG, "load follow feed success, ${list.size}")
                loading = false
                response.onSuccess(list)
            },
            error = { code, msg ->
                loading = false
                error.onError(code, msg)
            })
    }

    /**
     * Same guard as refreshFeed, applied to the next page.
     */
    private fun loadMoreFeed() {
        Logger.info(TAG, "load next page, isLoading $loading")
        if (loading) {
            return
        }
        loading = true
        feedPresenter?.loadMore()
    }

    /**
     * Posts viewed ids only when logged in but reports card shows either way; the ids remain until
     * loadRecommendFeed clears them.
     */
    private fun flushExposedIds() {
        if (!pendingExposureIds.isNullOrEmpty() && LoginStore.getInstance().isLoggedIn()) {
            Logger.info(TAG, "post view broadcast: ${pendingExposureIds}")
            ServiceLocator.getService("broadcast", BroadcastApi::class.java)
                .postViewedBroadcasts(pendingExposureIds)
        }

        reportCardShow()
    }

    private fun reportCardShow() {
        if (!pendingExposureIds.isNullOrEmpty()) {
            ReportFactory.getReporter().report(
                "broadcast_card_show",
                mapOf(
                    "ids" to pendingExposureIds,
                    "source" to BroadcastFeedAdapter.Source.square.name,
                    "rank" to if (filterFollow) {
                        "focus"
                    } else {
                        "hot"
                    }
                ),
            )
        }
    }

    private fun loadRecommendTopics() {
        ServiceLocator.getService("broadcast", BroadcastApi::class.java).loadRecommendTopics(0, 18, { topics ->
            recommendTopics.clear()
            recommendTopics.addAll(topics)
            insertTopicCard()
        })
    }

    /**
     * Filter tag for the header list; equality is by name so indexOf can find tags built from a
     * string.
     */
    class BroadcastFilterTag(private val tagName: String) : CommonExpandAdapter.TagProvider {

        override fun equals(other: Any?): Boolean {
            return tagName.equalsNonEmpty(
                (other as BroadcastFilterTag).tagName
            )
        }

        override fun getTagName(): String {
            return tagName
        }
    }

    /**
     * 按当前推荐类型加载推荐流，当前类型没有更多数据时继续加载下一种类型
     */
    private fun loadNextRecommendPage() {
        // Captured before the request because loadRecommendFeed may advance recommendType in its
        // callback.
        val type = recommendType
        loadRecommendFeed(
            { response ->
                if (response.dataList.isNotEmpty()) {
                    if (loadedFeeds.isNotEmpty()) {
                        // Later pages of the same chain append at the end.
                        feedPresenter?.insertData(response.dataList, feedPresenter?.size ?: 0)
                    } else {
                        feedPresenter?.refreshData(response.dataList)
                    }

                    loadedFeeds.addAll(response.dataList)

                    insertTopicCard()

                    feedPresenter?.stateListener?.showFirstPage()
                }

                // Chains into the next type unless the current type is Normal or still has more.
                // Example, logged in: Official returns hasMore false, so Personal is requested; if
                // Personal also ends, Normal is requested and its response clears loading.
                if (type != RecommendType.Normal.ordinal && !response.hasMore) {
                    loadNextRecommendPage()
                } else {
                    loading = false
                }
            },
            { _, _ ->
                loading = false
                feedPresenter?.resetRefreshState()
            }
        )
    }

    /**
     * 加载推荐流
     */
    private fun loadRecommendFeed(onResponse: SimpleHttp.ResponseCallback<BroadcastRecommendListResponse>?,
                                  onError: SimpleHttp.ErrorCallback?) {
        // The captured type decides paging and advancement in the callback, whatever recommendType
        // becomes meanwhile.
        val type = recommendType
        Logger.info(TAG, "load recommend feed list, type $type")

        // Flushing first posts and reports the ids before they are sent with this request.
        flushExposedIds()

        // toList passes a snapshot, since the list is cleared right after the call is issued.
        ServiceLocator.getService("broadcast", BroadcastApi::class.java).loadRecommendFeeds(
            type,
            pendingExposureIds.toList(),
            page = page,
            response = { response ->
                Logger.info(TAG, "load recommend feed success, type $type, feeds ${response.dataList.map { it.id }}, has more ${response.hasMore}")


                if (type == RecommendType.Normal.ordinal || type == RecommendType.Unlogin.ordinal) {
                    // 普通推荐和未登录推荐是有分页的，需要自增页码；而其他推荐是没有分页的
                    page += 1
                }

                if (!response.hasMore) {
                    // 当前类型没有更多数据时切换到下一种推荐类型
                    if (type == RecommendType.Official.ordinal) {
                        // Example: Official ending moves to Personal when logged in or Unlogin
                        // otherwise; either of those ending moves to Normal, which never advances.
                        recommendType = if (LoginStore.getInstance().isLoggedIn()) {
                            RecommendType.Personal.ordinal
                        } else {
                            RecommendType.Unlogin.ordinal
                        }
                    } else if (type == RecommendType.Personal.ordinal || type == RecommendType.Unlogin.ordinal) {
                        recommendType = RecommendType.Normal.ordinal
                    }
                }
                onResponse?.onSuccess(response)
            },
            error = { code, msg ->
                onError?.onError(code, msg)
            }
        )

        // Cleared as soon as the request is issued, not when it completes.
        pendingExposureIds.clear()
    }

    @Subscribe("broadcast_feed_delete")
    fun on(event: BroadcastFeedDeleteEvent) {
        Logger.info(TAG, "broadcast ${event.feedId} delete")
        if (event.feedId.isNullOrEmpty()) {
            return
        }
        feedPresenter?.let {
            val newFeeds = ArrayList(it.items)
            // Every item whose id matches is removed, then the copy goes to setData for diffing.
            newFeeds.removeAll { item ->
                item.id.equalsNonEmpty(event.feedId)
            }
            it.setData(newFeeds)
        }
    }
}

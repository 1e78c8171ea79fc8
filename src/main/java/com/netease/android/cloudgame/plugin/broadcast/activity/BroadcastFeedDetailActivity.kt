/*
 * Shows one broadcast feed: its header, and a comments list and a likes list that share one
 * container, with only one of them visible at a time. onCreate reads the feed id, attaches the
 * header presenter and both fragments, wires the buttons and registers on the global event bus,
 * then loads the feed. When the feed arrives, the header, the counts and the refresh action all
 * use the cached item. Later like, unlike, comment, reply and delete events for the same feed id
 * update that item and the lists in place. onDestroy unregisters only when onCreate got past the
 * empty-id check.
 */
package com.netease.android.cloudgame.plugin.broadcast.activity

import android.os.Bundle
import api.BroadcastApi
import app.binding2.CoordinatorScreenBinding
import app.res.idsB.ResIdBulk
import app.res2.ServiceLocator
import app.toast.ToastUtils
import broadcast.CommentActionListener
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.api.share.interfaces.ShareStruct
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.broadcast.dialog.CommentDialog
import com.netease.android.cloudgame.plugin.broadcast.fragment.FeedCommentsFragment
import com.netease.android.cloudgame.plugin.broadcast.fragment.FeedLikesFragment
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastCommentList
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastReplyList
import com.netease.android.cloudgame.plugin.broadcast.presenter.BroadcastFeedDetailHeaderPresenter
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import databinding.BroadcastFeedHeaderBinding
import events.BroadcastFeedDeleteEvent
import events.CommentAddedEvent
import events.LikeEvent
import events.ReplyAddedEvent
import events.UnlikeEvent
import logging.Logger
import share.ShareService

/**
 * One feed (extras FEED_ID, LOG_SOURCE): its header, its comments and likes (the title switches
 * between them), a like toggle, commenting, sharing and the feed menu. Closes when the feed is
 * deleted or cannot be loaded.
 */
@Route(path = "/broadcast/BroadcastFeedDetailActivity")
class BroadcastFeedDetailActivity : BaseActivity() {

    lateinit var viewBinding: CoordinatorScreenBinding
    /**
     * Read from the FEED_ID extra; once onCreate passes its empty check, it is non-empty for the
     * rest of the activity's life, which the !! in commentActionListener relies on.
     */
    var feedId: String? = null
    /**
     * Null until loadFeed succeeds; the click handlers and event handlers that need it do nothing
     * until then.
     */
    var item: BroadcastFeedItem? = null
    private var logSource: String? = null
    private lateinit var headerPresenter: BroadcastFeedDetailHeaderPresenter
    private lateinit var commentsFragment: FeedCommentsFragment
    private lateinit var likesFragment: FeedLikesFragment
    /**
     * False while the comments list is shown and true while the likes list is shown; updateCounts
     * uses it to choose the title order.
     */
    private var showingLikes = false

    /**
     * Both callbacks open a CommentDialog on this feed; one carries the reply being answered, the
     * other the comment being answered.
     */
    private val commentActionListener = object : CommentActionListener {
        override fun onReplyClick(commentId: String, reply: BroadcastReplyList.ReplyItem) {
            CommentDialog(feedId!!, commentId, reply, this@BroadcastFeedDetailActivity).show()
        }

        override fun onCommentClick(comment: BroadcastCommentList.CommentItem) {
            CommentDialog(feedId!!, comment, this@BroadcastFeedDetailActivity).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        feedId = intent?.getStringExtra("FEED_ID")
        logSource = intent?.getStringExtra("LOG_SOURCE")
        Logger.i(TAG, "open feed $feedId from $logSource")
        viewBinding = CoordinatorScreenBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        val id = feedId
        // A missing or empty id closes the activity before the presenter, fragments and bus
        // registration exist, and onDestroy checks for exactly this case.
        if (id.isNullOrEmpty()) {
            finish()
            return
        }

        headerPresenter = BroadcastFeedDetailHeaderPresenter(this,
            BroadcastFeedHeaderBinding.inflate(layoutInflater, viewBinding.headerLayout, true))
        headerPresenter.onAttach()

        commentsFragment = FeedCommentsFragment.newInstance(id, commentActionListener)
        likesFragment = FeedLikesFragment.newInstance(id)
        // commitNow attaches both fragments at once, so switchList and the event handlers can call
        // them right away. The likes list starts hidden, which matches showingLikes being false.
        supportFragmentManager.beginTransaction()
            .replace(ResIdBulk.cardLayout, commentsFragment) // drops the lists a recreation restored
            .add(ResIdBulk.cardLayout, likesFragment)
            .hide(likesFragment)
            .commitNow()

        viewBinding.closeButton.setDebouncedClickListener { finish() }
        // The title toggles between the lists; for example, tapping it while comments are shown
        // calls switchList(true).
        viewBinding.titleView.setDebouncedClickListener { switchList(!showingLikes) }
        // backButton and avatarImage run the same LikeClickAction, and only once the feed is
        // loaded.
        viewBinding.backButton.setDebouncedClickListener { item?.let { LikeClickAction(this).invoke() } }
        viewBinding.avatarImage.setDebouncedClickListener { item?.let { LikeClickAction(this).invoke() } }
        viewBinding.moreButton.setDebouncedClickListener { item?.let { InstallActionBarMenuAction(this).invoke() } }
        viewBinding.coverImage.setDebouncedClickListener { item?.let { share(it) } }
        // This handler needs only the id, not the loaded item, so commenting works before the feed
        // arrives.
        viewBinding.dividerView.setDebouncedClickListener { CommentDialog(id, this).show() }

        // The bus is registered before loading, so events that come in early are dropped by the
        // handlers' null-item or id checks rather than missed entirely.
        EventBuses.globalBus.register(this)
        loadFeed(id)
    }

    override fun onDestroy() {
        // headerPresenter is initialized only on the path that also registers on the bus, so this
        // check pairs the unregister and detach with the earlier register and attach.
        if (this::headerPresenter.isInitialized) {
            EventBuses.globalBus.unregister(this)
            headerPresenter.onDetach()
        }
        super.onDestroy()
    }

    private fun loadFeed(id: String) {
        // The success callback bails out if the activity is finishing or destroyed, so a late
        // response never binds a detached presenter. A failure shows the server message and closes
        // the activity.
        ServiceLocator.getService("broadcast", BroadcastApi::class.java).getFeedDetail(id, { feed ->
            if (isFinishing || isDestroyed) return@getFeedDetail
            item = feed
            headerPresenter.bind(feed)
            updateCounts()
            // RefreshFullyAction runs only after item is set, so it sees the loaded feed.
            RefreshFullyAction(this).invoke()
        }) { _, msg ->
            ToastUtils.showToastText(msg)
            finish()
        }
    }

    /**
     * Hides one fragment and shows the other synchronously, then rewrites the title so the shown
     * list's count comes first.
     */
    private fun switchList(likes: Boolean) {
        showingLikes = likes
        supportFragmentManager.beginTransaction()
            .hide(if (likes) commentsFragment else likesFragment)
            .show(if (likes) likesFragment else commentsFragment)
            .commitNow()
        updateCounts()
    }

    /** The title names the shown list with both counts; the like button shows the like state and count. */
    private fun updateCounts() {
        val feed = item ?: return
        viewBinding.titleView.text = if (showingLikes) {
            "赞 ${feed.likeCount} · 评论 ${feed.commentCount}"
        } else {
            "评论 ${feed.commentCount} · 赞 ${feed.likeCount}"
        }
        // The like count is shown on backButton and the like state is mirrored on both backButton
        // and avatarImage, matching the two views wired to LikeClickAction.
        viewBinding.backButton.text = feed.likeCount.toString()
        viewBinding.backButton.isSelected = feed.userLike
        viewBinding.avatarImage.isSelected = feed.userLike
    }

    private fun share(feed: BroadcastFeedItem) {
        val request = ShareStruct.ShareRequest()
        request.channel = arrayOf("QQSession", "QQZone", "WXSession", "WXTimeline", "CGCopy", "CGGroup", "CGFriend")
        request.title = "分享了一条广播"
        request.description = feed.desc ?: ""
        // The web link is built from the base URL and the feed id.
        request.url = "${ApiUrls.webBaseUrl}/index.html#/community2detail/${feed.id}"
        // The same parameter string is used for both friend shares and group shares.
        val param = "{action: \"shareFeed\", id: \"${feed.id}\"}"
        request.friendShareParam = param
        request.groupShareParam = param
        ServiceLocator.get("share", ShareService::class.java).shareRequest(this, request, ShareChannelListener(this))
    }

    @Subscribe("broadcast_like")
    fun on(event: LikeEvent) {
        val feed = item ?: return
        // Events for other feeds are ignored, as they are in every handler below.
        if (event.feedId != feedId) return
        feed.userLike = true
        feed.likeCount += 1
        likesFragment.insertLike(event.item)
        updateCounts()
    }

    @Subscribe("broadcast_unlike")
    fun on(event: UnlikeEvent) {
        val feed = item ?: return
        if (event.feedId != feedId) return
        feed.userLike = false
        // The count is clamped, so an unlike arriving at 0 leaves it at 0 instead of -1.
        feed.likeCount = (feed.likeCount - 1).coerceAtLeast(0)
        likesFragment.removeOwnLike()
        updateCounts()
    }

    @Subscribe("broadcast_comment_added")
    fun on(event: CommentAddedEvent) {
        if (event.feedId != feedId) return
        // The count is bumped only if the feed is loaded, but the comment is added to the list
        // either way.
        item?.let { it.commentCount += 1 }
        commentsFragment.addComment(event.item)
        updateCounts()
    }

    @Subscribe("broadcast_reply_added")
    fun on(event: ReplyAddedEvent) {
        if (event.feedId != feedId) return
        // A reply changes no count that is shown here, so only the comments list is asked to
        // refresh.
        commentsFragment.refreshIfVisible()
    }

    @Subscribe("broadcast_feed_delete")
    fun on(event: BroadcastFeedDeleteEvent) {
        if (event.feedId == feedId) finish()
    }

    companion object {
        private const val TAG = "BroadcastFeedDetailActivity"
    }
}

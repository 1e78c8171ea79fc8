/*
 * Shows a list of GameInfo entries in a grid RecyclerView, with header and footer rows handled by
 * HeaderFooterRecyclerAdapter. Each data item becomes one of three cards: a loading placeholder, a
 * horizontally scrolling recommend-broadcast card, or a game card. The game card's layout is
 * chosen once from the constructor's platform string. onAttachedToRecyclerView must run with a
 * GridLayoutManager so headers, footers and broadcast cards span the whole row. Binding a game
 * card near the end of the list calls loadMoreListener, and binding a broadcast card builds its
 * child views and sends exposure reports to ReportServiceHolder.
 */
package com.netease.android.cloudgame.plugin.game.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contract.UserInfoService
import app.ids.ColorIds
import app.ids.DrawableIds
import app.ids.GameModule
import app.ids.LayoutIds
import app.ids.StringIds
import app.ids.ViewIds
import app.recommend.RecommendBroadcastData
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.text.CenteredImageSpan
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import com.netease.android.cloudgame.api.broadcast.model.RecommendBroadcastFeedItem
import com.netease.android.cloudgame.commonui.view.CustomHorizontalScrollView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.game.view.GameActionButton
import com.netease.android.cloudgame.plugin.game.view.GameRecommendBroadcastItemView
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setRoundCorners
import com.netease.android.cloudgame.utils.setTextOrHide
import router.Router

class GameGridAdapter(context: Context, private val platform: String?) :
    HeaderFooterRecyclerAdapter<RecyclerView.ViewHolder, GameInfo>(context) {

    /**
     * The ordinals are the integer view types passed between getItemType and onCreateItemHolder,
     * so reordering the constants changes those integers consistently for both sides.
     */
    enum class ViewType {
        MOBILE,
        PC,
        LOADING,
        RECOMMEND_BROADCAST,
    }

    /**
     * Fixed at construction: only the exact string "pc" selects the PC layout, and any other
     * value, null included, selects MOBILE.
     */
    private val viewType: Int = if (platform == "pc") ViewType.PC.ordinal else ViewType.MOBILE.ordinal

    /**
     * Invoked from onBindItem for every game card bound within the last six data items, so it can
     * fire several times in a row and must tolerate repeated calls.
     */
    var loadMoreListener: (() -> Unit)? = null

    init {
        // With stable ids, getItemId must return the same id for the same row across data changes.
        setHasStableIds(true)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        (recyclerView.layoutManager as GridLayoutManager).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // With spanCount 3, a header or broadcast card fills a row alone, while three
                    // game cards share one row.
                    return if (isHeaderPosition(position) || isFooterPosition(position)) {
                        this@apply.spanCount
                    } else {
                        val item = items[toDataPosition(position)]
                        // Full-row width is decided here by gameCode, whereas getItemType picks
                        // the broadcast holder by testing the item's class.
                        if (item.gameCode == "client_game_code_recommend_broadcast") {
                            this@apply.spanCount
                        } else {
                            1
                        }
                    }
                }
            }
        }
    }

    override fun getItemType(position: Int): Int {
        // LOADING_ITEM is matched by GameInfo equality, so only items equal to the shared
        // placeholder get the loading holder.
        return if (items[toDataPosition(position)] == LOADING_ITEM) {
            ViewType.LOADING.ordinal
        } else if (items[toDataPosition(position)] is RecommendBroadcastData) {
            ViewType.RECOMMEND_BROADCAST.ordinal
        } else {
            viewType
        }
    }

    override fun getItemId(position: Int): Long {
        if (isHeaderPosition(position)) {
            // Header and footer ids are their objects' hash codes; the footer index removes
            // headers and items, e.g. 2 headers and 10 items put position 12 at footers[0].
            return headers[position].hashCode().toLong()
        } else if (isFooterPosition(position)) {
            return footers[position - headerCount - itemsCount].hashCode().toLong()
        }
        val item = items[toDataPosition(position)]
        return if (item == LOADING_ITEM) {
            // The placeholder's id is its adapter position, so the id changes if rows are inserted
            // before it.
            position.toLong()
        } else if (item is RecommendBroadcastData) {
            (item.subtitle ?: "").hashCode().toLong()
        } else {
            // Game cards use GameInfo.hashCode, so items with equal hashes get equal ids.
            item.hashCode().toLong()
        }
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        when (holder) {
            is ViewHolder -> {
                val pos = toDataPosition(position)
                val item = items[pos]
                holder.bindData(item)

                // Example: with 20 items, pos 14 gives 6 and triggers loading while pos 13 gives 7
                // and does not; loading and broadcast holders never trigger it.
                if (items.size - pos <= 6) {
                    loadMoreListener?.invoke()
                }
            }
            is RecommendBroadcastViewHolder -> {
                val pos = toDataPosition(position)
                // The cast holds because getItemType only returns the broadcast type for
                // RecommendBroadcastData items.
                val data = items[pos] as RecommendBroadcastData
                holder.bindData(data)
            }
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType.LOADING.ordinal -> {
                // The loading layout follows the platform field rather than the viewType argument,
                // matching the choice made for game cards.
                val layoutId = if (platform == "pc") {
                    LayoutIds.pcGameLoadingItem
                } else {
                    LayoutIds.mobileGameLoadingItem
                }
                LoadingViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
            }
            ViewType.RECOMMEND_BROADCAST.ordinal -> {
                RecommendBroadcastViewHolder(
                    LayoutInflater.from(context).inflate(LayoutIds.recommendBroadcastItem, parent, false)
                )
            }
            else -> {
                val layoutId = if (viewType == ViewType.PC.ordinal) {
                    LayoutIds.pcGameItem
                } else {
                    LayoutIds.mobileGameItem
                }
                ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
            }
        }
    }

    /**
     * Binds one GameInfo into a PC or mobile game card, wiring detail navigation, the badge, PC
     * share info and the action button.
     */
    inner class ViewHolder(val self: View) : RecyclerView.ViewHolder(self) {
        private var boundItem: GameInfo? = null

        fun bindData(item: GameInfo) {
            // A holder rebound to an equal item keeps its current views and click listeners, so
            // changed data must compare unequal to redraw.
            if (boundItem == item) {
                return
            }
            boundItem = item

            // Views are looked up on every bind, and each !! throws if the inflated layout lacks
            // that id, so both game layouts must contain these views.
            val iconView = self.findViewById<ImageView>(ViewIds.gameIcon)!!
            ImageLoader.load(self.context, iconView, item.icon, ColorIds.iconPlaceholder)

            val titleView = self.findViewById<TextView>(ViewIds.gameName)!!
            titleView.text = item.name

            // resolveBadgeType returns 0 when no badge applies, which clears any image left from a
            // previous item.
            self.findViewById<ImageView>(ViewIds.gameBadge)!!.setImageResource(resolveBadgeType(item))

            self.findViewById<View>(ViewIds.gameContent)!!.setDebouncedClickListener {
                GameModule.getInstance().jumpToGameDetail(self.context, item.gameCode, ActivityExtra.GameDetailActivity.SceneValue.DEFAULT.name, null)
            }

            // The sharePcInfo view is only looked up on the PC platform, so the mobile layout does
            // not need it.
            if (platform == "pc") {
                if (item.sharepcInfo != null) {
                    val v = self.findViewById<TextView>(ViewIds.sharePcInfo)!!
                    // A null nickname is formatted as an empty string rather than skipping the
                    // line.
                    val shareInfo = formatResString(StringIds.sharePcInfoFormat, item.sharepcInfo!!.nickname ?: "")
                    val realStr = SpannableStringBuilder(shareInfo)
                    // the appended last character is shown as the arrow icon
                    realStr.append(StringIds.imageSpanPlaceholder.getResString())
                    realStr.setSpan(
                        CenteredImageSpan(getDrawable(DrawableIds.arrowIcon)),
                        realStr.length - 1, realStr.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    v.setTextOrHide(realStr)
                    v.setDebouncedClickListener {
                        // sharepcInfo is read again at click time, and navigation happens only
                        // when articleId is non-empty.
                        if (!item.sharepcInfo!!.articleId.isNullOrEmpty()) {
                            Router.getInstance()
                                .build("/broadcast/BroadcastFeedDetailActivity")
                                .withString("FEED_ID", item.sharepcInfo!!.articleId)
                                .navigation(v.context)
                        }
                    }
                } else {
                    val v = self.findViewById<TextView>(ViewIds.sharePcInfo)!!
                    v.visibility = View.GONE
                }
            }

            val actionBtn = self.findViewById<GameActionButton>(ViewIds.gameActionButton)!!
            actionBtn.setState(
                GameActionButton.GameActionButtonState().apply {
                    gameId = item.gameCode
                    status = item.status
                    packageName = item.reservationStatus
                    platform = item.gameOpenAction
                    gameName = item.gameOpenActionGameCode
                    // roomId receives the platform's tab name from getTabName, not a value from
                    // the item.
                    roomId = getTabName()
                    queued = item.isLimitTime()
                    downloadInfo = item.gameDownloadInfo
                    isVip = item.isSkipDetailPage()
                    playCount = item.openType
                    coverUrl = item.openContent
                    queueKey = item.gameType
                }
            )
            // Taps anywhere in the action area are forwarded to the button's own click handling.
            self.findViewById<View>(ViewIds.gameActionArea)!!.setDebouncedClickListener {
                actionBtn.onButtonClick()
            }
        }
    }

    class LoadingViewHolder(self: View) : RecyclerView.ViewHolder(self)

    /**
     * Builds a full-width card holding one child view per feed item and reports which children
     * become visible.
     */
    class RecommendBroadcastViewHolder(private val self: View) : RecyclerView.ViewHolder(self) {

        private var boundBroadcast: RecommendBroadcastData? = null

        private val titleView = self.findViewById<TextView>(ViewIds.broadcastTitle)!!
        private val subtitleView = self.findViewById<TextView>(ViewIds.broadcastSubtitle)!!
        private val topicView = self.findViewById<TextView>(ViewIds.broadcastTopic)!!
        val broadcastContainer: LinearLayout = self.findViewById<LinearLayout>(ViewIds.broadcastContainer)!!
        private val scrollView = self.findViewById<CustomHorizontalScrollView>(ViewIds.broadcastScrollView)!!

        // This set is cleared on each new bind, so the scroll listener reports each child index
        // at most once per bound card.
        private val shownPositions = hashSetOf<Int>()

        init {
            // Margins are set only when the view already carries RecyclerView.LayoutParams at
            // construction; otherwise they are skipped.
            self.layoutParams?.let {
                if (it is RecyclerView.LayoutParams) {
                    it.leftMargin = 6.dpToPx()
                    it.rightMargin = 6.dpToPx()
                    it.topMargin = 9.dpToPx()
                    it.bottomMargin = 7.dpToPx()
                }
            }
            topicView.setRoundCorners(11.dpToPx())
            scrollView.onScrollChildListener = object : CustomHorizontalScrollView.OnScrollChildListener {
                // Example: with shownPositions {0, 1} and visible [1, 2], only [2] is reported and
                // then added, so each index is reported at most once per bound card.
                override fun onScrollChange(visibleChildren: List<Int>) {
                    val newPositions = visibleChildren.filter { !shownPositions.contains(it) }
                    if (newPositions.isNotEmpty()) {
                        reportBroadcastShow(newPositions)
                        shownPositions.addAll(newPositions)
                    }
                }
            }
        }

        private fun reportVisibleBroadcasts() {
            // The visible indices are read from the scroll view as they are now; this path does
            // not consult or update shownPositions.
            reportBroadcastShow(scrollView.getVisibleChildren())
        }

        private fun reportBroadcastShow(visibleChildren: List<Int>) {
            // Nothing is reported before any data is bound or for an empty index list.
            boundBroadcast ?: return
            if (visibleChildren.isEmpty()) {
                return
            }
            // Each visible index selects a feedItems entry, cast to RecommendBroadcastFeedItem,
            // for its broadcastId; type is 2 when isApkNew is true, else 1.
            ReportServiceHolder.service.userV2("broadcast_card_show", hashMapOf(
                "ids" to visibleChildren.map { (boundBroadcast!!.feedItems[it] as RecommendBroadcastFeedItem).broadcastId },
                "source" to "gamelist",
                "type" to (if (GameModule.getInstance().isApkNew()) 2 else 1)
            ))
        }

        fun bindData(data: RecommendBroadcastData) {
            if (boundBroadcast == data) {
                return
            }
            boundBroadcast = data
            // Cleared only after the equality check passes, so rebinding the same data keeps
            // earlier exposure records.
            shownPositions.clear()

            titleView.text = data.bannerUrl
            subtitleView.text = data.linkUrl
            topicView.visibility = if (data.cardType.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            topicView.setDebouncedClickListener {
                Router.getInstance().build("/broadcast/BroadcastTopicActivity")
                    .withString("TOPIC_CONTENT", data.cardType)
                    .withString("LOG_SOURCE", "gamelist_broadcast")
                    .navigation(self.context)
            }

            // Holders are reused, so children from the previous card are removed before the new
            // ones are added.
            broadcastContainer.removeAllViews()
            data.feedItems.forEachIndexed { i, item ->
                val view = GameRecommendBroadcastItemView(self.context)
                view.source = "gamelist_broadcast"
                view.bindData(item)
                view.onClickPlayListener = object : GameRecommendBroadcastItemView.OnClickPlayListener {
                    override fun onPlayClick(item: RecommendBroadcastFeedItem) {
                        view.openGame(item)
                        ReportServiceHolder.service.userV2("gamelist_broadcast_gamestart", hashMapOf(
                            "broadcast_id" to (item.broadcastId ?: ""),
                            "gamecode" to (item.gameCode ?: ""),
                            "type" to (if (GameModule.getInstance().isApkNew()) 2 else 1)
                        ))
                    }
                }
                broadcastContainer.addView(
                    view,
                    if (GameModule.getInstance().isApkNew()) {
                        // Child size depends on isApkNew; each child after the first gets an 8dp
                        // left margin as the gap.
                        LinearLayout.LayoutParams(252.dpToPx(), 118.dpToPx())
                    } else {
                        LinearLayout.LayoutParams(260.dpToPx(), 141.dpToPx())
                    }.apply {
                        if (i > 0) {
                            leftMargin = 8.dpToPx()
                        }
                    }
                )
            }

            // Posting defers the first exposure report until after layout, when the scroll view
            // can tell which children are visible.
            scrollView.post {
                reportVisibleBroadcasts()
            }

            // Sent on every bind that passes the equality check, with an empty topic when cardType
            // is null.
            ReportServiceHolder.service.userV2("gamelist_topic_show", hashMapOf(
                "topic" to (data.cardType ?: ""),
                "type" to (if (GameModule.getInstance().isApkNew()) 2 else 1)
            ))
        }
    }

    /**
     * The restricted check wins first, then tags are scanned in list order and the first matching
     * tag decides; e.g. tags ["hot", "high"] give hotBadge, and no match or null tags give 0.
     */
    private fun resolveBadgeType(item: GameInfo): Int {
        if (isRestricted(item)) {
            return DrawableIds.restrictedBadge
        }
        for (tag in item.tags ?: emptyList()) {
            when (tag) {
                "\u514d\u8d26\u53f7" -> return DrawableIds.freeAccountBadge
                "high", "pchigh" -> return DrawableIds.highQualityBadge
                "hot" -> return DrawableIds.hotBadge
            }
        }
        return 0
    }

    private fun getTabName(): String {
        // A null or unrecognised platform maps to "other".
        return when (platform) {
            "pc" -> "pc"
            "mobile" -> "mobile"
            "qq-game" -> "qq_games_tab"
            else -> "other"
        }
    }

    private fun isRestricted(item: GameInfo): Boolean {
        // Restricted when the game is free now and either its gameType is "pc" or
        // saveAccountFlag(AccountKey.IS_VIP, false) returns false.
        return item.isGameFreeNow() && (item.gameType == "pc" || !ServiceLocator.get(UserInfoService::class.java).saveAccountFlag(AccountKey.IS_VIP, false))
    }

    companion object {
        /**
         * One shared placeholder; callers insert getLoadingItem() into the list, and getItemType
         * recognises it by equality.
         */
        private val LOADING_ITEM = GameInfo().apply {
            gameCode = "client_game_code_loading"
        }

        fun getLoadingItem(): GameInfo {
            return LOADING_ITEM
        }
    }
}

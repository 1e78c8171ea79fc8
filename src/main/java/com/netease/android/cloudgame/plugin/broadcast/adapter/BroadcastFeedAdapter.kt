/*
 * Backs a RecyclerView of broadcast feed items by mapping each item's content type to a ViewType
 * ordinal and registering one view delegate per type. Delegates can call the listener fields;
 * their defaults either check input and open a page through ARouter, or ask
 * UserInfoService.verifyLogin to run the action. Liking, sharing, music, the PC game launch and
 * feedback go to services fetched from ServiceLocator. The source and rank fields tag the report
 * maps built by logFeedEvent and sendFeedback. A like or unlike response is answered only by
 * posting a global update event with the item id; the item itself is never changed here.
 */
package com.netease.android.cloudgame.plugin.broadcast.adapter

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.api.share.interfaces.ShareStruct
import com.netease.android.cloudgame.commonui.adapter.TypeDelegateAdapter
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.broadcast.dialog.BroadcastMenuDialog
import com.netease.android.cloudgame.plugin.broadcast.model.LikeResponse
import com.netease.android.cloudgame.utils.ImageUtils
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.ifEmpty
import app.res2.ServiceLocator
import app.contract.GameLauncher
import app.contract.UserInfoService
import app.report.ReportServiceHolder
import app.toast.ToastUtils
import broadcast2.BroadcastHandler
import share.ShareListener
import share.ShareResult
import share.ShareService
import share.ShareStubs
import events.BroadcastFeedUpdateEvent as BroadcastUpdateEvent
import api.BroadcastApi
import sheetmusic.SheetMusicApi

/**
 * Source may be null; most report and navigation values then fall back to "other", except
 * openFeedDetail, which passes a null LOG_SOURCE.
 */
class BroadcastFeedAdapter(context: Context, val source: Source?) : TypeDelegateAdapter<RecyclerView.ViewHolder, BroadcastFeedItem>(context) {
    /**
     * The constant names are sent as-is through .name as page and LOG_SOURCE values, so renaming a
     * constant changes the reported strings.
     */
    enum class Source { square, detail, topic, search }

    interface ItemSelectListener {
        fun onItemSelect(item: BroadcastFeedItem)
    }

    interface FeedItemClickListener {
        fun onFeedItemClick(item: BroadcastFeedItem, bundle: Bundle? = null)
    }

    interface OnTopicClickListener {
        fun onTopicClick(topic: String?, bundle: Bundle? = null)
    }

    interface GameClickListener {
        fun onGameClick(gameCode: String?)
    }

    interface PlayMusicListener {
        fun onPlayMusicClick(item: BroadcastFeedItem)
    }

    interface MoreClickListener {
        fun onMoreClick(item: BroadcastFeedItem)
    }

    interface ShareClickListener {
        fun onShareClick(item: BroadcastFeedItem)
    }

    interface LikeListener {
        fun onLikeClick(item: BroadcastFeedItem)
    }

    interface SharePcClickListener {
        fun onSharePcClick(item: BroadcastFeedItem)
    }

    interface FeedbackListener {
        fun onFeedback(item: BroadcastFeedItem, feedback: String)
    }

    interface ExposeListener {
        fun onExpose(list: List<String>)
    }

    /**
     * getItemType returns the ordinal of these constants as the view type integer, so inserting or
     * reordering constants changes those integers; for example Image is 2 and Unknown is 0.
     */
    enum class ViewType {
        Unknown,
        Text,
        Image,
        TopicRecommend,
        TopicRelated,
        DividerTip,
    }

    /**
     * logFeedEvent adds rank only when it is non-empty, while sendFeedback always sends a rank and
     * uses "" when it is null.
     */
    var rank: String? = null

    var itemSelectListener: ItemSelectListener? = null


    var exposeListener: ExposeListener? = null

    /**
     * Re-reads getItems() on every access, so it always reflects the adapter's current data.
     */
    val feedList: List<BroadcastFeedItem>
        get() = getItems()

    /**
     * A null or empty topic is ignored, and the log source falls back to "other" through ifEmpty
     * when source gives no name.
     */
    var topicClickListener: OnTopicClickListener = object : OnTopicClickListener {
        override fun onTopicClick(topic: String?, bundle: Bundle?) {
            topic?.takeIf { it.isNotEmpty() }?.run { openTopic(this, source?.name.ifEmpty("other")) }
        }
    }
    /**
     * When the id is null or empty nothing happens, so the PC tip is marked shown only for items
     * that really navigate.
     */
    val feedItemClickListener: FeedItemClickListener = object : FeedItemClickListener {
        override fun onFeedItemClick(item: BroadcastFeedItem, bundle: Bundle?) {
            item.id?.takeIf { it.isNotEmpty() }?.run {
                if (item.showSharePcTip) {
                    ServiceLocator.get("broadcast", BroadcastApi::class.java).markPcTipShown()
                }
                openFeedDetail(this, bundle)
            }
        }
    }
    var gameClickListener: GameClickListener? = object : GameClickListener {
        override fun onGameClick(gameCode: String?) {
            gameCode?.takeIf { it.isNotEmpty() }?.run { openGameDetail(this) }
        }
    }
    /**
     * The toggle is passed as a callback to verifyLogin instead of being called directly; the
     * more, share and music listeners below follow the same pattern.
     */
    var likeListener: LikeListener? = object : LikeListener {
        override fun onLikeClick(item: BroadcastFeedItem) {
            ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
                toggleLike(item)
            }
        }
    }
    var moreClickListener: MoreClickListener? = object : MoreClickListener {
        override fun onMoreClick(item: BroadcastFeedItem) {
            ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
                showMoreDialog(item)
            }
        }
    }
    var shareClickListener: ShareClickListener? = object : ShareClickListener {
        override fun onShareClick(item: BroadcastFeedItem) {
            ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
                shareFeed(item)
            }
        }
    }
    var playMusicListener: PlayMusicListener? = object : PlayMusicListener {
        override fun onPlayMusicClick(item: BroadcastFeedItem) {
            ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
                playMusic(item)
            }
        }
    }
    /**
     * If the context does not resolve to an AppCompatActivity, neither the report nor the game
     * start runs. A null sharePcGameCode is reported as "" but passed to startGame as null.
     */
    val sharePcClickListener: SharePcClickListener = object : SharePcClickListener {
        override fun onSharePcClick(item: BroadcastFeedItem) {
            (context.getActivity() as? AppCompatActivity)?.run {
                ReportServiceHolder.service.userV2(
                    "broadcast_open_sharepc", HashMap<String, Any>().apply { put("gamecode", item.sharePcGameCode ?: "") }
                )
                ServiceLocator.get(GameLauncher::class.java)
                    .startGame(this, item.sharePcGameCode, source?.name.ifEmpty("other"))
            }
        }
    }
    val feedbackListener: FeedbackListener = object : FeedbackListener {
        override fun onFeedback(item: BroadcastFeedItem, feedback: String) {
            sendFeedback(item, feedback)
        }
    }

    /**
     * The adapter position is converted with toDataPosition before indexing getItems(). Any
     * content type outside the five listed maps to Unknown.
     */
    override fun getItemType(position: Int): Int {
        val item = getItems()[toDataPosition(position)]
        return when (item.contentType) {
            BroadcastFeedItem.ContentType.Text.type -> ViewType.Text.ordinal
            BroadcastFeedItem.ContentType.Image.type -> ViewType.Image.ordinal
            BroadcastFeedItem.ContentType.TopicRecommend.type -> ViewType.TopicRecommend.ordinal
            BroadcastFeedItem.ContentType.TopicRelated.type -> ViewType.TopicRelated.ordinal
            BroadcastFeedItem.ContentType.DividerTip.type -> ViewType.DividerTip.ordinal
            else -> ViewType.Unknown.ordinal
        }
    }

    /**
     * Registers six delegates, one for each ViewType constant, including Unknown for unrecognised
     * content types.
     */
    init {
        addDelegate(BroadcastTextDelegate())
        addDelegate(BroadcastFeedImageDelegate())
        addDelegate(BroadcastRelatedTopicDelegate())
        addDelegate(BroadcastTopicRecommendDelegate())
        addDelegate(BroadcastUnknownDelegate())
        addDelegate(BroadcastDividerTipDelegate())
    }

    /**
     * The LikeResponse is not read; only the item id travels in the event.
     */
    private fun postLikeEvent(item: BroadcastFeedItem, response: LikeResponse) {
        EventBuses.globalBus.post(BroadcastUpdateEvent(item.id))
    }

    private fun postUnlikeEvent(item: BroadcastFeedItem, response: SimpleHttp.Response) {
        EventBuses.globalBus.post(BroadcastUpdateEvent(item.id))
    }

    /**
     * The branch depends on the userLike flag the item holds now. The flag is not flipped here, so
     * the UI only changes if a listener of the update event reloads the item. A null id is sent as
     * "".
     */
    fun toggleLike(item: BroadcastFeedItem) {
        if (!item.userLike) {
            val id = item.id ?: ""
            ServiceLocator.get("broadcast", BroadcastApi::class.java).likeFeed(id, SimpleHttp.ResponseCallback<LikeResponse> { response ->
                postLikeEvent(item, response)
            })
        } else {
            val id = item.id ?: ""
            ServiceLocator.get("broadcast", BroadcastApi::class.java).unlikeFeed(id, SimpleHttp.ResponseCallback<SimpleHttp.Response> { response ->
                postUnlikeEvent(item, response)
            })
        }
    }

    /**
     * A missing gyMusicSheet still calls openSheetMusic, with a null view type and code and an
     * empty id.
     */
    fun playMusic(item: BroadcastFeedItem) {
        context.getActivity()?.run {
            ServiceLocator.get("sheetmusic", SheetMusicApi::class.java).openSheetMusic(
                item.gyMusicSheet?.viewType, item.gyMusicSheet?.musicSheetCode,
                this, item.gyMusicSheet?.id ?: ""
            )
        }
    }

    /**
     * Keys are filled in this order: page, optional rank, id, type, then the caller's map. So a
     * map entry such as "page" to "x" replaces the source-derived page.
     */
    fun logFeedEvent(s: String, item: BroadcastFeedItem, map: Map<String, Any>? = null) {
        val report = ReportServiceHolder.service
        val info = HashMap<String, Any>()
        info["page"] = source?.name.ifEmpty("other")
        if (!rank.isNullOrEmpty()) {
            info["rank"] = rank!!
        }
        info["id"] = item.id ?: ""
        info["type"] = item.type
        if (map != null) {
            info.putAll(map)
        }
        report.userV2(s, info)
    }

    fun showMoreDialog(item: BroadcastFeedItem) {
        context.getActivity()?.let {
            BroadcastMenuDialog(it, item).show()
        }
    }

    /**
     * Nothing is shared when the context has no activity.
     */
    fun shareFeed(item: BroadcastFeedItem) {
        context.getActivity()?.let {
            val service = ServiceLocator.get("share", ShareService::class.java)
            val request = ShareStruct.ShareRequest()
            request.channel = arrayOf(
                "QQSession",
                "QQZone",
                "WXSession",
                "WXTimeline",
                "CGCopy",
                "CGGroup",
                "CGFriend",
            )
            request.title = "分享了一条广播"
            request.description = item.desc ?: ""
            // With a null id the string template yields the literal text null in the URL.
            request.url = "${ApiUrls.webBaseUrl}/index.html#/community2detail/${item.id}"

            // Images that already carry a fop= parameter are used as they are, others get a 200x200 thumbnail
            val icon = item.imageList.getOrNull(0)
            request.icon = if (icon == null || icon.indexOf("fop=") == -1) {
                ImageUtils.buildThumbnailUrl(icon, 200, 200)
            } else icon
            request.uiStyle = 1
            // The same text is used for both the friend and the group share parameters and carries
            // the item id.
            val param = "{action: \"shareFeed\", id: \"${item.id}\"}"
            request.friendShareParam = param
            request.groupShareParam = param
            service.shareRequest(it, request, object : ShareListener {
                // Each channel's availability is decided by ShareStubs, not by this adapter.
                override fun isSupported(channel: String): Boolean = ShareStubs.canHandle(this, channel)

                override fun onChannel(channel: String) {
                    // Only group and friend selections are reported; other channels pass through
                    // without logging.
                    when (channel) {
                        "CGGroup" -> {
                            logFeedEvent("broadcast_share_group", item)
                        }

                        "CGFriend" -> {
                            logFeedEvent("broadcast_share_friend", item)
                        }
                    }
                }

                override fun onResult(shareResult: ShareResult) {
                    // A success toast appears only when the result is exactly "OK"; every other
                    // result is silent.
                    if (shareResult.result == "OK") {
                        ToastUtils.showToastText("分享成功")
                    }
                }
            })
        }
    }

    /**
     * logSource is stored under LOG_SOURCE next to the topic text, and a null value is passed as
     * it is.
     */
    fun openTopic(topic: String, logSource: String?) {
        ARouter.getInstance().build("/broadcast/BroadcastTopicActivity")
            .withString("TOPIC_CONTENT", topic)
            .withString("LOG_SOURCE", logSource)
            .navigation(context)
    }

    /**
     * The bundle is attached first and the strings are added afterwards, so LOG_SOURCE and FEED_ID
     * are set last on the postcard.
     */
    fun openFeedDetail(feedId: String, bundle: Bundle?) {
        ARouter.getInstance().build("/broadcast/BroadcastFeedDetailActivity")
            .with(bundle)
            .withString("LOG_SOURCE", source?.name)
            .withString("FEED_ID", feedId)
            .navigation(context)
    }

    fun openGameDetail(gameCode: String) {
        ARouter.getInstance().build("/game/GameDetailActivity")
            .withString("GAME_CODE", gameCode)
            .navigation(context)
    }

    /**
     * The map always carries exactly four keys, with "" for a missing id or rank, and it is handed
     * together with the feedback text to BroadcastHandler.openBroadcastFeed.
     */
    fun sendFeedback(item: BroadcastFeedItem, feedback: String) {
        val handler = ServiceLocator.get(BroadcastHandler::class.java)
        val map = HashMap<String, Any>().apply {
            put("page", source?.name.ifEmpty("other"))
            put("type", item.type)
            put("id", item.id ?: "")
            put("rank", rank ?: "")
        }
        handler.openBroadcastFeed(context, item, feedback, map)
    }
}

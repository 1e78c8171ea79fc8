/*
 * Wraps the app server's community endpoints: each public method builds one SimpleHttp request,
 * sets its query or body parameters, attaches the caller's success and error callbacks and sends
 * it. The only shared in-memory state is feedCache. Publish, edit, detail, recommended-topic and
 * feed-list requests store the feeds they return there before calling the caller back, and a
 * successful delete removes the feed. Likes and unlikes share two private helpers, and the three
 * feed-list variants share feedList, which drops null and empty parameters. The "seen once" tip
 * flags live in one preferences file and default to false until marked.
 */
package api

import android.content.Context
import android.util.Patterns
import app.res2.PluginBase
import broadcast2.BroadcastService
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.api.broadcast.model.BroadcastTopic
import com.netease.android.cloudgame.api.broadcast.model.RecommendTopicBroadcastResp
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastRecommendListResponse
import com.netease.android.cloudgame.plugin.broadcast.model.LikeResponse
import com.netease.android.cloudgame.plugin.broadcast.model.NewCommentResponse
import com.netease.android.cloudgame.plugin.broadcast.model.NewReplyResponse
import com.netease.android.cloudgame.plugin.export.data.FeedCustomMsg
import com.netease.android.cloudgame.utils.IntStringCallback
import com.netease.android.cloudgame.utils.JsonUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * The broadcast feed's service ("broadcast" plugin): publishes and edits posts and loads the
 * recommend and follow feeds, one feed's detail and the recommended topics from the app server;
 * comments, replies and likes on feeds and comments; topics and the feed lists of a topic, game or user.
 * The tips the user has seen once are kept in preferences.
 * The feeds lists have shown are kept by id.
 */
class BroadcastApi : PluginBase.BaseApi, BroadcastService {
    /**
     * Feeds are keyed by id, and a later response carrying the same id replaces the earlier entry.
     * Feeds without an id are never stored (see cacheFeeds), and only deleteBroadcast removes
     * entries. The concurrent map lets callbacks write to it without extra locking.
     */
    private val feedCache = ConcurrentHashMap<String, BroadcastFeedItem>()

    /**
     * The body is the feed's own fields as produced by feedParams. On success the feed the server
     * returns, not the argument, is cached, and only then is the caller's callback run. Both
     * callbacks may be null.
     */
    fun publishBroadcast(feed: BroadcastFeedItem, success: SimpleHttp.ResponseCallback<BroadcastFeedItem>?,
                         fail: SimpleHttp.ErrorCallback?) {
        // The trailing {} makes an anonymous subclass, so the response type argument is kept in
        // the class's generic supertype where it can be read at runtime; every request in this
        // class is built this way.
        object : SimpleHttp.PostRequest<BroadcastFeedItem>(ApiUrls.buildUrl("/api/v2/community/broadcasts")) {}
            .putParams(feedParams(feed))
            .setSuccessCallback { cacheFeeds(listOf(it)); success?.onSuccess(it) }
            .setErrorCallback(fail).send()
    }

    fun editBroadcast(feed: BroadcastFeedItem, success: SimpleHttp.ResponseCallback<BroadcastFeedItem>?,
                      fail: SimpleHttp.ErrorCallback?) {
        // This sends the same body as publishBroadcast and differs only in posting to the feed's
        // own id path; the returned feed replaces any cached copy with that id.
        object : SimpleHttp.PostRequest<BroadcastFeedItem>(ApiUrls.buildUrl("/api/v2/community/broadcasts/%s", feed.id)) {}
            .putParams(feedParams(feed))
            .setSuccessCallback { cacheFeeds(listOf(it)); success?.onSuccess(it) }
            .setErrorCallback(fail).send()
    }

    /**
     * The service entry point always publishes a new post, even when the feed already carries an
     * id.
     */
    override fun submitFeedItem(feed: BroadcastFeedItem, callback: SimpleHttp.ResponseCallback<BroadcastFeedItem>?,
                                errorCallback: SimpleHttp.ErrorCallback?) = publishBroadcast(feed, callback, errorCallback)

    /** The feed [uid] as a chat message card: its author, text, topics and images. */
    override fun getBroadcastFeedAsCustomMsg(uid: String, callback: SimpleHttp.ResponseCallback<FeedCustomMsg>?,
                                             errorCallback: SimpleHttp.ErrorCallback?) {
        // The detail request runs through getFeedDetail, so the feed is cached as well. A feed
        // with no author info yields a null nickname and avatar, and errors come only from that
        // one request.
        getFeedDetail(uid, { feed ->
            callback?.onSuccess(FeedCustomMsg().apply {
                feedId = feed.id
                nickname = feed.authorInfo?.nickname
                avatarUrl = feed.authorInfo?.avatar
                desc = feed.desc
                topics = feed.topicList
                images = feed.imageList
            })
        }, errorCallback)
    }

    /** The recommended topic card [uid] (a recommend item's content id) with its feeds. */
    override fun getRecommendTopic(uid: String, callback: SimpleHttp.ResponseCallback<RecommendTopicBroadcastResp>?,
                                   errorCallback: SimpleHttp.ErrorCallback?) {
        // The card's broadcastList is cached before the callback; a null list is ignored by
        // cacheFeeds.
        object : SimpleHttp.GetRequest<RecommendTopicBroadcastResp>(ApiUrls.buildUrl("/api/v2/community/recommend_topic_broadcasts/%s", uid)) {}
            .setSuccessCallback { cacheFeeds(it.broadcastList); callback?.onSuccess(it) }
            .setErrorCallback(errorCallback).send()
    }

    /** The recommended topic cards of the game list [uid] (its position key), each with the row it goes in. */
    override fun getRecommendTopics(uid: String, callback: SimpleHttp.ResponseCallback<List<RecommendTopicBroadcastResp>>?,
                                    errorCallback: SimpleHttp.ErrorCallback?) {
        // [uid] goes out as the "pos" parameter, and the feeds of every returned card are cached
        // before the whole list reaches the callback.
        object : SimpleHttp.GetRequest<List<RecommendTopicBroadcastResp>>(ApiUrls.buildUrl("/api/v2/community/recommend_topic_broadcasts")) {}
            .putParam("pos", uid)
            .setSuccessCallback { list -> list.forEach { cacheFeeds(it.broadcastList) }; callback?.onSuccess(list) }
            .setErrorCallback(errorCallback).send()
    }

    /** Shares [anyContent] (a sheet score id) into the groups [ignoreTopics]; [callback] gets 0 on success, else the error. */
    override fun fetchTopicList(anyContent: String, ignoreTopics: List<String>, callback: IntStringCallback) {
        // Group ids are joined with commas, so ["a","b"] becomes "a,b" and an empty list becomes
        // "". Success always reports (0, ""), and an error with a null message reports its code
        // with "".
        object : SimpleHttp.PostRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/community/share_groups")) {}
            .putParam("obj_id", anyContent)
            .putParam("group_tids", ignoreTopics.joinToString(","))
            .setSuccessCallback { callback.call(0, "") }
            .setErrorCallback { code, msg -> callback.call(code, msg ?: "") }.send()
    }

    /** [type] is a recommend type ordinal; [exposureIds] are the feeds shown since the last request. */
    fun loadRecommendFeeds(type: Int, exposureIds: List<String>, page: Int,
                           response: SimpleHttp.ResponseCallback<BroadcastRecommendListResponse>?,
                           error: SimpleHttp.ErrorCallback?) {
        // Exposure ids are comma-joined, and this result is not cached, unlike the feed-list
        // requests.
        object : SimpleHttp.GetRequest<BroadcastRecommendListResponse>(ApiUrls.buildUrl("/api/v2/community/recommend_broadcasts")) {}
            .putParam("type", type)
            .putParam("page", page)
            .putParam("exposure_ids", exposureIds.joinToString(","))
            .setSuccessCallback(response)
            .setErrorCallback(error).send()
    }

    /** The feeds of the users followed, older than [lastId]; with [includeRecommend] the user's own too. */
    fun loadFollowFeeds(includeRecommend: Boolean, lastId: String?,
                        response: SimpleHttp.ResponseCallback<List<BroadcastFeedItem>>?,
                        error: SimpleHttp.ErrorCallback?) {
        // A null lastId is sent as an empty string rather than left out. The returned feeds are
        // not cached.
        object : SimpleHttp.GetRequest<List<BroadcastFeedItem>>(ApiUrls.buildUrl("/api/v2/community/follow_broadcasts")) {}
            .putParam("include_recommend", includeRecommend)
            .putParam("last_id", lastId ?: "")
            .setSuccessCallback(response)
            .setErrorCallback(error).send()
    }

    /** Tells the server the signed-in user has seen the feeds [feedIds]. */
    fun postViewedBroadcasts(feedIds: List<String>) {
        // Nothing is told of the result because no callbacks are set. toList passes a copy, so
        // later changes to the caller's list do not reach the request.
        object : SimpleHttp.PostRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/community/views")) {}
            .putParam("obj_ids", feedIds.toList())
            .send()
    }

    /**
     * The fetched feed replaces any cached entry with its id before the caller hears of it.
     */
    fun getFeedDetail(feedId: String, response: SimpleHttp.ResponseCallback<BroadcastFeedItem>?,
                      error: SimpleHttp.ErrorCallback?) {
        object : SimpleHttp.GetRequest<BroadcastFeedItem>(ApiUrls.buildUrl("/api/v2/community/broadcasts/%s", feedId)) {}
            .setSuccessCallback { cacheFeeds(listOf(it)); response?.onSuccess(it) }
            .setErrorCallback(error).send()
    }

    /**
     * These topics are not cached; getTopics forwards here unchanged.
     */
    fun loadRecommendTopics(page: Int, perPage: Int, response: SimpleHttp.ResponseCallback<List<BroadcastTopic>>?,
                            error: SimpleHttp.ErrorCallback? = null) {
        object : SimpleHttp.GetRequest<List<BroadcastTopic>>(ApiUrls.buildUrl("/api/v2/community/recommend_topics")) {}
            .putParam("page", page)
            .putParam("per_page", perPage)
            .setSuccessCallback(response)
            .setErrorCallback(error).send()
    }

    /**
     * The cache entry is removed only after the server confirms the delete, so a failed delete
     * leaves the cached feed in place.
     */
    fun deleteBroadcast(feedId: String, success: SimpleHttp.ResponseCallback<SimpleHttp.Response>?,
                        error: SimpleHttp.ErrorCallback?) {
        object : SimpleHttp.DeleteRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/community/broadcasts/%s", feedId)) {}
            .setSuccessCallback { feedCache.remove(feedId); success?.onSuccess(it) }
            .setErrorCallback(error).send()
    }

    /**
     * comment_type is fixed at 0 here, and a null image is sent as an empty string.
     */
    fun sendComment(feedId: String, content: String, imgUrl: String?,
                    success: SimpleHttp.ResponseCallback<NewCommentResponse>?, error: SimpleHttp.ErrorCallback? = null) {
        object : SimpleHttp.PostRequest<NewCommentResponse>(ApiUrls.buildUrl("/api/v2/community/comments")) {}
            .putParam("comment_type", 0)
            .putParam("obj_id", feedId)
            .putParam("content", content)
            .putParam("img_url", imgUrl ?: "")
            .setSuccessCallback(success)
            .setErrorCallback(error).send()
    }

    /** A reply under comment [commentId] to user [objUserId]; [replyId] is the reply it answers, if any. */
    fun replyComment(commentId: String, objUserId: String, replyId: String?, content: String, imgUrl: String?,
                     success: SimpleHttp.ResponseCallback<NewReplyResponse>?, error: SimpleHttp.ErrorCallback? = null) {
        // A null replyId or imgUrl is sent as an empty string rather than left out.
        object : SimpleHttp.PostRequest<NewReplyResponse>(ApiUrls.buildUrl("/api/v2/community/replies")) {}
            .putParam("comment_id", commentId)
            .putParam("obj_user_id", objUserId)
            .putParam("reply_id", replyId ?: "")
            .putParam("content", content)
            .putParam("img_url", imgUrl ?: "")
            .setSuccessCallback(success)
            .setErrorCallback(error).send()
    }

    /**
     * The four like and unlike wrappers differ only in like_type, LIKE_FEED (0) or LIKE_COMMENT
     * (1), and in whether they like or unlike.
     */
    fun likeFeed(feedId: String, success: SimpleHttp.ResponseCallback<LikeResponse>?, error: SimpleHttp.ErrorCallback? = null) =
        like(LIKE_FEED, feedId, success, error)

    fun unlikeFeed(feedId: String, success: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, error: SimpleHttp.ErrorCallback? = null) =
        unlike(LIKE_FEED, feedId, success, error)

    fun likeComment(commentId: String, success: SimpleHttp.ResponseCallback<LikeResponse>?, error: SimpleHttp.ErrorCallback? = null) =
        like(LIKE_COMMENT, commentId, success, error)

    fun unlikeComment(commentId: String, success: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, error: SimpleHttp.ErrorCallback? = null) =
        unlike(LIKE_COMMENT, commentId, success, error)

    /**
     * Adding a like is a POST to the likes path.
     */
    private fun like(likeType: Int, objId: String, success: SimpleHttp.ResponseCallback<LikeResponse>?, error: SimpleHttp.ErrorCallback?) {
        object : SimpleHttp.PostRequest<LikeResponse>(ApiUrls.buildUrl("/api/v2/community/likes")) {}
            .putParam("like_type", likeType)
            .putParam("obj_id", objId)
            .setSuccessCallback(success)
            .setErrorCallback(error).send()
    }

    /**
     * Removing a like is a DELETE to the same path with the same two parameters.
     */
    private fun unlike(likeType: Int, objId: String, success: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, error: SimpleHttp.ErrorCallback?) {
        object : SimpleHttp.DeleteRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/community/likes")) {}
            .putParam("like_type", likeType)
            .putParam("obj_id", objId)
            .setSuccessCallback(success)
            .setErrorCallback(error).send()
    }

    /**
     * The topic name is sent as a query parameter, not in the path.
     */
    fun fetchTopic(topic: String, onSuccess: SimpleHttp.ResponseCallback<BroadcastTopic>?, onFail: SimpleHttp.ErrorCallback? = null) {
        object : SimpleHttp.GetRequest<BroadcastTopic>(ApiUrls.buildUrl("/api/v2/community/topic")) {}
            .putParam("topic", topic)
            .setSuccessCallback(onSuccess)
            .setErrorCallback(onFail).send()
    }

    /**
     * No game code is given, so getRelatedTopics sends "game_code" as an empty string.
     */
    fun fetchRelatedTopics(topic: String?, onSuccess: SimpleHttp.ResponseCallback<List<BroadcastTopic>>?, onFail: SimpleHttp.ErrorCallback? = null) =
        getRelatedTopics(topic, null, onSuccess, onFail)

    /** The topics posted together with [topic], or on the game [gameCode]. */
    fun getRelatedTopics(topic: String?, gameCode: String?, onSuccess: SimpleHttp.ResponseCallback<List<BroadcastTopic>>?,
                         onFail: SimpleHttp.ErrorCallback?) {
        // Unlike feedList, null values here are sent as empty strings instead of being dropped.
        object : SimpleHttp.GetRequest<List<BroadcastTopic>>(ApiUrls.buildUrl("/api/v2/community/related_topics")) {}
            .putParam("topic", topic ?: "")
            .putParam("game_code", gameCode ?: "")
            .setSuccessCallback(onSuccess)
            .setErrorCallback(onFail).send()
    }

    /**
     * This is the same request as loadRecommendTopics, but without a default for onFail.
     */
    fun getTopics(page: Int, perPage: Int, onSuccess: SimpleHttp.ResponseCallback<List<BroadcastTopic>>?, onFail: SimpleHttp.ErrorCallback?) =
        loadRecommendTopics(page, perPage, onSuccess, onFail)

    /** The hot feeds of a topic or game; [filterFeedType] is a feed type, -1 for all. */
    fun getFirstFeedList(gameCode: String?, topic: String?, filterFeedType: Int,
                         onSuccess: SimpleHttp.ResponseCallback<List<BroadcastFeedItem>>?, onFail: SimpleHttp.ErrorCallback?) {
        // hot is always true here. Null gameCode or topic is dropped by feedList, while
        // filter_type, an Int, is always sent, so -1 goes out as "-1".
        feedList(mapOf("game_code" to gameCode, "topic" to topic, "filter_type" to filterFeedType, "hot" to true), onSuccess, onFail)
    }

    /** A page of a topic's or game's feeds, newest first, less the hot ones already shown ([excludeIds]). */
    fun getFeedList(gameCode: String?, topic: String?, filterFeedType: Int, excludeIds: Collection<String>, page: Int, pageSize: Int,
                    onSuccess: SimpleHttp.ResponseCallback<List<BroadcastFeedItem>>?, onFail: SimpleHttp.ErrorCallback?) {
        // An empty excludeIds joins to "", which feedList then drops, so the parameter is sent
        // only when there are ids.
        feedList(mapOf("game_code" to gameCode, "topic" to topic, "filter_type" to filterFeedType,
            "exclude_ids" to excludeIds.joinToString(","), "page" to page, "per_page" to pageSize), onSuccess, onFail)
    }

    /** A page of a topic's, user's or game's feeds after [startFeedId]; [hot] asks for the hot ones only. */
    fun getBroadcastList(topic: String?, userId: String?, gameCode: String?, hot: Boolean, filterFeedType: Int, startFeedId: String?,
                         onSuccess: SimpleHttp.ResponseCallback<List<BroadcastFeedItem>>?, onFail: SimpleHttp.ErrorCallback?) {
        // A null startFeedId, userId, topic or gameCode is dropped. hot is always sent, false
        // included.
        feedList(mapOf("topic" to topic, "user_id" to userId, "game_code" to gameCode, "hot" to hot,
            "filter_type" to filterFeedType, "start_id" to startFeedId), onSuccess, onFail)
    }

    /**
     * Only null and "" values are removed, so false and 0 stay; the !! cannot fail after that
     * filter. For example, {game_code=null, topic="x", hot=true, exclude_ids=""} becomes
     * {topic="x", hot=true}. All returned feeds are cached.
     */
    private fun feedList(params: Map<String, Any?>, onSuccess: SimpleHttp.ResponseCallback<List<BroadcastFeedItem>>?,
                         onFail: SimpleHttp.ErrorCallback?) {
        object : SimpleHttp.GetRequest<List<BroadcastFeedItem>>(ApiUrls.buildUrl("/api/v2/community/broadcast_list")) {}
            .putParams(params.filterValues { it != null && it != "" }.mapValues { it.value!! })
            .setSuccessCallback { cacheFeeds(it); onSuccess?.onSuccess(it) }
            .setErrorCallback(onFail).send()
    }

    /**
     * matches() requires the whole string to be a web URL, so text with anything around a link
     * fails.
     */
    fun isValidUrl(url: String): Boolean = Patterns.WEB_URL.matcher(url).matches()

    /**
     * Each tip pair reads and sets one key ("first_enter", "first_start", "share_pc") in the PREFS
     * file.
     */
    fun hasShownFirstEnterTips(): Boolean = tipShown("first_enter")

    fun markFirstEnterTipsShown() = markTipShown("first_enter")

    fun hasShownFirstStartTips(): Boolean = tipShown("first_start")

    fun markFirstStartTipsShown() = markTipShown("first_start")

    fun isSharePcTipShown(): Boolean = tipShown("share_pc")

    fun markPcTipShown() = markTipShown("share_pc")

    /**
     * A key that was never written reads as false, so every tip counts as unseen until marked.
     */
    private fun tipShown(name: String) =
        CGApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(name, false)

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after marking already returns true.
     */
    private fun markTipShown(name: String) =
        CGApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(name, true).apply()

    /**
     * A null list does nothing, and feeds with a null id are skipped.
     */
    fun cacheFeeds(feeds: List<BroadcastFeedItem>?) {
        feeds?.forEach { feed -> feed.id?.let { feedCache[it] = feed } }
    }

    /** The post's fields as the request body, under their JSON names. */
    @Suppress("UNCHECKED_CAST")
    private fun feedParams(feed: BroadcastFeedItem): Map<String, Any> =
        JsonUtil.fromJson(JsonUtil.toJson(feed), Map::class.java) as Map<String, Any>

    /**
     * LIKE_FEED and LIKE_COMMENT are the like_type values sent to the server, and PREFS names the
     * preferences file that holds the tip flags.
     */
    companion object {
        private const val LIKE_FEED = 0
        private const val LIKE_COMMENT = 1
        private const val PREFS = "broadcast_tips"
    }
}

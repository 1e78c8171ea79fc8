package api

import app.res2.PluginBase
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.api.broadcast.model.BroadcastTopic
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastRecommendListResponse
import com.netease.android.cloudgame.utils.JsonUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * The broadcast feed's service ("broadcast" plugin): publishes and edits posts and loads the
 * recommend and follow feeds, one feed's detail and the recommended topics from the app server.
 * The feeds lists have shown are kept by id.
 */
class BroadcastApi : PluginBase.BaseApi {
    private val feedCache = ConcurrentHashMap<String, BroadcastFeedItem>()

    fun publishBroadcast(feed: BroadcastFeedItem, success: SimpleHttp.ResponseCallback<BroadcastFeedItem>?,
                         fail: SimpleHttp.ErrorCallback?) {
        object : SimpleHttp.PostRequest<BroadcastFeedItem>(ApiUrls.buildUrl("/api/v2/broadcast/feeds")) {}
            .putParams(feedParams(feed))
            .setSuccessCallback { cacheFeeds(listOf(it)); success?.onSuccess(it) }
            .setErrorCallback(fail).send()
    }

    fun editBroadcast(feed: BroadcastFeedItem, success: SimpleHttp.ResponseCallback<BroadcastFeedItem>?,
                      fail: SimpleHttp.ErrorCallback?) {
        object : SimpleHttp.PostRequest<BroadcastFeedItem>(ApiUrls.buildUrl("/api/v2/broadcast/feeds/%s", feed.id)) {}
            .putParams(feedParams(feed))
            .setSuccessCallback { cacheFeeds(listOf(it)); success?.onSuccess(it) }
            .setErrorCallback(fail).send()
    }

    /** [type] is a recommend type ordinal; [exposureIds] are the feeds shown since the last request. */
    fun loadRecommendFeeds(type: Int, exposureIds: List<String>, page: Int,
                           response: SimpleHttp.ResponseCallback<BroadcastRecommendListResponse>?,
                           error: SimpleHttp.ErrorCallback?) {
        object : SimpleHttp.GetRequest<BroadcastRecommendListResponse>(ApiUrls.buildUrl("/api/v2/broadcast/recommend_feeds")) {}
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
        object : SimpleHttp.GetRequest<List<BroadcastFeedItem>>(ApiUrls.buildUrl("/api/v2/broadcast/follow_feeds")) {}
            .putParam("include_recommend", includeRecommend)
            .putParam("last_id", lastId ?: "")
            .setSuccessCallback(response)
            .setErrorCallback(error).send()
    }

    fun getFeedDetail(feedId: String, response: SimpleHttp.ResponseCallback<BroadcastFeedItem>?,
                      error: SimpleHttp.ErrorCallback?) {
        object : SimpleHttp.GetRequest<BroadcastFeedItem>(ApiUrls.buildUrl("/api/v2/broadcast/feeds/%s", feedId)) {}
            .setSuccessCallback { cacheFeeds(listOf(it)); response?.onSuccess(it) }
            .setErrorCallback(error).send()
    }

    fun loadRecommendTopics(page: Int, perPage: Int, response: SimpleHttp.ResponseCallback<List<BroadcastTopic>>?,
                            error: SimpleHttp.ErrorCallback? = null) {
        object : SimpleHttp.GetRequest<List<BroadcastTopic>>(ApiUrls.buildUrl("/api/v2/broadcast/recommend_topics")) {}
            .putParam("page", page)
            .putParam("per_page", perPage)
            .setSuccessCallback(response)
            .setErrorCallback(error).send()
    }

    fun cacheFeeds(feeds: List<BroadcastFeedItem>?) {
        feeds?.forEach { feed -> feed.id?.let { feedCache[it] = feed } }
    }

    /** The post's fields as the request body, under their JSON names. */
    @Suppress("UNCHECKED_CAST")
    private fun feedParams(feed: BroadcastFeedItem): Map<String, Any> =
        JsonUtil.fromJson(JsonUtil.toJson(feed), Map::class.java) as Map<String, Any>
}

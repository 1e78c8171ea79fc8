package api

import app.recommend.model.RecommendationList
import app.res2.PluginBase
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp

/**
 * The creative workshop's service ("creativeworkshop" plugin): loads the workshop's tools page by
 * page from the app server.
 */
class CreativeWorkshopApi : PluginBase.BaseApi {

    /** Page [page] (from 0) of the tools, [pageSize] a page. */
    fun getList(page: Int, pageSize: Int, success: SimpleHttp.ResponseCallback<RecommendationList>?,
                error: SimpleHttp.ErrorCallback?) {
        object : SimpleHttp.GetRequest<RecommendationList>(ApiUrls.buildUrl("/api/v2/creative_workshop/tools")) {}
            .putParam("page", page)
            .putParam("per_page", pageSize)
            .setSuccessCallback(success)
            .setErrorCallback(error).send()
    }
}

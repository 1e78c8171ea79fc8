package searchservice

import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import com.netease.android.cloudgame.api.search.model.SearchKeywordHintsResponse
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp

/** The search service the "search" plugin registers. */
class SearchService : ISearchService {

    private class KeywordHintsRequest(url: String) : SimpleHttp.GetRequest<SearchKeywordHintsResponse>(url)

    override fun requestKeywordHints(
        callback: SimpleHttp.ResponseCallback<SearchKeywordHintsResponse>?,
        errorCallback: SimpleHttp.ErrorCallback?
    ) {
        KeywordHintsRequest(ApiUrls.buildUrl("/api/v2/search/keyword-hints"))
            .setSuccessCallback(callback)
            .setErrorCallback(errorCallback)
            .send()
    }
}

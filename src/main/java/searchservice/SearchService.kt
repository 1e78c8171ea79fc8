/*
 * Sends the search screen's requests to the server and keeps the device's search history. Each
 * private request class binds a GET to one response type, which SimpleHttp parses the body into.
 * requestKeywordHints, search and subscribe each build one such request, add their params and
 * callbacks, then send it. The history is a single preference string of keywords joined by line
 * breaks: getHistory splits it, addHistory rewrites it whole, and clearHistory removes it.
 */
package searchservice

import android.content.Context
import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import com.netease.android.cloudgame.api.search.model.SearchKeywordHintsResponse
import com.netease.android.cloudgame.api.search.model.SearchResultResponse
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.search.model.HotSearchResponse

/** The search service the "search" plugin registers. */
class SearchService : ISearchService {

    /**
     * Each private subclass fixes the type its GET response is parsed into, so the callbacks below
     * get typed models.
     */
    private class KeywordHintsRequest(url: String) : SimpleHttp.GetRequest<SearchKeywordHintsResponse>(url)

    private class SearchRequest(url: String) : SimpleHttp.GetRequest<SearchResultResponse>(url)

    private class HotSearchRequest(url: String) : SimpleHttp.GetRequest<HotSearchResponse>(url)

    override fun requestKeywordHints(
        callback: SimpleHttp.ResponseCallback<SearchKeywordHintsResponse>?,
        errorCallback: SimpleHttp.ErrorCallback?
    ) {
        KeywordHintsRequest(ApiUrls.buildUrl("/api/v2/search/keyword-hints"))
            .setSuccessCallback(callback)
            .setErrorCallback(errorCallback)
            .send()
    }

    override fun search(
        keyword: String,
        type: ISearchService.SearchType,
        page: Int,
        pageSize: Int,
        success: (SearchResultResponse) -> Unit,
        error: (Int, String?) -> Unit
    ) {
        // The page and size go out exactly as given, with no range check here. error receives the
        // code and a message that may be null.
        SearchRequest(ApiUrls.buildUrl("/api/v2/search"))
            .putParam("keyword", keyword)
            .putParam("search_type", type.type)
            .putParam("page", page)
            .putParam("size", pageSize)
            .setSuccessCallback { success(it) }
            .setErrorCallback { code, msg -> error(code, msg) }
            .send()
    }

    /** The hot searches, handed to callback once they come. */
    fun subscribe(callback: (List<HotSearchResponse.HotSearch>) -> Unit) {
        HotSearchRequest(ApiUrls.buildUrl("/api/v2/search/hot"))
            .setSuccessCallback { callback(it.hotList) }
            .send()
    }

    /**
     * This is looked up again on each use, and Android keeps one instance per file name, so reads
     * and writes see the same data.
     */
    private val historyPrefs
        get() = CGApp.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE)

    /** The keywords searched on this device, latest first. */
    fun getHistory(): List<String> =
        historyPrefs.getString(HISTORY, null)?.split('\n')?.filter { it.isNotEmpty() } ?: emptyList()

    /** Puts keyword first in the history, once, keeping the latest MAX_HISTORY. */
    fun addHistory(keyword: String) {
        // Example: with history [b, a] and keyword a, the result is [a, b]. A repeated keyword
        // moves to the front instead of showing twice.
        val history = listOf(keyword) + getHistory().filter { it != keyword }
        // take keeps the first MAX_HISTORY (10) entries, so the oldest drop off. apply saves in
        // the background.
        historyPrefs.edit().putString(HISTORY, history.take(MAX_HISTORY).joinToString("\n")).apply()
    }

    fun clearHistory() {
        // With the key gone, getHistory returns an empty list.
        historyPrefs.edit().remove(HISTORY).apply()
    }

    private companion object {
        /**
         * The preference key under which the joined history string is stored.
         */
        const val HISTORY = "keywords"
        const val MAX_HISTORY = 10
    }
}

package search

import app.res2.PluginBase
import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import searchservice.SearchService

/** The "search" plugin: one SearchService, found under ISearchService and its own class. */
class SearchPlugin : PluginBase() {
    override fun install() {
        val service = SearchService()
        registerService(ISearchService::class.java, service)
        registerService(SearchService::class.java, service)
    }

    override fun uninstall() {
        unregisterService(ISearchService::class.java)
        unregisterService(SearchService::class.java)
    }
}

package search

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.contract.SearchNavigator
import app.res2.PluginBase
import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import com.netease.android.cloudgame.plugin.search.activity.SearchActivity
import searchservice.SearchService

/** The "search" plugin: one SearchService, found under ISearchService and its own class; it opens the search screen. */
class SearchPlugin : PluginBase(), SearchNavigator {
    override fun install() {
        val service = SearchService()
        registerService(ISearchService::class.java, service)
        registerService(SearchService::class.java, service)
    }

    override fun uninstall() {
        unregisterService(ISearchService::class.java)
        unregisterService(SearchService::class.java)
    }

    /** Opens the search screen searching keyword (when given), with gameKey as the input's hint. */
    override fun jumpSearchUI(context: Context, keyword: String?, gameKey: String?) {
        val intent = Intent(context, SearchActivity::class.java)
            .putExtra(SearchActivity.EXTRA_KEYWORD, keyword)
            .putExtra(SearchActivity.EXTRA_HINT, gameKey)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}

package com.netease.android.cloudgame.api.search.interfaces

import app.res2.PluginBase
import com.netease.android.cloudgame.api.search.model.SearchKeywordHintsResponse
import com.netease.android.cloudgame.api.search.model.SearchResultResponse
import com.netease.android.cloudgame.network.SimpleHttp

/** The "search" plugin's service: the search bar's keyword hints and the searches of the search screen. */
interface ISearchService : PluginBase.BaseApi {

    /** What a search looks through; type is the name the server knows it by. */
    enum class SearchType(val type: String) {
        ALL("all"),
        GAME("game"),
        ROOM("room"),
        GROUP("group"),
        USER("user"),
        BROADCAST("broadcast"),
        SHARE_STORAGE("share_storage"),
        GY_MUSIC_SHEET("gy_music_sheet"),
        ACTIVITIES("activities"),
    }

    fun requestKeywordHints(
        callback: SimpleHttp.ResponseCallback<SearchKeywordHintsResponse>?,
        errorCallback: SimpleHttp.ErrorCallback?
    )

    /** One page (from 0) of the results of type for keyword; the answer holds them under the type's name. */
    fun search(
        keyword: String,
        type: SearchType,
        page: Int,
        pageSize: Int,
        success: (SearchResultResponse) -> Unit,
        error: (Int, String?) -> Unit
    )
}

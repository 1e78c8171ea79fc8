package com.netease.android.cloudgame.presenter

import com.netease.android.cloudgame.model.GameTabList
import com.netease.android.cloudgame.network.SimpleHttp

/** GET of the game home's tab list (home_page_tabs). */
class TabListRequest(api: String) : SimpleHttp.GetRequest<GameTabList>(api)

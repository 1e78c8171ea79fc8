package com.netease.android.cloudgame.plugin.game.activity

import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.game.model.GameDetailInfo

/** Loads the detail page's GameDetailInfo (GET game_detail/main_page_v2/<game code>). */
class GameDetailLoader(url: String) : SimpleHttp.GetRequest<GameDetailInfo>(url)

package com.netease.android.cloudgame.plugin.game.presenter

import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.game.model.GameDetailMatchResp

/** Loads the match tab (GET game_detail/event_info/<game code>). */
class EventInfoRequest(url: String) : SimpleHttp.GetRequest<GameDetailMatchResp>(url)

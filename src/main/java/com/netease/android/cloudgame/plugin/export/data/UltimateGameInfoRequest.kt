package com.netease.android.cloudgame.plugin.export.data

import com.netease.android.cloudgame.network.SimpleHttp

/** The signed-in user's ultimate-game (VIP game) info. */
class UltimateGameInfoRequest(url: String) : SimpleHttp.GetRequest<UserUltimateGameInfo>(url)

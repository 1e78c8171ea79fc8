package com.netease.android.cloudgame.plugin.profit.activity

import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.profit.data.SuperstarInfo

/** Fetches the user's SuperstarInfo (GET /api/v2/superstar/info). */
class SuperstarInfoRequest(url: String) : SimpleHttp.GetRequest<SuperstarInfo>(url)

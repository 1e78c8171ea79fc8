package com.netease.android.cloudgame.plugin.profit.activity

import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.profit.data.SuperstarInfo

/** Fetches the user's SuperstarInfo (GET /api/v2/superstar/info), with the onSuccess/onFailure chain MyProfitActivity uses. */
class SuperstarInfoRequest(url: String) : SimpleHttp.GetRequest<SuperstarInfo>(url) {
    fun onSuccess(callback: (SuperstarInfo) -> Unit) = apply { setSuccessCallback { callback(it) } }

    fun onFailure(callback: (Int, String?) -> Unit) = apply { setErrorCallback { code, msg -> callback(code, msg) } }
}

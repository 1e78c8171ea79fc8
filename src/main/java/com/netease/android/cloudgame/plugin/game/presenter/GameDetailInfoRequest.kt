package com.netease.android.cloudgame.plugin.game.presenter

import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.game.model.GameDetailInfoResp

/** Loads the detail tab (GET game_detail/detail_info/<game code>), with the onSuccess/onFailure chain GameDetailInfoPresenter uses. */
class GameDetailInfoRequest(url: String) : SimpleHttp.GetRequest<GameDetailInfoResp>(url) {
    fun onSuccess(callback: (GameDetailInfoResp) -> Unit) = apply { setSuccessCallback { callback(it) } }

    fun onFailure(callback: (Int, String?) -> Unit) = apply { setErrorCallback { code, msg -> callback(code, msg) } }
}

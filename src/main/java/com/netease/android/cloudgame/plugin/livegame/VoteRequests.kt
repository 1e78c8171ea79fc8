package com.netease.android.cloudgame.plugin.livegame

import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.VoteResult

/** The vote calls of VoteService. */
class StartVoteRequest(url: String) : SimpleHttp.PostRequest<HashMap<String, Any>>(url)

class ChooseOptionRequest(url: String) : SimpleHttp.PostRequest<VoteResult>(url)

class GetVoteResultRequest(url: String) : SimpleHttp.GetRequest<VoteResult>(url)

/** Claims a room red packet; the answer goes to the caller as its JSON text. */
class RedBagRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url) {
    fun addParam(key: String, value: Any?) = apply { putParam(key, value) }

    fun onSuccess(callback: SimpleHttp.StringCallback) = apply { setStringCallback(callback) }
}

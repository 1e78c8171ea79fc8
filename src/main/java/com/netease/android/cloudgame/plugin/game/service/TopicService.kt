/*
 * Fetches the topic list from the login-prefixed topics endpoint, with an optional game_type
 * filter, and passes the topics to an optional callback. On failure it logs a warning and passes
 * the error code and message on.
 */
package com.netease.android.cloudgame.plugin.game.service

import app.login.LoginStore
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GameTopicData
import logging.Logger
import app.res2.PluginBase

/**
 * @suppress 隐藏
 * */
class TopicService : PluginBase.BaseApi {

    override fun onRegister() {
        super.onRegister()
    }

    override fun onUnregister() {
        super.onUnregister()
    }

    /**
     * Every parameter is optional; without callbacks the request is still sent and its result is
     * dropped.
     */
    fun fetchTopics(gameType: String? = null, callback: SimpleHttp.ResponseCallback<List<GameTopicData.Topic>>? = null, errorCallback: SimpleHttp.ErrorCallback? = null) {
        val url = ApiUrls.buildUrl("${LoginStore.getApiPrefix()}topics")
        TopicListRequest(url)
            .putParam("game_type", gameType)
            .setSuccessCallback {
                // A null topics field becomes an empty list, so the callback never receives null.
                callback?.onSuccess(it.topics ?: ArrayList())
            }.setErrorCallback { code, msg ->
                Logger.warn("TopicService", "Fail to get topic list: $code,$msg")
                errorCallback?.onError(code, msg)
            }.send()
    }

    private class TopicListRequest(url: String) : SimpleHttp.GetRequest<GameTopicData>(url)
}

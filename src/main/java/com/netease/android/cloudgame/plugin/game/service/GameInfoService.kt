/*
 * Keeps an in-memory map from game code to GameInfo and fills it from a per-game GET request when
 * a caller asks for a game that is not cached or asks for a refresh. Every read and write locks on
 * the map itself, so cache access from request callbacks and from callers is serialized. The
 * page-hide callback empties the map, so entries last only while the page is shown. loadGameInfo
 * answers from the cache first; otherwise it fetches, stores the result through cacheGameInfo,
 * then passes it to the callback.
 */
package com.netease.android.cloudgame.plugin.game.service

import gameapi.GameInfoApi
import app.login.LoginStore
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.utils.ParamCallback
import logging.Logger
import app.contract.PageCallback

class GameInfoService : GameInfoApi, PageCallback {

    private class GameInfoRequest(url: String) : SimpleHttp.GetRequest<GameInfo>(url)

    private val tag = "GameInfoService"

    /**
     * Keyed by gameCode; an entry whose gameCode is null or empty is never stored.
     */
    private val gameInfoCache = HashMap<String, GameInfo>()

    override fun getGameInfo(gameCode: String): GameInfo? {
        synchronized(gameInfoCache) {
            return gameInfoCache[gameCode]
        }
    }

    override fun onPageShow() {
        super.onPageShow()
    }

    override fun onPageHide() {
        super.onPageHide()
        synchronized(gameInfoCache) {
            // After this, the next loadGameInfo for any code goes to the network.
            gameInfoCache.clear()
        }
    }

    override fun cacheGameInfo(gameInfo: GameInfo?) {
        val gameCode = gameInfo?.gameCode
        if (gameInfo == null || gameCode.isNullOrEmpty()) {
            return
        }
        synchronized(gameInfoCache) {
            gameInfoCache[gameCode] = gameInfo
        }
    }

    /**
     * Valid items are picked outside the lock, so the lock is held only for the map writes; a
     * later item with the same code replaces an earlier one, e.g. two items with code "a" leave
     * the second cached.
     */
    fun cacheGameInfos(list: List<GameInfo>) {
        val validGames = mutableListOf<GameInfo>()
        list.forEach {
            it.gameCode?.apply {
                if (isNotEmpty()) {
                    validGames.add(it)
                }
            }
        }
        synchronized(gameInfoCache) {
            validGames.forEach {
                // Every item here passed the non-null, non-empty check above.
                gameInfoCache[it.gameCode!!] = it
            }
        }
    }

    override fun loadGameInfo(gameCode: String, callback: ParamCallback<GameInfo>?, forceUpdate: Boolean) {
        val cached = getGameInfo(gameCode)
        // With forceUpdate the cached value is ignored, but the fresh result still replaces it
        // through cacheGameInfo.
        if (!forceUpdate && cached != null) {
            callback?.call(cached)
            return
        }
        val url = ApiUrls.buildUrl("${LoginStore.getApiPrefix()}games/%s", gameCode)
        GameInfoRequest(url)
            .setSuccessCallback {
                cacheGameInfo(it)
                // On error only a warning is logged and the callback is not called.
                callback?.call(it)
            }
            .setErrorCallback { code, msg ->
                Logger.warn(tag, "loadGameInfo failed, code $code, msg $msg")
            }
            .send()
    }

}

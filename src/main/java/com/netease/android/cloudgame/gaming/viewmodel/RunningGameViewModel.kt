/*
 * Holds the state for the running-game screen: download configs for the start and resume cases,
 * the quit-page resource and the quit recommendation list. Each fetch method asks GamingService
 * from ServiceLocator, then writes the result, or null on failure, into a LiveData. The LiveData
 * are exposed read-only and cast to MutableLiveData internally. Every write uses setValue, which
 * LiveData only allows on the main thread, so the service callbacks and clearAll must run there.
 */
package com.netease.android.cloudgame.gaming.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.device.CustomizeSettings
import app.res2.ServiceLocator
import com.netease.android.cloudgame.gaming.data.GameDownloadConfigResp
import com.netease.android.cloudgame.gaming.data.GameQuitResourceResponse
import com.netease.android.cloudgame.gaming.service.GamingService
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.game.model.GameQuitRecommendInfo

class RunningGameViewModel {

    /**
     * Null can mean not yet fetched, failed, or cleared, and observers cannot tell these apart.
     */
    val quitResource: LiveData<GameQuitResourceResponse?> = MutableLiveData()

    val resumeDownloadConfig: LiveData<GameDownloadConfigResp?> = MutableLiveData()
    val startDownloadConfig: LiveData<GameDownloadConfigResp?> = MutableLiveData()
    val quitRecommendList: LiveData<List<GameQuitRecommendInfo>?> = MutableLiveData()

    private fun postStartDownloadConfig(config: GameDownloadConfigResp) {
        (startDownloadConfig as MutableLiveData).value = config
    }

    /**
     * The failure code and message are dropped, and observers only receive null.
     */
    private fun postStartDownloadFailure(code: Int, message: String?) {
        (startDownloadConfig as MutableLiveData).value = null
    }

    private fun postResumeDownloadConfig(config: GameDownloadConfigResp) {
        (resumeDownloadConfig as MutableLiveData).value = config
    }

    private fun postResumeDownloadFailure(code: Int, message: String?) {
        (resumeDownloadConfig as MutableLiveData).value = null
    }

    /**
     * The image preload starts before observers are notified of the new resource.
     */
    private fun postQuitResource(config: GameQuitResourceResponse) {
        // 预下载退出页图片
        val imgUrl = config.resourceDetail?.imageUrl
        if (!imgUrl.isNullOrEmpty()) {
            ImageLoader.preloader.preload(imgUrl)
        }
        (quitResource as MutableLiveData).value = config
    }

    private fun postQuitResourceFailure(code: Int, message: String?) {
        (quitResource as MutableLiveData).value = null
    }

    /**
     * Observers receive null for all four values, the same as a failed fetch.
     */
    fun clearAll() {
        (quitResource as MutableLiveData).value = null
        (resumeDownloadConfig as MutableLiveData).value = null
        (startDownloadConfig as MutableLiveData).value = null
        (quitRecommendList as MutableLiveData).value = null
    }

    fun fetchStartDownloadConfig(gameCode: String?) {
        // An empty or null code returns without writing, so the previous value stays published.
        if (gameCode.isNullOrEmpty()) return
        // Request type 2 is the only difference from the resume fetch, which passes 3 and writes
        // to a different LiveData.
        ServiceLocator.getService("gaming", GamingService::class.java)
            .requestGameDownloadConfig(gameCode, 2,
                { config -> postStartDownloadConfig(config) },
                { code, msg -> postStartDownloadFailure(code, msg) }
            )
    }

    fun fetchResumeDownloadConfig(gameCode: String?) {
        if (gameCode.isNullOrEmpty()) return
        ServiceLocator.getService("gaming", GamingService::class.java)
            .requestGameDownloadConfig(gameCode, 3,
                { config -> postResumeDownloadConfig(config) },
                { code, msg -> postResumeDownloadFailure(code, msg) }
            )
    }

    /**
     * Unlike the other fetches, there is no empty-code check here.
     */
    fun fetchQuitRecommendList(gameCode: String) {
        // The "exit_window" settings group is refreshed before the request, and
        // isExitWindowEnabled reads the same group.
        CustomizeSettings.refreshGroupSettings("exit_window")
        ServiceLocator.getService("gaming", GamingService::class.java)
            .requestExitRecommendations("exit_game", gameCode,
                { items -> (quitRecommendList as MutableLiveData).value = items },
                { (quitRecommendList as MutableLiveData).value = null })
    }

    fun fetchQuitResource(gameCode: String?) {
        if (gameCode.isNullOrEmpty()) return
        ServiceLocator.getService("gaming", GamingService::class.java)
            .requestRunPagePopup(gameCode,
                { config -> postQuitResource(config) },
                { code, message -> postQuitResourceFailure(code, message) })
    }

    fun isExitWindowEnabled(): Boolean {
        // True only when the stored value is exactly "1". A missing value falls back to "0", which
        // gives false.
        return "1" == CustomizeSettings.getStringOrDefault("exit_window", "game_recommend", "0")
    }
}

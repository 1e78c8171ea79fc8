/*
 * Fetches a server list of games to download in the background, takes its first entry, resolves
 * that game's info and, after a server-given delay, starts a silent, bandwidth-limited download
 * through DownloadGameService, but only while on Wi-Fi. The chosen list entry and the loaded
 * GameInfo sit in two shared fields that the delayed task, the download callbacks, onHide and the
 * resume/pause calls all read; clearPendingDownload empties them once the game is found installed
 * or fully downloaded. When a download is found complete or finishes, a (GameInfo, item) pair is
 * posted to a LiveData for the UI. onRegister registers the service with LifecycleBinder, which is
 * where its onHide callback comes from.
 */
package com.netease.android.cloudgame.plugin.game.service

import gameapi.GameDataApi
import gameapi.GameInfoApi
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.login.LoginStore
import app.toast.ToastUtils
import com.netease.android.cloudgame.api.game.model.PreDownloadItem
import com.netease.android.cloudgame.api.game.model.PreDownloadList
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.utils.AppLauncher
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.sizeOrZero
import logging.Logger
import app.res2.ServiceLocator

/**
 * @suppress 隐藏
 * */
class PreDownloadService : GameDataApi, DownloadGameService.DownloadListener, LifecycleListener {

    private val tag = "PreDownloadService"
    /**
     * Main-looper handler, so the delayed download check runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set to null each time a new list arrives, then to the pair once the game's package is ready.
     */
    private val preDownloadLiveData = MutableLiveData<Pair<GameInfo, PreDownloadItem>>()
    /**
     * Written only when a list arrives and read by the download config and banner code; null means
     * nothing is pending.
     */
    private var preDownloadItem: PreDownloadItem? = null
    private var gameInfo: GameInfo? = null

    /**
     * On error only a warning is logged, and the callback is never invoked.
     */
    private fun fetchPreDownloadList(callback: SimpleHttp.ResponseCallback<PreDownloadList>) {
        val url = ApiUrls.buildUrl(LoginStore.toApiPath("games/predownload/list"))
        PreDownloadListRequest(url)
            .setSuccessCallback(callback)
            .setErrorCallback { code, msg ->
                Logger.warn(tag, "get pre download list error, code $code, msg $msg")
            }
            .send()
    }

    /**
     * Posts only while both fields are set, so callers must call this before clearPendingDownload,
     * as the finished-download paths do.
     */
    private fun showNoticeBanner() {
        Logger.info(tag, "show notice banner, game code = ${gameInfo?.gameCode}")
        val item = gameInfo
        val info = preDownloadItem
        if (item != null && info != null) {
            preDownloadLiveData.value = Pair(item, info)
        }
    }


    private fun clearPendingDownload() {
        preDownloadItem = null
        gameInfo = null
    }

    /**
     * Does not check the network itself; onHide and resumeOnWifi check Wi-Fi before calling it. It
     * does nothing once the fields are cleared.
     */
    private fun startDownloadIfWifi() {
        this.gameInfo?.gameDownloadInfo?.url?.let { url ->
            if (ServiceLocator.get("game", DownloadGameService::class.java).isDownloading(url)) {
                // An in-progress download for this url is resumed rather than started again.
                ServiceLocator.get("game", DownloadGameService::class.java).resumeDownload(url)
            } else {
                if (CGApp.appInfo.isDev) {
                    ToastUtils.showToastText("预下载【${gameInfo?.name}】")
                }
                val downloadService = ServiceLocator.get("game", DownloadGameService::class.java)
                downloadService.addListener(url, this)
                downloadService.downloadGame(url, DownloadGameService.DownloadConfig().also {
                    it.silent = true
                    it.gameCode = gameInfo?.gameCode
                    it.packageName = gameInfo?.gameDownloadInfo?.packageName
                    preDownloadItem?.let { item ->
                        it.bandwidthLimit = item.bandwidthLimit.toFloat() / 100
                        it.bandwidthLimitGaming = item.bandwidthLimitRunPage.toFloat() / 100
                    }
                })
            }
        }
    }

    override fun startPreDownload() {
        fetchPreDownloadList(SimpleHttp.ResponseCallback {
            // Clears any earlier banner before the new list is handled.
            preDownloadLiveData.value = null
            val list = it.downloadList
            Logger.info(tag, "pre download info, list size: ${list?.sizeOrZero()}")
            // Only the first entry is used; a null or empty list stops here and leaves the earlier
            // fields as they were.
            val item = list?.firstOrNull() ?: return@ResponseCallback
            this.preDownloadItem = item
            // networkType is only logged; the Wi-Fi requirement below applies whatever its value.
            Logger.info(tag, "pre download info, gameCode = ${item.gameCode}, wifiOnly = ${item.networkType == 0}")
            val gameCode = item.gameCode
            if (gameCode.isEmpty()) return@ResponseCallback
            ServiceLocator.get("game", GameInfoApi::class.java).loadGameInfo(gameCode, { loadedInfo ->
                this.gameInfo = loadedInfo
                val downloadInfo = loadedInfo.gameDownloadInfo
                if (downloadInfo == null) {
                    Logger.info(tag, "$gameCode without download info return")
                    return@loadGameInfo
                }
                val url = downloadInfo.url
                if (url == null) {
                    Logger.info(tag, "$gameCode without download url return")
                    return@loadGameInfo
                }
                // A launch intent for the package is taken to mean the game is installed, so
                // nothing is downloaded.
                if (AppLauncher.hasLaunchIntent(downloadInfo.packageName)) {
                    Logger.info(tag, "$gameCode is installed return")
                    clearPendingDownload()
                    return@loadGameInfo
                }
                if (ServiceLocator.get("game", DownloadGameService::class.java).isGameDownloaded(url)) {
                    Logger.info(tag, "$gameCode is download finished")
                    showNoticeBanner()
                    clearPendingDownload()
                    return@loadGameInfo
                }
                // Scaled by TimeUtils.delayFactor() before being used as the postDelayed delay,
                // e.g. delayTime 30 with a factor of 2 gives 60.
                val delay = item.delayTime * TimeUtils.delayFactor()
                Logger.info(tag, "delay $delay to begin download")
                // Install and download state is checked again because either can change during the
                // delay.
                mainHandler.postDelayed({
                    if (AppLauncher.hasLaunchIntent(downloadInfo.packageName)) {
                        Logger.info(tag, "$gameCode is installed return in post delay")
                        clearPendingDownload()
                        return@postDelayed
                    }
                    if (ServiceLocator.get("game", DownloadGameService::class.java).isGameDownloaded(url)) {
                        Logger.info(tag, "$gameCode is download finished in post delay")
                        showNoticeBanner()
                        clearPendingDownload()
                        return@postDelayed
                    }

                    val downloadService = ServiceLocator.get("game", DownloadGameService::class.java)
                    // The listener is added before the Wi-Fi check, so it is attached even when
                    // nothing starts now.
                    downloadService.addListener(url, this)
                    // 只有当前是wifi环境才开始下载
                    if (LifecycleBinder.isWifiConnected()) {
                        val config = DownloadGameService.DownloadConfig().also { config ->
                            config.silent = true
                            config.gameCode = gameCode
                            config.packageName = downloadInfo.packageName
                            preDownloadItem?.let { item ->
                                config.bandwidthLimit = item.bandwidthLimit.toFloat() / 100
                                config.bandwidthLimitGaming = item.bandwidthLimitRunPage.toFloat() / 100
                            }
                        }
                        downloadService.downloadGame(url, config)
                        if (CGApp.appInfo.isDev) {
                            ToastUtils.showToastText("预下载【${gameInfo?.name}】")
                        }
                    }
                }, delay)
            })

        })
    }

    /**
     * No field is cleared, so a later onHide or resumeOnWifi can start the same download again.
     */
    override fun onError(errorCode: Int) {
        super.onError(errorCode)
        Logger.info(tag, "${gameInfo?.gameCode} download fail, $errorCode")
        // 失败不处理前端任何逻辑
    }

    /**
     * The banner is posted before the fields are cleared, because showNoticeBanner needs both.
     */
    override fun onSuccess(path: String) {
        super.onSuccess(path)
        Logger.info(tag, "\$${gameInfo?.gameCode} download success, $path")
        if (CGApp.appInfo.isDev) {
            ToastUtils.showToastText("预下载【${gameInfo?.name}】 成功")
        }
        showNoticeBanner()
        clearPendingDownload()
    }

    /**
     * On hide, a pending download is continued on Wi-Fi and paused on any other network.
     */
    override fun onHide() {
        val isWifi = LifecycleBinder.isWifiConnected()
        Logger.info(tag, "wifi connected: $isWifi")
        if (isWifi) {
            startDownloadIfWifi()
        } else {
            pausePreDownload()
        }
    }

    /**
     * Unlike onHide, this method does nothing when not on Wi-Fi; it never pauses.
     */
    override fun resumeOnWifi() {
        val isWifi = LifecycleBinder.isWifiConnected()
        Logger.info(tag, "resume pre download, wifi connected: $isWifi")
        if (isWifi) {
            startDownloadIfWifi()
        }
    }

    /**
     * Does nothing once clearPendingDownload has run, because the url comes from gameInfo.
     */
    override fun pausePreDownload() {
        Logger.info(tag, "pause pre download")
        this.gameInfo?.gameDownloadInfo?.url?.let { url ->
            ServiceLocator.get("game", DownloadGameService::class.java).pauseDownload(url)
        }
    }

    private class PreDownloadUploadRequest(url: String) : SimpleHttp.Request<SimpleHttp.Response>(
        url
    )

    override fun uploadGameCode(gameCode: String) {
        /**
         * Uses a fixed path without the login API prefix; only failures are acted on, by logging
         * them.
         */
        PreDownloadUploadRequest(ApiUrls.buildUrl("/api/v2/games/predownload/upload"))
            .putParam("game_code", gameCode)
            .setErrorCallback { code, msg ->
                Logger.warn(tag, "close pre download, code $code, msg $msg")
            }.send()
    }

    /**
     * Returns the same instance every time, so observers see every later value.
     */
    override fun getPreDownloadLiveData(): MutableLiveData<Pair<GameInfo, PreDownloadItem>> = preDownloadLiveData


    private class PreDownloadListRequest(url: String)  : SimpleHttp.GetRequest<PreDownloadList>(url)

    override fun onRegister() {
        super.onRegister()
        /**
         * Registering here lets LifecycleBinder deliver onHide to this service.
         */
        LifecycleBinder.register(this)
    }

    override fun onUnregister() {
        super.onUnregister()
    }

}

/*
 * Turns a game ticket, or the raw arguments of a shared game with a live ticket, into a launch.
 * startGame checks region substrings before game type. It may show a not-supported toast, start
 * one of two activities resolved by class name at runtime, open MobileActivity or a web run page
 * for mobile games, or open RuntimeActivity for PC games. Every launching branch in startGame
 * fills a RuntimeRequest from the ticket plus the LoginStore user's uid, token and fullEncrypt.
 * Both entry points validate their input first and close the sheetmusic panel before any launch.
 */
package com.netease.android.cloudgame.gaming.core.launcher

import android.app.Activity
import com.netease.android.cloudgame.network.ApiUrls
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.netease.android.cloudgame.gaming.GameActivity
import com.netease.android.cloudgame.gaming.MobileActivity
import com.netease.android.cloudgame.gaming.RuntimeActivity
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.service.GameNetworkService
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.plugin.export.data.TicketResponse
import app.resources.NativeMobileConfig
import app.resources.ResourceIdsPrimary
import app.activityresult.ApplicationHolder
import logging.Logger
import app.login.LoginStore
import app.res2.ServiceLocator
import sheetmusic.SheetMusicService
import app.toast.ToastUtils

object StartGameLauncher {

    private fun isMobileGame(type: String): Boolean {
        // Only these two exact type strings count as mobile; any other value, including an unknown
        // one, falls through to the PC branch.
        return "mobile" == type || "cloud-mobile" == type
    }

    fun startGame(activity: Activity, ticket: TicketResponse?) {
        // A ticket missing any of the socket URL, game code or game type is dropped with only a
        // warning log, so the caller gets no feedback.
        if (ticket == null || TextUtils.isEmpty(ticket.socketUrl) || TextUtils.isEmpty(
                ticket.gameCode
            ) || TextUtils.isEmpty(ticket.gameType)
        ) {
            Logger.warn("StartGameLauncher", "invalid ticket")
            return
        }
        ServiceLocator.getService("sheetmusic", SheetMusicService::class.java).closePanel()
        // The ticket itself is modified so that the contains checks below and the region copied
        // into each request never see null.
        if (ticket.region == null) {
            ticket.region = ""
        }
        // Region checks run in this order and the first match wins, so a region containing both
        // "hsz" and "hmy" only shows the toast and launches nothing.
        if (ticket.region.contains("hsz")) {
            ToastUtils.showIconToastRes(ResourceIdsPrimary.notSupportedTip)
        } else if (ticket.region.contains("hmy")) {
            try {
                // The target activity is looked up by name at runtime, with a portrait variant
                // picked by isPort. If the class is not present, the catch below only logs, and no
                // game starts.
                activity.startActivity(
                    Intent(
                        activity,
                        Class.forName(
                            if (ticket.isPort) "com.netease.haima.HMPlayActivity\$HMPortPlayActivity"
                            else "com.netease.haima.HMPlayActivity"
                        )
                    )
                        .also { intent ->
                            intent.putExtra(
                                "PARAM",
                                LoginStore.getInstance().let {
                                    // runtime
                                    RuntimeRequest.create().apply {
                                        gameCode = ticket.gameCode
                                        userId = it.uid
                                        token = it.token
                                        encrypt = it.fullEncrypt
                                        socketUrl = ticket.socketUrl
                                        quality = ticket.quality
                                        bandwidthMB = ticket.bandwidthMb
                                        region = ticket.region
                                        regionName = ticket.regionName
                                        free = false

                                        pc = false
                                        // The request carries the ticket's bandwidthMb unchanged
                                        // and fixes free and pc to false, since this branch is
                                        // reached before any game-type check.
                                        width = ticket.width
                                        height = ticket.height
                                        liveTicket = null
                                        isPort = ticket.isPort
                                        isGameFullscreen = ticket.isGameFullscreen
                                    }
                                }
                            )
                        }
                )
            } catch (e: ClassNotFoundException) {
                Logger.error("StartGameLauncher", e)
            }
        } else if (ticket.region.contains("ali")) {
            // Same pattern as the branch above with a different class name; this request leaves
            // isGameFullscreen unset, so it keeps whatever RuntimeRequest.create gives.
            try {
                activity.startActivity(
                    Intent(
                        activity,
                        Class.forName("com.netease.android.cloudgame.plugin.acg.ACGActivity")
                    )
                        .also { intent ->
                            intent.putExtra(
                                "PARAM",
                                LoginStore.getInstance().let {
                                    // runtime
                                    RuntimeRequest.create().apply {
                                        gameCode = ticket.gameCode
                                        userId = it.uid
                                        token = it.token
                                        encrypt = it.fullEncrypt
                                        socketUrl = ticket.socketUrl
                                        quality = ticket.quality
                                        bandwidthMB = ticket.bandwidthMb
                                        region = ticket.region
                                        regionName = ticket.regionName
                                        free = false

                                        pc = false
                                        width = ticket.width
                                        height = ticket.height
                                        liveTicket = null
                                        isPort = ticket.isPort
                                    }
                                }
                            )
                        }
                )
            } catch (e: ClassNotFoundException) {
                Logger.error("StartGameLauncher", e)
            }
        } else if (isMobileGame(ticket.gameType)) {
            // mobile
            if (NativeMobileConfig.isNativeMobileEnabled()) {
                // The native path does not set bandwidthMB, unlike the web URL built below, which
                // only adds it when it is positive.
                LoginStore.getInstance().let {
                    RuntimeRequest.create().apply {
                        gameCode = ticket.gameCode
                        userId = it.uid
                        token = it.token
                        encrypt = it.fullEncrypt
                        socketUrl = ticket.socketUrl
                        // Quality is not copied verbatim: GameNetworkService derives it from the
                        // ticket quality together with is1080pRegion.
                        quality = ServiceLocator.getService(
                            "gaming",
                            GameNetworkService::class.java
                        )
                            .getUserMobileQuality(ticket.quality, ticket.is1080pRegion)
                        region = ticket.region
                        regionName = ticket.regionName
                        free = false

                        pc = false
                        width = ticket.width
                        height = ticket.height
                        lastWidth = ticket.lastWidth
                        liveTicket = null
                        // Queue time is passed only when there was a queue, e.g. nonVipQueueCount
                        // 0 with nonVipQueueTime 30 gives 0.
                        nonVipQueueTime = if (ticket.nonVipQueueCount > 0) {
                            ticket.nonVipQueueTime
                        } else {
                            0
                        }
                        is1080pRegion = ticket.is1080pRegion
                        preferNetworkOperator = ticket.preferNetworkOperator
                        isPort = ticket.isPort
                        isGameFullscreen = ticket.isGameFullscreen
                    }.also {
                        MobileActivity.openGame(
                            activity,
                            it,
                            true
                        )
                    }
                }

            } else {
                // Without native mobile support, the game runs in a web page: baseUrl +
                // "/run.html" with the ticket fields as query parameters, which Uri.Builder
                // encodes.
                val url = Uri.parse(ApiUrls.current.baseUrl + "/run.html")
                    .buildUpon()
                    .also { builder ->
                        builder.appendQueryParameter("code", ticket.gameCode)
                        builder.appendQueryParameter("layout", if (ticket.isPort) "port" else "land")
                        builder.appendQueryParameter("game_type", ticket.gameType)
                        builder.appendQueryParameter("gw", ticket.socketUrl)
                        builder.appendQueryParameter("quality", ticket.quality)
                        builder.appendQueryParameter("width", ticket.width.toString())
                        builder.appendQueryParameter("height", ticket.height.toString())
                        // A non-positive bandwidth is left out of the URL rather than sent as 0.
                        if (ticket.bandwidthMb > 0) {
                            builder.appendQueryParameter("bandwidth", ticket.bandwidthMb.toString())
                        }
                    }.build().toString()
                Logger.info("StartGameLauncher", "start mobile game, url $url")
                // Orientation picks the activity class, e.g. isPort true gives layout=port in the
                // URL and PortraitGameActivity.
                val intent = Intent(
                    activity, if (ticket.isPort) {
                        GameActivity.PortraitGameActivity::class.java
                    } else {
                        GameActivity.LandscapeGameActivity::class.java
                    }
                ).also {
                    it.putExtra("URL", url)
                }
                activity.startActivity(intent)
            }
        } else {
            // pc
            LoginStore.getInstance().let {
                RuntimeRequest.create().apply {
                    gameCode = ticket.gameCode
                    userId = it.uid
                    token = it.token
                    encrypt = it.fullEncrypt
                    socketUrl = ticket.socketUrl
                    // PC quality is derived by GameNetworkService from the ticket quality alone.
                    quality = ServiceLocator.getService(
                        "gaming",
                        GameNetworkService::class.java
                    )
                        .getPcUserQuality(ticket.quality)
                    bandwidthMB = ticket.bandwidthMb
                    region = ticket.region
                    regionName = ticket.regionName
                    free = false

                    // Only this branch sets pc to true and passes isSharePc; free stays false,
                    // unlike the PC path of startOtherGame.
                    pc = true
                    isSharePc = ticket.isSharePc
                    width = ticket.width
                    height = ticket.height
                    liveTicket = null
                    this.lastWidth = ticket.lastWidth
                    preferNetworkOperator = ticket.preferNetworkOperator
                    isGameFullscreen = ticket.isGameFullscreen
                }.also {
                    RuntimeActivity.launchGame(
                        activity,
                        it,
                        true
                    )
                }
            }
        }
    }

    /**
     * Starts a game that needs a liveTicket, using fixed defaults for region and quality.
     * onlyGamePad and remoteIdx reach only the PC request.
     */
    fun startOtherGame(
        activity: Activity,
        gameCode: String?,
        socketUrl: String?,
        liveTicket: String?,
        type: String?,
        width: Int,
        height: Int,
        onlyGamePad: Boolean,
        remoteIdx: Int
    ) {
        // All arguments are logged before validation, so rejected calls still leave a trace.
        Logger.info(
            "StartGameLauncher",
            "start other game",
            gameCode,
            socketUrl,
            liveTicket,
            type,
            width,
            height,
            onlyGamePad,
            remoteIdx
        )
        // Returns silently when any of the four strings is null or empty, or when ActivityTracker
        // reports the activity as not alive.
        if (TextUtils.isEmpty(gameCode) || TextUtils.isEmpty(socketUrl) || TextUtils.isEmpty(liveTicket) || TextUtils.isEmpty(
                type
            ) || !ActivityTracker.isAlive(activity)
        ) {
            return
        }
        ServiceLocator.getService("sheetmusic", SheetMusicService::class.java).closePanel()

        // The !! cannot throw here, because TextUtils.isEmpty returns true for null and that case
        // already returned above.
        if (isMobileGame(type!!)) {
            // mobile
            if (NativeMobileConfig.isNativeMobileEnabled()) {
                LoginStore.getInstance().let {
                    RuntimeRequest.create().apply {
                        // Non-positive sizes fall back to 1280x720, e.g. width 0 and height 600
                        // give 1280x600.
                        this.width = if (width <= 0) 1280 else width
                        this.height = if (height <= 0) 720 else height
                        this.gameCode = gameCode
                        userId = it.uid
                        token = it.token
                        encrypt = it.fullEncrypt
                        this.socketUrl = socketUrl
                        // This request uses fixed values: quality "high" and empty region fields.
                        // isOtherGame marks it for MobileActivity.
                        quality = "high"
                        region = ""
                        regionName = ""
                        free = false
                        pc = false
                        isOtherGame = true
                        this.liveTicket = liveTicket
                    }.also {
                        MobileActivity.openGame(
                            activity,
                            it,
                            true
                        )
                    }
                }
            } else {
                // The web fallback applies the same 1280x720 defaults, but as strings for the
                // query.
                val widthStr = if (width <= 0) "1280" else width.toString()
                val heightStr = if (height <= 0) "720" else height.toString()
                val url = Uri.parse(ApiUrls.current.baseUrl + "/run.html")
                    .buildUpon().also { builder ->
                        builder.appendQueryParameter("code", gameCode)
                        builder.appendQueryParameter("live_ticket", liveTicket)
                        builder.appendQueryParameter("gw", socketUrl)
                        builder.appendQueryParameter("game_type", type)
                        builder.appendQueryParameter("width", widthStr)
                        builder.appendQueryParameter("height", heightStr)
                    }.build().toString()
                try {
                    Logger.info("StartGameLauncher", "start other mobile game, url $url")
                    // This path always opens the landscape activity; no orientation is taken from
                    // the arguments.
                    val intent = Intent(
                        activity, GameActivity.LandscapeGameActivity::class.java
                    ).also {
                        it.putExtra("URL", url)
                    }
                    activity.startActivity(intent)
                } catch (e: ClassNotFoundException) {
                    Logger.error("StartGameLauncher", e)
                }
            }
        } else {
            // pc
            LoginStore.getInstance().let {
                RuntimeRequest.create().apply {
                    this.gameCode = gameCode
                    userId = it.uid
                    token = it.token
                    encrypt = it.fullEncrypt
                    this.socketUrl = socketUrl
                    quality = "high"
                    // The PC request ignores the width and height arguments and always asks for
                    // 1920x1080.
                    this.width = 1920
                    this.height = 1080
                    region = ""
                    regionName = ""
                    // free is true here, whereas startGame's PC branch sets false; onlyGamePad and
                    // remoteIdx are passed only on this path.
                    free = true
                    pc = true
                    this.liveTicket = liveTicket
                    this.onlyGamePad = onlyGamePad
                    this.remoteIdx = remoteIdx
                }.also {
                    RuntimeActivity.launchGame(
                        activity,
                        it,
                        true
                    )
                }
            }
        }
    }
}

/*
 * Runs the server-selection phase of starting a game by sending messages back to its state machine
 * process. Message 19 stores the game and runs an antispam check. Message 8 fetches the game's
 * media servers, 18 settles low-quality mode, and 9 starts a latency probe and a bandwidth test in
 * parallel. Once both finish, the servers are filtered, and the chosen regions and test details go
 * into requestParams and a network-test report. Message 10 then requests a play ticket. A ticket
 * hands off to StartGameState, while failures reach the process as message 11 or 41.
 */
package app.gamecheck

import android.graphics.Point
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import logging.Logger
import app.res2.ServiceLocator
import app.resources.R
import state.BaseState
import app.toast.ToastUtils
import app.util2.BandwidthTester
import app.verify.WatchManService
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.gaming.core.TimeKeeping
import com.netease.android.cloudgame.gaming.core.launcher.LatencyCallback
import com.netease.android.cloudgame.gaming.core.launcher.LatencyTester
import com.netease.android.cloudgame.gaming.core.launcher.MediaServerUtils
import com.netease.android.cloudgame.gaming.net.MediaServerResponse
import com.netease.android.cloudgame.gaming.service.GameNetworkService
import com.netease.android.cloudgame.gaming.service.GamingStatusService
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.GameTypes
import com.netease.android.cloudgame.plugin.export.data.SpeedResponse
import com.netease.android.cloudgame.plugin.yidun.IPluginYidun
import com.netease.android.cloudgame.statemachine.AbstractProcess
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.getResColor as resColor
import com.netease.android.cloudgame.utils.getResString as resString
import com.netease.android.cloudgame.utils.formatResString as resStringFormat
import org.json.JSONObject

class SelectMediaServerState(private val process: AbstractProcess) : BaseState(process.javaClass.simpleName + "_SelectMediaServer"),
    LatencyCallback, GameNetworkService.SpeedTestCallback {

    /**
     * The state's own name, the process class name plus "_SelectMediaServer", doubles as the log
     * tag.
     */
    private val tag = getName()

    /**
     * Plain POST request used only for the network-test report, whose response and errors are
     * ignored.
     */
    class MediaServerRequest(url: String) :
        SimpleHttp.PostRequest<SimpleHttp.Response>(url)

    /**
     * Regions offered for the ticket. Servers flagged noSpeedTest are added when message 9 starts
     * a round, followed by those that pass MediaServerUtils.filterAvailable. The list is cleared
     * at the start of each round.
     */
    private val selectedServers = mutableListOf<MediaServerResponse>()

    /**
     * Every server returned by fetchMediaServers. After a latency round it holds the tested
     * results first, followed by the noSpeedTest servers.
     */
    private val mediaServers = mutableListOf<MediaServerResponse>()

    private var gameInfo: GameInfo? = null

    /**
     * Ping URL reported by the speed test, sent on as speed_url in the network-test report.
     */
    private var pingUrl = ""

    /**
     * Measured bandwidth in Mbps. Outgoing requests convert it to bytes per second, e.g. 20 Mbps
     * becomes 20 * 1024 * 1024 / 8 = 2,621,440.
     */
    private var bandwidthMbps = 0
    /**
     * Null means no quality choice has been made yet. Message 18 may fill it from its argument or
     * from the non-VIP limit, and it is written into requestParams only when non-null.
     */
    private var useLowQuality: Boolean? = null
    /**
     * Antispam token from message 19. It is reset to null after any check failure other than code
     * 1312.
     */
    private var yidunTicket: String? = null

    /**
     * Completion flags for the bandwidth test and latency probe of the current round. Message 9
     * clears both, and the ticket flow starts only once both are set again.
     */
    private var countDown = false
    private var latencyDone = false

    /** request params */
    private val requestParams = HashMap<String, Any?>()

    /** screen size  */
    private val screenSize: Point = ScreenUtils.getScreenSize(CGApp.getApplication())

    /** latency tester */
    private val speedTester = LatencyTester()

    /**
     * Records the bandwidth result and marks the test done. Both callbacks are synchronized on
     * this state, so only the later of the pair sees both flags set and triggers
     * sendMediaServerRequest.
     */
    @Synchronized
    override fun onSpeedTested(pingUrl: String, bandwidth: Int) {
        this.bandwidthMbps = bandwidth
        this.pingUrl = pingUrl
        countDown = true
        Logger.info(tag, "bandwidth $bandwidth Mbps, countDown true, $latencyDone")
        tryStart()
    }

    /**
     * Marks latency detection done and reports progress value 20. With results, the tested servers
     * replace the list and the unprobed noSpeedTest servers are appended after them. A null list
     * leaves mediaServers unchanged.
     */
    @Synchronized
    override fun onLatencyDetectFinished(results: List<MediaServerResponse>?, isInterrupted: Boolean) {
        Logger.info(tag, "finishLatencyDetect", isInterrupted)
        latencyDone = true
        process.sendMessage(9, 20, resString(R.string.check_get_ticket))
        if (results != null) {
            val skipped = mediaServers.filter { it.noSpeedTest }
            mediaServers.clear()
            mediaServers.addAll(results)
            mediaServers.addAll(skipped)
        }
        tryStart()
    }

    /**
     * Gate shared by both callbacks: it does nothing until the speed test and the latency probe of
     * this round have both finished.
     */
    private fun tryStart() {
        if (!countDown || !latencyDone) return
        sendMediaServerRequest()
    }

    override fun unregister() {
        super.unregister()
        ServiceLocator.getService("gaming", GameNetworkService::class.java).removeSpeedCallback(this)
    }

    override fun handleMessage(msg: Message): Boolean {
        super.handleMessage(msg)
        // 8 and 9 with arguments report to the process (bad network, progress); they are not this state's steps
        if ((msg.what == 8 || msg.what == 9) && msg.obj != null) return false
        when (msg.what) {
            // Stores the game and runs the start-game antispam check. Every outcome except error
            // 1312 continues with message 8, while 1312 is forwarded to the process as message 41.
            19 -> {
                gameInfo = msg.obj as? GameInfo
                ServiceLocator.getService("yidun", WatchManService::class.java).checkAntiSpam(
                    IPluginYidun.YidunAntispamScene.SCENE_START_GAME.ordinal,
                    { token ->
                        yidunTicket = token
                        process.sendMessageDelayed(8)
                    },
                    { code, msg ->
                        if (code == 1312) {
                            process.sendMessage(41, code, msg)
                        } else {
                            // Any other failure drops an earlier token, so no old ticket goes into
                            // requestParams, and the flow continues.
                            yidunTicket = null
                            process.sendMessageDelayed(8)
                        }
                    }
                )
            }
            // Settles low-quality mode. The non-VIP limit is consulted only when no value was
            // passed, the app is connected, the device supports 1080 and the game asks for a
            // quality choice. If that limit is null, message 32 is sent instead of moving on to
            // message 9.
            18 -> {
                useLowQuality = msg.obj as? Boolean
                Logger.info(tag, "use low quality: $useLowQuality")
                if (useLowQuality == null && LifecycleBinder.isConnected() && DevicesUtils.isSupport1080(CGApp.getApplication())) {
                    if (gameInfo?.params?.isNeedSelectQuality() == true) {
                        val nonVipLimit = ServiceLocator.getService("gaming", GameNetworkService::class.java)
                            .getNonVipLimit()
                        if (nonVipLimit == null) {
                            process.sendMessage(32)
                            return true
                        } else {
                            useLowQuality = nonVipLimit
                        }
                    }
                }
                process.sendMessageDelayed(9)
            }
            // Starts a measuring round, or refetches servers via message 8 when none are known.
            // The noSpeedTest servers are selected at once and the rest go to the latency tester.
            // A bandwidth test also runs for the game type, with the game code passed only when
            // the type requires one.
            9 -> {
                Logger.info(tag, "mediaServers: $mediaServers")
                selectedServers.clear()
                if (mediaServers.isEmpty()) {
                    process.sendMessage(8)
                } else {
                    process.sendMessage(9, 10, resString(R.string.check_get_ticket))
                    latencyDone = false
                    countDown = false
                    selectedServers.addAll(mediaServers.filter { it.noSpeedTest })
                    speedTester.detectLatency(mediaServers.filter { !it.noSpeedTest }, this)
                    ServiceLocator.getService("gaming", GameNetworkService::class.java).testSpeed(
                        gameInfo?.gameType ?: "",
                        if (GameTypes.isGameCodeRequired(gameInfo)) gameInfo?.gameCode else null,
                        this
                    )
                }
                return true
            }
            // Fetches the media servers for the game code. With a null or empty game code nothing
            // is sent and the flow goes no further. On success the list is replaced and message 18
            // follows.
            8 -> {
                gameInfo?.gameCode?.let { gameCode ->
                    if (!TextUtils.isEmpty(gameCode)) {
                        ServiceLocator.getService("gaming", GamingStatusService::class.java)
                            .fetchMediaServers(gameCode, { response ->
                                if (gameInfo?.isMinLatencyLimitSwitch() == true) {
                                    for (server in response) {
                                        server.noBlockLatency = true
                                    }
                                }
                                mediaServers.clear()
                                mediaServers.addAll(response)
                                process.sendMessageDelayed(18)
                            }, { errorCode, message ->
                                if (errorCode == 1312) {
                                    process.sendMessage(41, errorCode, message)
                                } else if (message.isNullOrEmpty()) {
                                    val msg = resStringFormat(R.string.check_start_failed_no_server, errorCode)
                                    ToastUtils.showIconToastDuration(msg, 1)
                                } else {
                                    ToastUtils.showIconToastDuration(message, 1)
                                }
                                process.quit()
                            })
                    }
                }
                return true
            }
            // Requests the play ticket, first reporting progress value 90 with the game name
            // colored.
            10 -> {
                // Highlight the game name in the progress text
                val progressText = resStringFormat(R.string.check_starting_game, gameInfo?.name ?: "")
                val builder = SpannableStringBuilder(progressText)
                val span = ForegroundColorSpan(resColor(R.color.check_highlight))
                // The color span starts at offset 4 and covers the name's length, e.g. a
                // 6-character name colors characters 4 to 9 of the formatted text.
                builder.setSpan(span, 4, (gameInfo?.name ?: "").length + 4, 17)
                process.sendMessage(9, 90, builder)
                // Regions come from the argument's select_regions array when it is non-empty.
                // Otherwise they come from the list stored by sendMediaServerRequest or
                // setRequestParams, and with neither, message 8 restarts from fetching servers.
                val map = msg.obj as? JSONObject
                val currentRegions = map?.optJSONArray("select_regions")?.let {
                    mutableListOf<String>().apply {
                        if (it.length() > 0) {
                            for (i in 0 until it.length()) {
                                add(it[i] as String)
                            }
                        }
                    }
                }
                val regions = if (!currentRegions.isNullOrEmpty()) {
                    currentRegions
                } else {
                    requestParams["select_regions"] as? List<String>
                }
                if (regions.isNullOrEmpty()) {
                    process.sendMessage(8)
                    return true
                }
                // The validation string is copied only when the argument carries it, so otherwise
                // any earlier value in requestParams stays.
                if (map?.has("yidun_validate_str") == true) {
                    requestParams["yidun_validate_str"] = map.optString("yidun_validate_str", "")
                }
                requestParams["support_1080"] = DevicesUtils.isSupport1080(CGApp.getApplication())
                // Bandwidth is sent in bytes per second, converted as described at bandwidthMbps.
                requestParams["bandwidth"] = bandwidthMbps * 1024 * 1024 / 8
                // Low-quality and antispam values are added only when set, so values left by an
                // earlier attempt or by setRequestParams otherwise remain.
                useLowQuality?.let { requestParams["use_low_quality"] = it }
                yidunTicket?.let { requestParams["yidun_game_ticket"] = it }
                requestParams["dpi"] = DevicesUtils.getDpi(CGApp.getApplication())
                requestParams["resolution"] = DevicesUtils.getResolution(CGApp.getApplication())
                requestParams["ali_input"] = "local"
                TimeKeeping.markStage("ticket_request")
                val gameCode = gameInfo?.gameCode ?: ""
                ServiceLocator.getService("gaming", GamingStatusService::class.java)
                    .fetchPlayTicket(
                        gameCode, gameInfo?.gameType ?: "", regions, screenSize,
                        { response ->
                            Logger.info(tag, "get ticket success: ${response.region}, ${response.ticketId}")
                            TimeKeeping.markStage("ticket_got")

                            // The matching selected server decides whether the ticket region
                            // counts as 1080p and feeds quality selection. If the region is not in
                            // selectedServers, is1080pRegion is false and a null resolution type
                            // is passed.
                            val selectServer = selectedServers.find { mediaServer -> mediaServer.region == response.region }
                            response.is1080pRegion = selectServer?.is1080 ?: false

                            response.quality = ServiceLocator.getService("gaming", GameNetworkService::class.java)
                                .selectQuality(
                                    gameInfo?.gameType ?: "",
                                    bandwidthMbps,
                                    selectServer?.resolutionType,
                                    response.is1080pRegion,
                                    gameInfo?.params?.isSupportsBluRay() ?: false,
                                    gameInfo?.isBluRaySwitch() ?: false
                                )
                            response.bandwidthMb = bandwidthMbps * 1024 * 1024 / 8
                            // The score index is looked up across all media servers, not only the
                            // selected ones.
                            response.scoreIndex = MediaServerUtils.findMaxScoreIndex(mediaServers, response.region)
                            response.isSharePc = gameInfo?.tags?.contains("sharepc") ?: false
                            response.isGameFullscreen = gameInfo?.params?.isGameFullscreen() ?: false

                            // The transition is requested before message 13 carrying the ticket is
                            // queued.
                            process.transitionTo(StartGameState::class.java)
                            process.sendMessageDelayed(13, response)
                        },
                        { code, msg ->
                            try {
                                val json = JSONObject(msg)
                                val errorCode = json.optInt("errcode")
                                val errorMsg = json.optString("errmsgcn")
                                val reason = json.optJSONObject("data")

                                Logger.warn(tag, "get ticket failed: code $errorCode, msg $errorMsg")
                                CGApp.getHandler().post {
                                    if (errorCode == 1312) {
                                        process.sendMessage(41, errorCode, errorMsg)
                                    } else {
                                        process.sendMessage(11, errorCode, errorMsg, reason)
                                    }
                                }
                            } catch (e: Exception) {
                                Logger.error(tag, e)
                                CGApp.getHandler().post {
                                    process.sendMessage(
                                        11,
                                        9000,
                                        resString(R.string.internal_error),
                                        null as Any?
                                    )
                                }
                            }
                            TimeKeeping.markStage("ticket_error")
                            true
                        }, requestParams)
                return true
            }
        }
        return false
    }

    /**
     * Refreshes each server's bandwidth requirement, then filters the tested servers by game and
     * measured bandwidth and appends the survivors to selectedServers. The selected regions and
     * per-server test details are stored in requestParams. No regions sends message 8 with the
     * servers and bandwidth, and no region passing the delay check sends 40. Otherwise message 10
     * follows.
     */
    private fun sendMediaServerRequest() {
        // 根据带宽过滤和要调用的接口
        ServiceLocator.getService("gaming", GameNetworkService::class.java).updateBandwidthRequired(
            mediaServers,
            gameInfo?.gameType
        )
        val selectedInfo = MediaServerUtils.filterAvailable(
            mediaServers.filter { !it.noSpeedTest },
            gameInfo,
            bandwidthMbps
        )
        selectedServers.addAll(selectedInfo)
        val networkTestMethod = MediaServerUtils.getNetworkTestMethod(mediaServers)
        requestParams["select_regions"] = selectedServers.map { mediaServer -> mediaServer.region }
        val networkTestInfo = mediaServers.map { server ->
            mapOf(
                "region" to server.region,
                "delay" to server.latencyMs,
                "scores" to server.getScores(),
                "scores_detail" to server.getRawData()
            )
        }
        requestParams["network_test_info_list"] = networkTestInfo
        requestParams["network_test_method"] = networkTestMethod
        if (selectedServers.isEmpty()) {
            process.sendMessage(8, mediaServers, bandwidthMbps)
        } else if (!selectedServers.any { it.isDelayPass }) {
            Logger.info(tag, "all delay not pass.")
            process.sendMessage(40)
        } else {
            process.sendMessageDelayed(10)
        }

        // The network-test report below is sent whichever branch was taken. The suggested server
        // is the first filtered server, excluding noSpeedTest ones, and without one the latency
        // falls back to BandwidthTester's value.
        val speedResponse: SpeedResponse? = ServiceLocator.getService("gaming", GameNetworkService::class.java)
            .getSpeedResponse(gameInfo?.gameType)

        // 推荐服务器
        val suggestServer = selectedInfo.firstOrNull();

        // Quality levels for three resolutions are computed from the same bandwidth, and errors
        // from this report are ignored.
        MediaServerRequest(ApiUrls.buildUrl("/api/v2/network-tests"))
            .putParam("bandwidth", bandwidthMbps * 1024 * 1024 / 8)
            .putParam("latency",
                suggestServer?.latencyMs ?: BandwidthTester.getInstance().getLatency())
            .putParam("ua", DevicesUtils.getUserAgent())
            .putParam("quality", ServiceLocator.getService("gaming", GameNetworkService::class.java)
                .getQualityLevel(gameInfo?.gameType?:"", bandwidthMbps, "1280*720", false))
            .putParam("quality1080",ServiceLocator.getService("gaming", GameNetworkService::class.java)
                .getQualityLevel(gameInfo?.gameType?:"", bandwidthMbps, "1920*1080", true))
            .putParam("quality1081",ServiceLocator.getService("gaming", GameNetworkService::class.java)
                .getQualityLevel(gameInfo?.gameType?:"", bandwidthMbps, "2496*1080", true))
            .putParam("gameType", gameInfo?.gameType)
            .putParam("gamecode", gameInfo?.gameCode)
            .putParam("region", suggestServer?.region)
            .putParam("ping_url", suggestServer?.pingUrl)
            .putParam("speed_url", pingUrl)
            .putParam("min_bandwidth_limit_switch", speedResponse?.minBandwidthLimitSwitch)
            .putParam("quality_required", speedResponse?.qualityRequired)
            .putParam("details", networkTestInfo)
            .putParam("network_test_method", networkTestMethod)
            .setErrorCallback { _, _ -> }
            .send()
    }

    /**
     * Replaces every stored request parameter, including any select_regions from an earlier round.
     */
    fun setRequestParams(param: Map<String, Any?>) {
        requestParams.clear()
        requestParams.putAll(param)
    }

    /**
     * Returns the scores of the first server with that region, or null when none matches.
     */
    fun getScoresForRegion(region: String): FloatArray? {
        val server = mediaServers.firstOrNull { it.region == region }
        return server?.getScores()
    }

    /**
     * Copies into the existing read-only Point rather than replacing it, so later ticket requests
     * pass the updated size.
     */
    fun setScreenSize(point: Point) {
        screenSize.x = point.x
        screenSize.y = point.y
    }
}

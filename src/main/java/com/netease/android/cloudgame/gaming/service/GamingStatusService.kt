package com.netease.android.cloudgame.gaming.service

import android.app.Activity
import android.graphics.Point
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.contract.DataListener
import app.plugin.spi.LivePluginComponent
import app.res2.ServiceLocator
import com.netease.android.cloudgame.api.gaming.data.QueueBehaviorData
import com.netease.android.cloudgame.api.push.data.EnqueueRequest
import com.netease.android.cloudgame.api.push.data.DataQueueStatus
import com.netease.android.cloudgame.api.push.data.GameSessionInfo
import com.netease.android.cloudgame.api.push.data.ResponseAuth
import com.netease.android.cloudgame.api.push.data.ResponseGamesPlayingStatus
import com.netease.android.cloudgame.api.push.data.ResponseGetStatus
import com.netease.android.cloudgame.api.push.data.ResponseQueueStatus
import com.netease.android.cloudgame.api.push.data.ResponseQueueSuccess
import com.netease.android.cloudgame.api.push.data.ResponseQueuePopup
import com.netease.android.cloudgame.gaming.data.SwitchQueueResponse
import com.netease.android.cloudgame.gaming.net.MediaServerResponse
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.AuthTicket
import com.netease.android.cloudgame.plugin.export.data.TicketResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import com.netease.android.cloudgame.utils.DevicesUtils
import logging.Logger
import org.json.JSONArray
import org.json.JSONObject

/**
 * The user's game state as the server last told it: the game session running (playing), the
 * queue the user waits in (queuing) and the ticket of a game being started (starting). The
 * plugin creates it and registers it as the gaming plugin's [LivePluginComponent], whose three
 * streams are the same data.
 */
class GamingStatusService : LivePluginComponent, DataListener {
    private val playing = MutableLiveData<GameSessionInfo?>()
    private val queuing = MutableLiveData<DataQueueStatus?>()
    private val starting = MutableLiveData<AuthTicket?>()

    fun getPlayingInfo(): LiveData<GameSessionInfo?> = playing

    fun getQueuingInfo(): LiveData<DataQueueStatus?> = queuing

    fun getStartingInfo(): LiveData<AuthTicket?> = starting

    @Suppress("UNCHECKED_CAST")
    override fun getNotifications(): LiveData<GameSessionInfo> = playing as LiveData<GameSessionInfo>

    @Suppress("UNCHECKED_CAST")
    override fun getPushMessages(): LiveData<DataQueueStatus> = queuing as LiveData<DataQueueStatus>

    @Suppress("UNCHECKED_CAST")
    override fun getStateLive(): LiveData<AuthTicket> = starting as LiveData<AuthTicket>

    /**
     * Asks the server for the user's game sessions. The first one still running (or starting)
     * becomes the playing info; none clears it. A failed request leaves the state as it was.
     */
    fun fetchGameStatus() {
        object : SimpleHttp.GetRequest<String>(ApiUrls.buildUrl("/api/v2/users/@me/games-playing")) {}
            .setSuccessCallback { body ->
                val sessions = JSONArray(body)
                var running: GameSessionInfo? = null
                for (i in 0 until sessions.length()) {
                    val session = GameSessionInfo().parse(sessions.getJSONObject(i))
                    if (session.isRunning()) {
                        running = session
                        break
                    }
                }
                Logger.info(TAG, "games playing ${sessions.length()}, running ${running?.gameCode}")
                playing.value = running
            }.setErrorCallback { code, msg ->
                Logger.warn(TAG, "fetch game status failed $code $msg")
            }.send()
    }

    /**
     * Asks the server for the queue reward popup of a scene (1: leaving the queue). An answer
     * without a title means there is none, and callback gets null.
     */
    fun fetchQueuePopup(type: Int = 0, callback: ((ResponseQueuePopup?) -> Unit)?, failCallback: ((Int, String?) -> Unit)?) {
        object : SimpleHttp.GetRequest<String>(ApiUrls.buildUrl("/api/v2/queue-popup?type=$type")) {}
            .setSuccessCallback { body ->
                val popup = ResponseQueuePopup().fromJson(JSONObject().put("data", JSONObject(body)))
                callback?.invoke(if (popup.title.isNullOrEmpty()) null else popup)
            }.setErrorCallback { code, msg ->
                failCallback?.invoke(code, msg)
            }.send()
    }

    /** The media servers that can run the game, to test and pick from. */
    fun fetchMediaServers(
        gameCode: String,
        callback: (List<MediaServerResponse>) -> Unit,
        failCallback: (Int, String?) -> Unit
    ) {
        object : SimpleHttp.GetRequest<List<MediaServerResponse>>(ApiUrls.buildUrl("/api/v2/media-servers")) {}
            .putParam("game_code", gameCode)
            .setSuccessCallback { callback(it) }
            .setErrorCallback { code, msg -> failCallback(code, msg) }
            .send()
    }

    /**
     * Asks for the ticket to play the game in one of the regions, at the screen size. A failure
     * goes to failInterceptor with the raw error body; when it answers true no toast is shown.
     */
    fun fetchPlayTicket(
        gameCode: String,
        gameType: String,
        regions: List<String>,
        screenSize: Point,
        callback: (TicketResponse) -> Unit,
        failInterceptor: (Int, String) -> Boolean,
        params: Map<String, Any?>
    ) {
        val request = object : SimpleHttp.PostRequest<TicketResponse>(ApiUrls.buildUrl("/api/v2/tickets")) {}
        for ((key, value) in params) {
            if (value != null) request.putParam(key, value)
        }
        request.putParam("game_code", gameCode)
            .putParam("game_type", gameType)
            .putParam("regions", regions)
            .putParam("width", screenSize.x)
            .putParam("height", screenSize.y)
            .setTimeout(20000)
            .setSuccessCallback { callback(it) }
            .setFailureInterceptor { code, body -> failInterceptor(code, body) }
            .send()
    }

    /** Asks the server to move the user's queue to another region; a failure is only logged. */
    fun switchQueue(callback: (SwitchQueueResponse) -> Unit) {
        object : SimpleHttp.PostRequest<SwitchQueueResponse>(ApiUrls.buildUrl("/api/v2/queue/switch")) {}
            .setSuccessCallback { callback(it) }
            .setErrorCallback { code, msg -> Logger.warn(TAG, "switch queue failed $code $msg") }
            .send()
    }

    /** Queues again for the game in the region, through the push socket as a first queue entry does. */
    fun enterQueue(activity: Activity, gameCode: String, gameType: String, region: String?, params: Map<String, Any?>) {
        val extra = HashMap<String, Any>()
        for ((key, value) in params) {
            if (value != null) extra[key] = value
        }
        extra["game_type"] = gameType
        val metrics = activity.resources.displayMetrics
        ServiceLocator.getService("push", IUIPushService::class.java).onPushInfo(
            EnqueueRequest(gameCode, region ?: "", DevicesUtils.getDeviceId(activity), metrics.widthPixels, metrics.heightPixels, extra) { }
        )
    }

    /** What the user did while queueing for the game, as the queue result dialog shows it. */
    fun reportQueueBehavior(gameCode: String?, gameStopped: Boolean, callback: (QueueBehaviorData) -> Unit, failCallback: (Int, String?) -> Unit) {
        object : SimpleHttp.GetRequest<QueueBehaviorData>(ApiUrls.buildUrl("/api/v2/queue/behavior")) {}
            .putParam("game_code", gameCode ?: "")
            .putParam("game_stopped", gameStopped)
            .setSuccessCallback { callback(it) }
            .setErrorCallback { code, msg -> failCallback(code, msg) }
            .send()
    }

    /**
     * The queue the user waits in, as the push channel tells it: each status update, the queue
     * named at sign-in and on a status query (none there: not queuing), and none once it succeeded.
     * The game playing follows the sessions the push channel lists on each change (a game started
     * or ended), as fetchGameStatus picks it.
     */
    override fun onDataUpdate(data: Any?, type: String?) {
        when (data) {
            is ResponseGamesPlayingStatus -> playing.postValue(data.gamesPlaying.firstOrNull { it.isRunning() })
            is ResponseQueueStatus -> queuing.postValue(data.dataQueueStatus)
            is ResponseAuth -> queuing.postValue(data.queuing)
            is ResponseGetStatus -> queuing.postValue(data.queuing)
            is ResponseQueueSuccess -> queuing.postValue(null)
        }
    }

    /** On logout: the user plays, queues for and starts nothing any more. */
    fun clearAllStates() {
        playing.value = null
        queuing.value = null
        starting.value = null
    }

    companion object {
        private const val TAG = "GamingStatusService"
    }
}

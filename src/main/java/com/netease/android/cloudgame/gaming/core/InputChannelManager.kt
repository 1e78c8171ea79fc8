/*
 * Routes input events either over an RTC data channel or over the session's websocket, and decides
 * per call which one to use. initDataChannel copies the channel settings and attaches an observer
 * that splits incoming messages into media commands, heartbeat echoes and server input passed to
 * inputCallback. In heartbeat mode a private HandlerThread sends timestamped heartbeats and marks
 * the channel open when the echo matches. After maxMismatchCount consecutive misses it falls back
 * to the websocket. In forced mode (disableKeepalive equal to 1) openness is set by
 * connect/disconnect commands instead, and a countdown reports a metric if no connect command
 * arrives in time.
 */
package com.netease.android.cloudgame.gaming.core

import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import app.gameview.RtcClient
import app.gameview.RtcEngine
import app.report.ReportServiceHolder
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.ws.data.InputData
import com.netease.android.cloudgame.gaming.ws.data.ServerInputData
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.rtc.utils.DataChannelHelper
import com.netease.android.cloudgame.utils.ParamCallback
import datachannel.DataChannelObserver
import logging.Logger

class InputChannelManager(
    private val session: GameSession,
    private val inputCallback: ParamCallback<ServerInputData>,
) : LifecycleListener {

    /**
     * Obtained from the RTC client's stats manager in initDataChannel; null when there is no
     * client or the channel is disabled, in which case sendInput always uses the websocket.
     */
    private var dataChannel: DataChannelHelper? = null

    /**
     * Last readiness seen by sendInput, kept only to log when the route changes.
     */
    @Volatile
    private var useDataChannel = false

    /**
     * Set true only by a matching heartbeat echo or a connect command; sendInput needs it plus a
     * ready helper to use the data channel, and setDataChannelOpen pauses the session reporter
     * while it is true.
     */
    @Volatile
    private var dataChannelOpen = false

    // Default configurations
    private var heartBeatInterval = 1000L
    /**
     * Delay before the next heartbeat after a missed echo; each default here applies when
     * dataChannelParams or the field is null.
     */
    private var mismatchInterval = 500L
    /**
     * Number of consecutive missed echoes allowed before switching back to the websocket.
     */
    private var maxMismatchCount = 6
    /**
     * When true, no heartbeat loop runs and openness is driven by media commands.
     */
    private var forceDataChannel = false
    /**
     * Delay before reportRunnable fires in forced mode; 0 when not configured.
     */
    private var reportCountDownMs = 0L

    // Internal thread and loop state
    private var inputThread: HandlerThread? = null
    private var inputHandler: Handler? = null

    /**
     * Written on the input thread and read in onMessage on the data-channel callback thread, hence
     * volatile.
     */
    @Volatile
    private var lastHeartBeat = ""

    /**
     * Whole message whose prefix matched lastHeartBeat; the heartbeat counts as answered only if
     * this equals lastHeartBeat exactly when the next run happens.
     */
    @Volatile
    private var expectedEcho = ""
    private var heartBeatFailCount = 0
    private var networkConnected = true
    /**
     * Starts at 1000 and each heartbeat run switches it between heartBeatInterval and
     * mismatchInterval.
     */
    private var heartBeatDelayMs = 1000L

    init {
        LifecycleBinder.register(this)
        EventBuses.globalBus.register(this)
    }

    // ===== DataChannel Lifecycle =====

    /**
     * Initialize data channel manager from common settings.
     * Returns true if data channel should be used.
     */
    fun initDataChannel(rtcClient: RtcClient?): Boolean {
        val settings = session.stats.settings
        Logger.info(TAG, "enableDataChannel=${settings.enableDataChannel} dataChannelParams=${settings.dataChannelParams}")

        // The engine config and the fields below are set even when the method then returns false.
        RtcEngine.getConfig().dataChannelEnabled = settings.enableDataChannel
        RtcEngine.getConfig().dataChannelConfig = settings.dataChannelParams?.toConfig()

        heartBeatInterval = settings.dataChannelParams?.keepaliveIntervalMs ?: 1000L
        mismatchInterval = settings.dataChannelParams?.keepaliveIntervalMsAfterNoResp ?: 500L
        maxMismatchCount = settings.dataChannelParams?.switchWsAfterXFailure ?: 6
        forceDataChannel = settings.dataChannelParams?.disableKeepalive == 1
        reportCountDownMs = settings.dataChannelParams?.connectTimeoutMs ?: 0L

        // The listener is detached from any previous helper so it stops delivering messages here.
        if (rtcClient == null || !settings.enableDataChannel) {
            dataChannel?.setMessageListener(null)
            dataChannel = null
            return false
        }

        dataChannel = rtcClient.getStatsManager()
        dataChannel?.setMessageListener(object : DataChannelObserver() {
            override fun onOpen() {
                Logger.info(TAG, "onOpen, ${inputThread?.isAlive}")
                super.onOpen()
                // Opening alone does not make the channel usable; it waits for a heartbeat echo or
                // a connect command.
                setDataChannelOpen(false)
                if (forceDataChannel) {
                    startReportCountDown()
                }
            }

            override fun onMessage(message: String?) {
                Logger.info(TAG, "onMessage, $message")
                if (message == null) return
                // In forced mode the exact connect and disconnect command strings are consumed
                // here and never forwarded.
                if (forceDataChannel && handleMediaCommand(message)) return
                // Heartbeat echoes are swallowed whether or not they match exactly; everything
                // else goes to inputCallback.
                if (lastHeartBeat.isNotEmpty() && message.startsWith(lastHeartBeat)) {
                    expectedEcho = message
                    return
                }
                inputCallback.call(ServerInputData(message))
            }

            override fun onClose() {
                Logger.info(TAG, "onClose, ${inputThread?.isAlive}")
                super.onClose()
                setDataChannelOpen(false)
                ReportServiceHolder.getService().metricReport(1287, null)
                if (inputThread?.isAlive == true) {
                    stopDataChannelThread()
                }
            }
        })
        return true
    }

    // ===== DataChannel Thread Management =====

    private fun startHandlerThread() {
        inputThread = HandlerThread("InputChannelManager")
        inputThread?.start()
        // The handler is bound to the new thread's looper, so heartbeats and the countdown run off
        // the caller's thread.
        inputHandler = inputThread?.looper?.let { Handler(it) }
    }

    private fun startHeartBeatLoop() {
        Logger.info(TAG, "startHeartBeatLoop, ${inputThread?.isAlive}")
        // Only one loop at a time: if the thread is alive, nothing is reset or posted.
        if (inputThread?.isAlive != true) {
            heartBeatFailCount = 0
            lastHeartBeat = ""
            startHandlerThread()
            inputHandler?.post(heartBeatRunnable)
        }
    }

    private fun startReportCountDown() {
        Logger.info(TAG, "startReportCountDown, ${inputThread?.isAlive}, $reportCountDownMs")
        // Restarting the thread drops any pending heartbeat or earlier countdown before the new
        // countdown is posted.
        if (inputThread?.isAlive == true) {
            stopDataChannelThread()
        }
        startHandlerThread()
        inputHandler?.postDelayed(reportRunnable, reportCountDownMs)
    }

    // ===== Input Sending =====

    fun sendInput(event: String) {
        // Readiness is checked on every call; a session without a websocket drops the event when
        // the data channel is not usable.
        val newUseChannel = dataChannel?.isReady() ?: false
        if (useDataChannel != newUseChannel) {
            useDataChannel = newUseChannel
            Logger.info(TAG, "switch input channel, useDataChannel=$newUseChannel $dataChannelOpen")
        }

        if (newUseChannel && dataChannelOpen) {
            dataChannel?.send(event)
        } else {
            session.getWebSocket()?.send(InputData(event))
        }
    }

    // ===== State Control =====

    private fun setDataChannelOpen(open: Boolean) {
        dataChannelOpen = open
        session.getReporter().setPaused(open)
    }

    fun stopDataChannelThread() {
        Logger.info(TAG, "terminateDcThread, ${inputThread?.isAlive}")
        // Removing callbacks also cancels a pending reportRunnable, so the countdown metric is
        // reported only when no connect command arrives within reportCountDownMs.
        inputHandler?.removeCallbacksAndMessages(null)
        inputThread?.quit()
    }

    fun maybeStartHeartBeat() {
        // Forced mode never runs heartbeats, and a helper that is not ready starts nothing.
        if ((dataChannel?.isReady() ?: false) && !forceDataChannel) {
            startHeartBeatLoop()
        }
    }

    // ===== Media Command Handling =====

    private fun handleMediaCommand(command: String): Boolean {
        if (command == "113 1") {
            Logger.info(TAG, "handleMediaGame connect, $command")
            // Stopping the thread cancels the countdown started in onOpen.
            stopDataChannelThread()
            setDataChannelOpen(true)
            return true
        }
        if (command == "113 0") {
            Logger.info(TAG, "handleMediaGame disconnect, $command")
            ReportServiceHolder.getService().metricStart(1291, null)
            setDataChannelOpen(false)
            return true
        }
        return false
    }

    // ===== Cleanup =====

    fun destroy() {
        Logger.info(TAG, "destroy")
        EventBuses.globalBus.unregister(this)
        stopDataChannelThread()
        LifecycleBinder.unregister(this)
    }

    // ===== LifecycleListener Callbacks =====

    override fun onHide() {
        super.onHide()
    }

    override fun onShow() {
        Logger.info(TAG, "onNetworkConnected")
        networkConnected = true
    }

    override fun onRefresh() {
        Logger.info(TAG, "onNetworkDisconnected")
        networkConnected = false
    }

    override fun onStop2() {
        super.onStop2()
    }

    // ===== Internal Runnables =====

    private val reportRunnable = Runnable {
        reportCountdownExpired()
    }

    private val heartBeatRunnable: Runnable = object : Runnable {
        override fun run() {
            // Each run first judges the previous heartbeat against expectedEcho, then sends this
            // new one and reschedules itself.
            val echo = "0 ${SystemClock.uptimeMillis()}"
            if (networkConnected) {
                if (lastHeartBeat.isEmpty()) {
                    Logger.info(TAG, "do first heartBeat echo, $echo")
                    heartBeatFailCount = 0
                } else if (lastHeartBeat == expectedEcho) {
                    setDataChannelOpen(true)
                    heartBeatDelayMs = heartBeatInterval
                    heartBeatFailCount = 0
                } else {
                    Logger.warn(TAG, "heartBeat echo mismatch, $lastHeartBeat, $expectedEcho, $heartBeatFailCount")
                    heartBeatDelayMs = mismatchInterval
                    heartBeatFailCount++
                    if (heartBeatFailCount >= maxMismatchCount) {
                        Logger.warn(TAG, "heartBeat echo mismatch for $heartBeatFailCount times, switch to ws")
                        setDataChannelOpen(false)
                        stopDataChannelThread()
                        ReportServiceHolder.getService().metricStart(12881, null)
                    }
                }
            } else {
                Logger.info(TAG, "network disconnected, ignore")
                // While networkConnected is false the channel is marked closed but beats keep
                // going, and the miss counter does not advance.
                setDataChannelOpen(false)
            }
            lastHeartBeat = echo
            dataChannel?.send(echo)
            inputHandler?.postDelayed(this, heartBeatDelayMs)
        }
    }

    private fun reportCountdownExpired() {
        ReportServiceHolder.getService().metricStart(1290, null)
    }

    companion object {
        private const val TAG = "InputChannelManager"
    }
}

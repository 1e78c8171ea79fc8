/*
 * Measures latency to candidate media servers and reports back through a LatencyCallback.
 * Construction sets the BandwidthTester object's runner and logger. detectLatency chooses UDP or
 * HTTPS probing from the list's first response and writes the measured values into the responses
 * themselves. It then hands the same list to the callback, together with whether any entry passed
 * its delay check. Results also build up in this instance's maps across calls.
 */
package com.netease.android.cloudgame.gaming.core.launcher

import android.util.Log
import app.util2.BandwidthTester
import app.util2.MetricsListener
import app.util2.ResultCallback
import nettest.UdpTestResult
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.gaming.net.MediaServerResponse
import logging.Logger

internal class LatencyTester() {

    /**
     * Passed in as the filter cache, so it keeps only HTTPS latencies that passed, keyed by ping
     * URL; nothing here clears it.
     */
    private val latencyResults = hashMapOf<String, Long>()
    /**
     * Every UDP metrics map is merged in here, and a later result replaces an earlier one for the
     * same address.
     */
    private val udpResults: MutableMap<String, UdpTestResult> = hashMapOf()
    private val tag = "NetworkTestHandler"

    init {
        val bandwidthTester = BandwidthTester
        bandwidthTester.config().setRunner(BackgroundTaskRunner())
        // Errors are always logged. In debug builds verbose, debug and info keep their level and
        // other levels are dropped. Release builds log every non-error level as info.
        bandwidthTester.config().setLogger { level, values ->
            when (level) {
                Log.ERROR -> {
                    Logger.error(tag, *values)
                }
                else -> {
                    if (CGApp.appInfo.isDebug) {
                        when (level) {
                            Log.VERBOSE -> {
                                Logger.verbose(tag, *values)
                            }
                            Log.DEBUG -> {
                                Logger.debug(tag, *values)
                            }
                            Log.INFO -> {
                                Logger.info(tag, *values)
                            }
                        }
                    } else {
                        Logger.info(tag, *values)
                    }
                }
            }
        }
    }

    fun detectLatency(responses: List<MediaServerResponse>, callback: LatencyCallback) {
        // Only the first response decides the protocol, and an empty list falls through to HTTPS.
        if (MediaServerUtils.isUdpTest(responses)) {
            Logger.log(tag, "start udp latency detect")
            val urls = MediaServerUtils.collectUdpAddresses(responses)
            BandwidthTester.testUdp(urls, object : ResultCallback {
                override fun onResult(metrics: MutableMap<String, UdpTestResult>, r: Throwable?) {
                    Logger.log(tag, "start latency detect end")
                    // The responses are updated in place before the callback, so it sees the
                    // measured values.
                    MediaServerUtils.applyUdpResults(responses, metrics)
                    udpResults.putAll(metrics)
                    callback.onLatencyDetectFinished(responses, MediaServerUtils.hasDelayPass(responses))
                }
            })
            return
        }
        Logger.log(tag, "start https latency detect")
        val urls = MediaServerUtils.collectPingUrls(responses)
        BandwidthTester.testHttps(urls, object : MetricsListener {
            override fun onMetrics(results: MutableMap<String, Long>) {
                Logger.log(tag, "start latency detect end")
                // results holds the fresh measurements, and passing entries are also copied into
                // latencyResults.
                MediaServerUtils.applyCachedLatency(responses, results, latencyResults)
                callback.onLatencyDetectFinished(responses, MediaServerUtils.hasDelayPass(responses))
            }
        })
    }

    companion object
}

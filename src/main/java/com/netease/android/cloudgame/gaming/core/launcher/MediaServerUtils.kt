/*
 * Helpers that pick media servers from a candidate list. They gather probe targets (ping URLs or
 * ip:port UDP addresses) and copy measured results back into each response. They then filter and
 * order the responses by UDP score or by latency. isUdpTest lets the first response set the mode
 * for the whole list. A typical flow is: collect targets, test, apply results, then
 * filterAvailable, which returns a new sorted list of passing servers. Every public function
 * accepts a null list and treats it as empty.
 */
package com.netease.android.cloudgame.gaming.core.launcher

import android.text.TextUtils
import app.res2.ServiceLocator
import nettest.UdpTestResult
import com.netease.android.cloudgame.gaming.net.MediaServerResponse
import com.netease.android.cloudgame.gaming.service.GameNetworkService
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import logging.Logger
import java.util.Collections

object MediaServerUtils {

    @JvmStatic
    fun collectPingUrls(responses: List<MediaServerResponse>?): MutableSet<String> {
        // LinkedHashSet keeps first-seen order and drops duplicate URLs that several responses
        // share.
        val urls: MutableSet<String> = LinkedHashSet()
        responses?.forEach {
            if (!it.pingUrl.isNullOrEmpty()) {
                urls.add(it.pingUrl)
            }
        }
        return urls
    }

    @JvmStatic
    fun findMaxScoreIndex(responses: List<MediaServerResponse>?, region: String?): Int {
        responses?.forEach {
            if (region == it.region) {
                return it.getMaxScoreIndex()
            }
        }
        return -1
    }

    @JvmStatic
    fun collectUdpAddresses(responses: List<MediaServerResponse>?): MutableSet<String> {
        val udpAddresses: MutableSet<String> = LinkedHashSet()
        responses?.forEach {
            if (!it.udpIp.isNullOrEmpty()) {
                // Each IP pairs with its response's single port, so IPs a and b with port 9000
                // give a:9000 and b:9000. An empty IP or a blank port is skipped.
                for (ip in it.udpIp!!) {
                    if (!ip.isNullOrEmpty() && !it.udpPort.isNullOrBlank()) {
                        udpAddresses.add("$ip:${it.udpPort}")
                    }
                }
            }
        }
        return udpAddresses
    }

    @JvmStatic
    fun hasDelayPass(responses: List<MediaServerResponse>?): Boolean {
        responses?.forEach {
            if (it.isDelayPass()) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isUdpTest(responses: List<MediaServerResponse>?): Boolean {
        responses?.let {
            if (it.isNotEmpty()) {
                // Only the head is consulted, so a mixed list is treated entirely in the head's
                // mode.
                return it.first().isUdpTest()
            }
        }
        return false
    }

    @JvmStatic
    fun sortResponses(responses: List<MediaServerResponse>?) {
        if (responses == null || responses.isEmpty()) {
            return
        }
        if (isUdpTest(responses)) {
            Collections.sort(responses) { r1, r2 ->
                compareByMaxScore(r1, r2)
            }
        } else {
            Collections.sort(responses) { r1, r2 ->
                compareByLatency(r1, r2)
            }
        }
    }

    @JvmStatic
    private fun compareByMaxScore(one: MediaServerResponse, two: MediaServerResponse): Int {
        // Descending order: one=80 and two=90 yield 10, so two sorts first.
        return (two.maxScore - one.maxScore).toInt()
    }

    @JvmStatic
    private fun compareByLatency(one: MediaServerResponse, two: MediaServerResponse): Int {
        // Ascending order: 30 ms against 50 ms yields -20, so the faster server sorts first.
        return (one.latencyMs - two.latencyMs).toInt()
    }

    /**
     * 返回值表示是否需要重新测试，false为无需再次测试，true为有数据没有命中缓存，还需要重新测试
     */
    @JvmStatic
    fun applyCachedLatency(
        responses: List<MediaServerResponse>?, latencyResults: Map<String, Long>,
        filterCache: HashMap<String, Long>?,
    ): Boolean {
        responses ?: return false
        if (responses.isEmpty()) {
            return false
        }

        // A response without a ping URL is skipped and never triggers a retest, but a URL missing
        // from latencyResults does.
        var needTest = false
        responses.forEach {
            val url = it.pingUrl
            if (!url.isNullOrEmpty()) {
                if (!latencyResults.containsKey(url)) {
                    Logger.log("find url not in cache", url)
                    needTest = true
                } else {
                    latencyResults[url]?.let { latency ->
                        it.latencyMs = latency

                        // Only latencies that pass latencyPass enter filterCache, and only when a
                        // cache is given.
                        if (filterCache != null && it.latencyPass()) {
                            filterCache[url] = latency
                        }
                    }
                }
            } else {
                Logger.info("not valid ping url,skipping")
            }
        }
        return needTest
    }

    /**
     * 返回值表示是否需要重新测试，false为无需再次测试，true为有数据没有命中缓存，还需要重新测试
     */
    @JvmStatic
    fun applyUdpResults(
        responses: List<MediaServerResponse>?,
        udpResults: Map<String, UdpTestResult>,
    ): Boolean {
        responses ?: return false
        if (responses.isEmpty()) {
            return false
        }

        var needTest = false
        responses.forEach {
            // updateUdpRet reports whether udpResults matched this response. Any miss flags a
            // retest, but every response is still visited.
            if (!it.updateUdpRet(udpResults)) {
                Logger.info("no udp data match", it)
                needTest = true
            }
        }
        return needTest
    }

    @JvmStatic
    fun filterAvailable(
        responses: List<MediaServerResponse>?,
        gameInfo: GameInfo?,
        bandwidthMaxLimit: Int,
    ): MutableList<MediaServerResponse> {
        val available: MutableList<MediaServerResponse> = ArrayList()
        if (responses.isNullOrEmpty()) {
            return available
        }

        // When the service reports speed testing as unneeded for this game type, bandwidth never
        // disqualifies a server.
        val unneededTestSpeed = ServiceLocator.getService("gaming", GameNetworkService::class.java)
            .isSpeedTestUnneeded(gameInfo?.gameType)
        if (isUdpTest(responses)) {
            for (response in responses) {
                // In UDP mode a server fails unless noBlockLatency is set or scoreRequired is
                // strictly below maxScore. For example, a required score of 60 fails with a max of
                // 60 and passes with 61.
                val failLatency =
                (!response.noBlockLatency && !(response.scoreRequired < response.maxScore))
                // A server fails when its required bandwidth exceeds the limit: with a limit of
                // 20, a requirement of 25 fails and 20 passes.
                val failSpeed = !unneededTestSpeed &&
                        (response.bandwidthRequired > bandwidthMaxLimit)
                if (failLatency || failSpeed) {
                    continue
                }

                available.add(response)
            }
            // sortResponses checks the mode again, using the first element of the filtered list.
            sortResponses(available)
            return available
        } else {
            for (response in responses) {
                // In HTTPS mode a server without a ping URL is skipped, since collectPingUrls
                // never probed it.
                if (TextUtils.isEmpty(response.pingUrl)) {
                    continue
                }
                val failLatency =
                (!response.noBlockLatency && (response.latencyRequired <= response.latencyMs))
                val failSpeed = !unneededTestSpeed &&
                        (response.bandwidthRequired > bandwidthMaxLimit)
                if (failLatency || failSpeed) {
                    continue
                }

                available.add(response)
            }
            sortResponses(available)
            return available
        }
    }

    @JvmStatic
    fun getNetworkTestMethod(responses: List<MediaServerResponse>?): String {
        // Returns the first response's networkTestMethod, and falls back to "ping" for a null or
        // empty list or a null method.
        val testMethod = "ping" // 默认ping
        if (responses.isNullOrEmpty()) {
            return testMethod
        }

        val method = responses?.first()?.networkTestMethod ?: return testMethod

        return method
    }
}

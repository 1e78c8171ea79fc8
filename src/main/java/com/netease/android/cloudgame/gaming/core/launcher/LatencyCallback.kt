package com.netease.android.cloudgame.gaming.core.launcher

import com.netease.android.cloudgame.gaming.net.MediaServerResponse

/** Told by [LatencyTester] when a latency test of the media servers ends. */
interface LatencyCallback {
    fun onLatencyDetectFinished(results: List<MediaServerResponse>?, isInterrupted: Boolean)
}

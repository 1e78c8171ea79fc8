package com.netease.android.cloudgame.gaming.core

import android.graphics.Point
import org.json.JSONObject

/** Builds the stream settings a start ticket asks for. */
object TicketHelper {
    /** The stream's size, orientation and whether it is the high (1080p) quality. */
    @JvmStatic
    fun buildStreamConfig(resolution: Point, portrait: Boolean, highQuality: Boolean): JSONObject =
        JSONObject()
            .put("width", resolution.x)
            .put("height", resolution.y)
            .put("portrait", portrait)
            .put("high_quality", highQuality)
}

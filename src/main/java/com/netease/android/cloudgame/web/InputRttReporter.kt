/*
 * Measures input round-trip time. At most once per second of input event time, it sends the
 * event's timestamp through the game session. The first reply starting with "0 " after that send
 * becomes an RTT, reported as air_rtt.
 */
package com.netease.android.cloudgame.web

import android.os.SystemClock
import android.view.InputEvent
import com.netease.android.cloudgame.gaming.core.GameSession
import com.netease.android.cloudgame.gaming.core.IRtcReporter
import com.netease.android.cloudgame.utils.parseLongOrDefault

class InputRttReporter(private val reporter: GameSession) {
    private val enabled = true
    private val minIntervalMs = 1000L

    private var ready = true
    private var lastEventTime = 0L

    fun onRttMessage(msg: String?) {
        if (!enabled) {
            return
        }

        if (!ready) {
            return
        }

        // 回包以 "0 " 开头，后接发送时的时间戳
        if (msg == null || !msg.startsWith("0 ")) {
            return
        }

        // Cleared so only the first reply per send is reported. onInputEvent sets it again.
        ready = false

        val ts = msg.substring(2)
        val intervalMs = parseLongOrDefault(ts)
        // InputEvent.eventTime uses the uptimeMillis time base, so both ends match. For example, a
        // send at 5000 and a reply at 5040 give 40.
        val rtt = SystemClock.uptimeMillis() - intervalMs
        reporter.getReporter().reportProp(IRtcReporter.RtcProp.air_rtt, rtt)
    }

    fun onInputEvent(event: InputEvent?) {
        event ?: return
        if (!enabled) {
            return
        }

        val eventTime = event.eventTime
        // Throttles by event time, not wall time. Events within 1000 ms of the last send neither
        // send nor re-arm.
        if (eventTime - lastEventTime >= minIntervalMs) {
            ready = true
            lastEventTime = eventTime
            reporter.sendEvent(0, eventTime)
        }
    }
}

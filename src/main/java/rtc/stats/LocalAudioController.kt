package rtc.stats

import app.contract.Timer
import com.netease.lava.nertc.sdk.NERtcEx
import logging.Logger

/**
 * The local audio of the RTC engine, handed out as the live room's call ticker: start/stop turn the
 * local audio on and off, the interval is the volume indication interval.
 */
class LocalAudioController : Timer {
    private val tag = "LocalAudioController"
    private var enabled = false
    private var interval = 500L

    fun setEnabled(enabled: Boolean) {
        val ret = NERtcEx.getInstance().enableLocalAudio(enabled)
        Logger.info(tag, "enableLocalAudio $enabled ret $ret")
        this.enabled = enabled && ret == 0
    }

    override fun setInterval(interval: Long) {
        this.interval = interval
        NERtcEx.getInstance().enableAudioVolumeIndication(enabled, interval.toInt())
    }

    override fun isRunning(): Boolean = enabled

    override fun updateStatus(status: String, value: Long?) {
        Logger.info(tag, "status $status $value")
    }

    override fun start() {
        setEnabled(true)
        NERtcEx.getInstance().enableAudioVolumeIndication(true, interval.toInt())
    }

    override fun stop() {
        setEnabled(false)
        NERtcEx.getInstance().enableAudioVolumeIndication(false, interval.toInt())
    }
}

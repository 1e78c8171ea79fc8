package roomapi

import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import logging.Logger

/**
 * While the user is in a live room's voice channel, tells the server every [PERIOD_MS] that the
 * channel member (its uid) is still there, with the room and its live channel. It stops when the
 * user leaves the channel, or once the server answers that the room no longer has this member.
 */
class P2PHeartBeat {

    private var uid: Long = 0
    private var roomId: String? = null
    private var cid: String? = null
    private var running = false

    private val beat = object : Runnable {
        override fun run() {
            if (!running) return
            object : SimpleHttp.PostRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/live_room/live_channel/heartbeat")) {}
                .putParam("uid", uid).putParam("room_id", roomId ?: "").putParam("cid", cid ?: "")
                .setSuccessCallback { }
                .setErrorCallback { code, msg ->
                    Logger.w(TAG, "heartbeat of $roomId failed, $code $msg")
                    if (code == 404) running = false
                }.send()
            CGApp.getHandler().postDelayed(this, PERIOD_MS)
        }
    }

    fun start() {
        if (!running) {
            running = true
            CGApp.getHandler().post(beat)
        }
    }

    /** Ends the beats when the user leaves the channel; the next [start] begins them again. */
    fun stop() {
        running = false
        CGApp.getHandler().removeCallbacks(beat)
    }

    /** The channel uid the beats carry. */
    fun setInterval(uid: Long) {
        this.uid = uid
    }

    fun updateStatus(roomId: String?, cid: String?) {
        this.roomId = roomId
        this.cid = cid
    }

    companion object {
        private const val TAG = "P2PHeartBeat"
        private const val PERIOD_MS = 30_000L
    }
}

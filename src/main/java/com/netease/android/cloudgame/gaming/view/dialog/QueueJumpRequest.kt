package com.netease.android.cloudgame.gaming.view.dialog

import com.netease.android.cloudgame.network.SimpleHttp

/**
 * Spends the user's VIP queue-jump right on the current queue; the new ranking arrives with the
 * next queue status push, so only a failure is handled here.
 */
class QueueJumpRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url) {

    fun onFailed(callback: (Int, String?) -> Unit): QueueJumpRequest {
        setErrorCallback { code, msg -> callback(code, msg) }
        return this
    }
}

package com.netease.android.cloudgame

import com.netease.android.cloudgame.network.SimpleHttp
import logging.Logger

/**
 * The app-wide HTTP error listener: failures are logged, and a rejected session is taken as
 * handled here.
 */
class HttpErrorHandler : SimpleHttp.ErrorListener {
    override fun onError(url: String?, e: Exception?) {
        Logger.error(TAG, "request failed: $url", e)
    }

    override fun handleGlobalError(url: String?, errorCode: Int, msg: String?): Boolean {
        if (errorCode == 401 || errorCode == SimpleHttp.ErrorCodes.UNAUTHORIZED) {
            Logger.warn(TAG, "unauthorized: $url")
            return true
        }
        return false
    }

    private companion object {
        const val TAG = "HttpErrorHandler"
    }
}

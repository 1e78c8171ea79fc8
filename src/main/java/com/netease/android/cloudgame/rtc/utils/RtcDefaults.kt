package com.netease.android.cloudgame.rtc.utils

import app.gameview.RtcConfig
import logging.Logger
import org.webrtcncg.Logging

/** The client's log lines go to the app's log, errors as errors. */
object RtcDefaults : RtcConfig.Loggable {
    override fun onLogMessage(message: String, severity: Logging.Severity, tag: String) {
        if (severity == Logging.Severity.LS_ERROR) {
            Logger.e(tag, message)
        } else {
            Logger.i(tag, message)
        }
    }
}

package com.netease.android.cloudgame.rtc.utils

import android.content.Context
import logging.Logger

/** RTC monitoring, started once the privacy consent is given; no job here reads what it watches. */
object RtcMonitor {
    @Volatile
    var context: Context? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
        Logger.info("RtcMonitor", "init")
    }
}

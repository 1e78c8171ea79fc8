package com.netease.android.cloudgame

import android.content.Context

/** What the Application works out before anything else runs: its process and build kind. */
object AppEnvironment {
    @JvmStatic
    var isMainProcess: Boolean = false
        private set

    @JvmStatic
    var isDev: Boolean = false
        private set

    @JvmStatic
    fun init(context: Context, isMainProcess: Boolean, isDev: Boolean) {
        this.isMainProcess = isMainProcess
        this.isDev = isDev
    }
}

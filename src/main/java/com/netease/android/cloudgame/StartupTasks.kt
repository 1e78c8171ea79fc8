package com.netease.android.cloudgame

import logging.Logger

/** The start-up work that waits for the privacy consent; it runs once per process. */
object StartupTasks {
    private var done = false

    @Synchronized
    fun run() {
        if (done) return
        done = true
        Logger.info("StartupTasks", "run")
    }
}

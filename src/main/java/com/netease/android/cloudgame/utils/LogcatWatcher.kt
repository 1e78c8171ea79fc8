package com.netease.android.cloudgame.utils

import android.os.Process
import logging.Logger
import java.util.ArrayDeque

/**
 * Keeps the newest lines this process writes to logcat, for crash reports. Started once; when
 * logcat cannot be read the watcher stops and keeps what it has.
 */
object LogcatWatcher {
    private const val TAG = "LogcatWatcher"
    private const val MAX_LINES = 200

    private val lines = ArrayDeque<String>()
    private var thread: Thread? = null

    @Synchronized
    fun start() {
        if (thread != null) return
        thread = Thread({ watch() }, TAG).apply {
            isDaemon = true
            start()
        }
    }

    fun getLogLines(): Collection<String> = synchronized(lines) { ArrayList(lines) }

    private fun watch() {
        try {
            val process = ProcessBuilder("logcat", "-v", "time", "--pid=" + Process.myPid())
                .redirectErrorStream(true).start()
            process.inputStream.bufferedReader().forEachLine { line ->
                synchronized(lines) {
                    if (lines.size >= MAX_LINES) lines.removeFirst()
                    lines.addLast(line)
                }
            }
        } catch (e: Exception) {
            Logger.warn(TAG, "logcat not readable: $e")
        }
    }
}

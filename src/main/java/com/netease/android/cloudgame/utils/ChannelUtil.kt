package com.netease.android.cloudgame.utils

import android.app.Application
import android.os.Build
import android.os.Process
import com.netease.android.cloudgame.application.CGApp
import java.io.File

/**
 * Which of the app's processes this is (the main one, a ":name" sub process such as ":push", or
 * the watchdog), and whether the build's channel is a domestic one.
 */
object ChannelUtil {
    private var processName: String? = null

    /** Reads the process name once, so later calls need no file access. */
    @JvmStatic
    fun init() {
        getProcessName()
    }

    @JvmStatic
    fun getProcessName(): String {
        processName?.let { return it }
        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            runCatching { File("/proc/${Process.myPid()}/cmdline").readText().trim('\u0000', ' ', '\n') }.getOrNull()
        }
        return (if (name.isNullOrEmpty()) CGApp.getApplication().packageName else name).also { processName = it }
    }

    @JvmStatic
    fun isMainProcess(): Boolean = getProcessName() == CGApp.getApplication().packageName

    @JvmStatic
    fun isWatchdogProcess(): Boolean = getProcessName().endsWith(":watchdog")

    @JvmStatic
    fun isSubProcess(): Boolean = !isMainProcess() && !isWatchdogProcess()

    /** After a crash a helper process ends itself; the main process is left to the system. */
    @JvmStatic
    fun handleCrash() {
        if (!isMainProcess()) exitProcess()
    }

    @JvmStatic
    fun exitProcess() {
        Process.killProcess(Process.myPid())
        System.exit(0)
    }

    /** Builds for the overseas market carry a channel starting with "oversea". */
    @JvmStatic
    fun isDomesticChannel(): Boolean = !ApkChannelUtil.getChannel().startsWith("oversea")
}

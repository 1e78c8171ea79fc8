package com.netease.android.cloudgame.utils

import android.os.SystemClock
import androidx.annotation.RequiresApi
import org.json.JSONObject
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/** This process's own use of memory, CPU and file descriptors, read from /proc/self. */
object ProcUtil {
    private const val CLOCK_TICK_MS = 10L

    /** RssCurrent and RssPeak in MB (VmRSS and VmHWM of /proc/self/status). */
    fun getMemoryUsage(): JSONObject {
        val status = File("/proc/self/status").readLines()
        fun kb(name: String) = status.firstOrNull { it.startsWith("$name:") }
            ?.substringAfter(':')?.trim()?.substringBefore(' ')?.toLongOrNull() ?: 0L
        return JSONObject().put("RssCurrent", kb("VmRSS") / 1024).put("RssPeak", kb("VmHWM") / 1024)
    }

    /** cpuTime: user and system time in ms; timestamp: uptime in ms; threads: thread count. */
    fun getCpuUsage(): JSONObject {
        val stat = File("/proc/self/stat").readText()
        // Fields after the command name, which is in parentheses and may hold spaces.
        val fields = stat.substringAfterLast(')').trim().split(' ')
        val cpuTime = (fields[11].toLong() + fields[12].toLong()) * CLOCK_TICK_MS
        return JSONObject().put("cpuTime", cpuTime)
            .put("timestamp", SystemClock.uptimeMillis())
            .put("threads", fields[17].toInt())
    }

    fun getFdCount(): Int = File("/proc/self/fd").list()?.size ?: 0

    /** What each open descriptor points at; ones that can no longer be read are left out. */
    @RequiresApi(26)
    fun getFdPaths(): List<Path> = File("/proc/self/fd").listFiles().orEmpty().mapNotNull {
        try {
            Files.readSymbolicLink(it.toPath())
        } catch (e: Exception) {
            null
        }
    }
}

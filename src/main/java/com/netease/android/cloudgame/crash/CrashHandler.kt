package com.netease.android.cloudgame.crash

import android.content.Intent
import android.util.Log
import com.netease.android.cloudgame.application.CGApp

/**
 * The main process's last resort for an uncaught exception: the stack trace goes to the escape
 * tunnel screen (EscapeTunnelActivity, extra "I"), then the handler found before takes over.
 */
object CrashHandler : Thread.UncaughtExceptionHandler {
    private var previous: Thread.UncaughtExceptionHandler? = null

    fun init() {
        val current = Thread.getDefaultUncaughtExceptionHandler()
        if (current === this) {
            return
        }
        previous = current
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            val context = CGApp.getApplication()
            context.startActivity(
                Intent(context, EscapeTunnelActivity::class.java)
                    .putExtra("I", Log.getStackTraceString(throwable))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        } catch (ignore: Throwable) {
        }
        previous?.uncaughtException(thread, throwable)
    }
}

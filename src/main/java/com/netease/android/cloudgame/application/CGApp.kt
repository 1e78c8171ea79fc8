/*
 * Process-wide holder for the Application and a main-looper Handler, plus helpers that run work on
 * the UI thread right away, through a post, or once the main queue goes idle. init must run first,
 * because getApplication, getHandler, getResources and the posting paths throw on their !! checks
 * until it does.
 */
package com.netease.android.cloudgame.application

import android.app.Application
import android.content.res.Resources
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.MessageQueue

object CGApp {
    @Volatile
    private var application: Application? = null
    private var handler: Handler? = null

    /**
     * Captured when the object is first accessed, not necessarily at process start.
     */
    val launchTime: Long = System.currentTimeMillis()

    /**
     * Casts the stored application, so the instance passed to init must be a BaseApplication.
     */
    val appInfo: AppInfo
        get() = (application as BaseApplication).appInfo

    fun getApplication(): Application {
        return application!!
    }

    fun getHandler(): Handler {
        return handler!!
    }

    fun getResources(): Resources {
        return getApplication().resources
    }

    inline fun runIfDev(block: () -> Unit) {
        if (appInfo.isDev) {
            block()
        }
    }

    fun runIfDevOnUiThread(runnable: Runnable) {
        if (this.appInfo.isDev) {
            runOnUiThreadRunnable(runnable)
        }
    }

    fun runOnUiThread(block: () -> Unit) {
        // On the main thread the block runs inline before this returns; other threads only get a
        // posted call.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            block()
        } else {
            getHandler().post {
                block()
            }
        }
    }

    fun runOnUiThreadRunnable(runnable: Runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            runnable.run()
        } else {
            getHandler().post {
                runnable.run()
            }
        }
    }

    fun runOnUiThreadIdle(runnable: Runnable) {
        // From API 23 the main looper's queue is reachable from any thread; before that,
        // Looper.myQueue is read inside a UI-thread call so it is the main queue.
        if (Build.VERSION.SDK_INT >= 23) {
            Looper.getMainLooper().queue.addIdleHandler(RunnableIdleHandler(runnable))
        } else {
            CGApp.runOnUiThread {
                Looper.myQueue().addIdleHandler(RunnableIdleHandler(runnable))
            }
        }
    }

    fun init(application: Application) {
        this.application = application
        this.handler = Handler(Looper.getMainLooper())
    }

    class RunnableIdleHandler(private val runnable: Runnable) : MessageQueue.IdleHandler {
        override fun queueIdle(): Boolean {
            runnable.run()
            // Returning false removes this idle handler, so the runnable runs once.
            return false
        }
    }
}

/*
 * Wraps a ThreadPool callback so each result is posted to the app's main handler; a null wrapped
 * callback drops results.
 */
package com.netease.android.cloudgame.utils

import app.threadpool.ThreadPool
import com.netease.android.cloudgame.application.CGApp
import java.io.File

/**
 * callback的线程切换到主线程
 */
class MainThreadCallback(private val callback: ThreadPool.Callback<File?>?) :
    ThreadPool.Callback<File?> {
    override fun onResult(result: File?) {
        callback?.let {
            CGApp.getHandler().post { it.onResult(result) }
        }
    }
}

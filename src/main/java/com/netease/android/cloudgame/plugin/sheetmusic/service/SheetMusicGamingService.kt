/*
 * Forwards every plugin lifecycle call to the component registered under "gaming", but only when
 * FloatWindowUtils does not report the context as detached. For detached contexts, action calls
 * log an error and do nothing. Query calls return fixed fallbacks instead: "gy_local" as the
 * display name, a null screen size and a scale of 1. The lookup of "gaming" waits until the first
 * call that actually reaches it.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.service

import android.content.Context
import android.graphics.Point
import com.netease.android.cloudgame.floatwindow.FloatWindowUtils
import app.plugin.spi.ContextPluginComponent
import app.res2.ServiceLocator
import logging.Logger

class SheetMusicGamingService : ContextPluginComponent {
    private val gamingService by lazy {
        ServiceLocator.getService(
            "gaming",
            ContextPluginComponent::class.java
        )
    }

    /**
     * Returns whether block ran; the detached branch logs an Exception object without throwing it,
     * and every caller ignores the result.
     */
    private fun runOutsideFloatWindow(context: Context, block: () -> Unit): Boolean {
        return if (FloatWindowUtils.isContextDetached(context)) {
            Logger.e(TAG, Exception("not support in float window"))
            false
        } else {
            block()
            true
        }
    }

    override fun initialize(context: Context) {
        runOutsideFloatWindow(context) {
            gaming.initialize(context)
        }
    }

    override fun onEnter(context: Context) {
        runOutsideFloatWindow(context) {
            gaming.onEnter(context)
        }
    }

    override fun runOnReady(context: Context, done: Runnable) {
        runOutsideFloatWindow(context) {
            gaming.runOnReady(context, done)
        }
    }

    /**
     * Queries check detachment inline rather than through runOutsideFloatWindow, because they must
     * return a value instead of skipping.
     */
    override fun getDisplayName(context: Context): String? {
        return if (FloatWindowUtils.isContextDetached(context)) {
            "gy_local"
        } else {
            gaming.getDisplayName(context)
        }
    }

    override fun getScreenSize(context: Context): Point? {
        return if (FloatWindowUtils.isContextDetached(context)) {
            null
        } else {
            gaming.getScreenSize(context)
        }
    }

    override fun getScale(context: Context): Float {
        return if (FloatWindowUtils.isContextDetached(context)) {
            1f
        } else {
            gaming.getScale(context)
        }
    }

    override fun onExit(context: Context) {
        runOutsideFloatWindow(context) {
            gaming.onExit(context)
        }
    }

    override fun warmUp(context: Context) {
        runOutsideFloatWindow(context) {
            gaming.warmUp(context)
        }
    }

    /**
     * Every forwarded call goes through this getter, so the first non-detached call triggers the
     * lazy ServiceLocator lookup.
     */
    private val gaming: ContextPluginComponent
        get() = gamingService

    companion object {
        private const val TAG = "SheetMusicGamingService"
    }
}

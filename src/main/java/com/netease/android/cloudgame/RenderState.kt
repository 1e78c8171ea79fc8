package com.netease.android.cloudgame

import android.net.Uri
import app.res2.ServiceLocator
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink

/**
 * Whether a main screen is up, and the outer link waiting for it. A link that comes while no main
 * screen shows is kept until one opens; only the newest is kept.
 */
class RenderState private constructor() {
    @Volatile
    private var mainAlive = false
    private var pendingLink: Uri? = null

    fun isMainAlive(): Boolean = mainAlive

    fun setMainAlive(alive: Boolean) {
        mainAlive = alive
    }

    /** The native main screen's name for [setMainAlive]. */
    fun setRendering(rendering: Boolean) {
        setMainAlive(rendering)
    }

    fun refresh() {
        handlePendingLink()
    }

    @Synchronized
    fun setPendingLink(uri: Uri?) {
        pendingLink = uri
    }

    /** Opens the waiting link through the link plugin once a main screen is up. */
    fun handlePendingLink() {
        val link: Uri
        synchronized(this) {
            if (!mainAlive) return
            link = pendingLink ?: return
            pendingLink = null
        }
        val context = ActivityTracker.getTopActivity() ?: CGApp.getApplication()
        ServiceLocator.get(IPluginLink::class.java).openLink(context, link.toString())
    }

    companion object {
        @JvmStatic
        val instance = RenderState()
    }
}

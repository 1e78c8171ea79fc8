/*
 * Each run logs, calls onExit on the "gaming" ContextPluginComponent, then reposts itself on the
 * view after 5 seconds, repeating until RecordView removes its callbacks.
 */
package com.netease.android.cloudgame.plugin.videorecord.view

import android.content.Context
import app.plugin.spi.ContextPluginComponent
import logging.Logger
import app.res2.ServiceLocator

/**
 * 定时发送 runtime echo
 */
class EchoRunnable(private val context: Context, private val view: RecordView) : Runnable {

    override fun run() {
        Logger.info("RecordView", "send runtime echo")
        ServiceLocator.getService("gaming", ContextPluginComponent::class.java).onExit(context)
        view.postDelayed(this, 5_000L)
    }

}

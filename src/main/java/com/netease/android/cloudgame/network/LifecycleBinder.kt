package com.netease.android.cloudgame.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.netease.android.cloudgame.application.CGApp
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Watches the device's network and tells registered listeners on the main thread: onShow when a
 * network comes up, onHide when the connected network changes type, onRefresh when the last one
 * goes away.
 */
@Suppress("DEPRECATION")
object LifecycleBinder {
    private val listeners = CopyOnWriteArrayList<LifecycleListener>()
    private var started = false
    private var lastConnected = false
    private var lastType = -1

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onNetworkChanged()
        }
    }

    /** Starts watching; done on the first registration at the latest. */
    @JvmStatic
    @Synchronized
    fun init() {
        if (started) return
        started = true
        val info = getNetworkInfo()
        lastConnected = info?.isConnected == true
        lastType = info?.type ?: -1
        CGApp.getApplication().registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @JvmStatic
    fun register(listener: LifecycleListener) {
        init()
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun unregister(listener: LifecycleListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun getNetworkInfo(): NetworkInfo? =
        (CGApp.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    @JvmStatic
    fun isConnected(): Boolean = getNetworkInfo()?.isConnected == true

    @JvmStatic
    fun isWifiConnected(): Boolean = getNetworkInfo()?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true

    @JvmStatic
    fun isMobileNetwork(): Boolean = getNetworkInfo()?.let { it.isConnected && it.type == ConnectivityManager.TYPE_MOBILE } == true

    private fun onNetworkChanged() {
        val info = getNetworkInfo()
        val connected = info?.isConnected == true
        val type = info?.type ?: -1
        val wasConnected = lastConnected
        val oldType = lastType
        lastConnected = connected
        lastType = type
        CGApp.runOnUiThread {
            for (listener in listeners) {
                when {
                    connected && !wasConnected -> listener.onShow()
                    !connected && wasConnected -> listener.onRefresh()
                    connected && type != oldType -> listener.onHide()
                }
            }
        }
    }
}

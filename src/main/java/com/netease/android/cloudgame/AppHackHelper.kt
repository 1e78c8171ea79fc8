/*
 * Finds hidden framework classes and fields by reflection, each resolved once through lazy, with
 * null when the lookup fails. These are used to install two in-process hooks. hookActivityManager
 * works below Android Q and replaces the instance inside the activity-manager singleton with a
 * dynamic proxy run by ActivityManagerProxyHandler. hookActivityThreadHandler works below Android
 * P and sets ActivityThreadHCallback as the mCallback of the activity thread's mH handler. Both
 * methods return quietly on a null lookup and log, rather than throw, any error.
 */
package com.netease.android.cloudgame

import android.app.ActivityManager
import android.os.Build
import android.os.Handler
import java.lang.reflect.Field
import java.lang.reflect.Proxy
import logging.Logger

object AppHackHelper {
    private val TAG = "AppHackHelper"
    private val activityThreadClassLazy = lazy {
        try {
            Class.forName("android.app.ActivityThread")
        } catch (e: Exception) {
            null
        }
    }

    private val activityClientRecordClassLazy = lazy {
        try {
            Class.forName("android.app.ActivityThread\$ActivityClientRecord")
        }catch (e: Exception) {
            null
        }
    }
    private val iActivityManagerClassLazy = lazy {
        try {
            Class.forName("android.app.IActivityManager")
        } catch (e: Exception) {
            null
        }
    }
    /**
     * Before O, the singleton sits in ActivityManagerNative.gDefault; from O on, it is in
     * ActivityManager.IActivityManagerSingleton. Both are static fields, so get is passed null.
     */
    private val activityManagerSingletonLazy = lazy {
        try {
            val f =
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Class.forName("android.app.ActivityManagerNative").getDeclaredField("gDefault")
                } else {
                    ActivityManager::class.java.getDeclaredField("IActivityManagerSingleton")
                }
            f.isAccessible = true
            f.get(null)
        }catch (e: Exception) {
            null
        }
    }
    /**
     * mInstance is searched on the superclass of the singleton's runtime class, not on that class
     * itself. Reading activityManagerSingleton here runs its lazy first.
     */
    private val activityManagerFieldLazy = lazy {
        try {
            activityManagerSingleton
                ?.javaClass
                ?.superclass
                ?.getDeclaredField("mInstance")
                ?.apply {
                    isAccessible = true
                }
        }catch (e: Exception) {
            null
        }
    }

    /**
     * The first read of each property runs its lookup and caches the result, even when it is null,
     * so a failed lookup is never retried.
     */
    val activityClientRecordClass by activityClientRecordClassLazy
    val activityThreadClass by activityThreadClassLazy
    val iActivityManagerClass by iActivityManagerClassLazy
    val activityManagerField by activityManagerFieldLazy
    val activityManagerSingleton by activityManagerSingletonLazy

    fun hookActivityManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return
        }
        try {
            val clazz = iActivityManagerClass ?: return
            val singleton = activityManagerSingleton ?: return
            val f = activityManagerField ?: return
            // The current instance becomes the target that every proxied call is forwarded to.
            val o = f[singleton] ?: return
            // 用代理替换 IActivityManager 单例中的实例
            val proxy = Proxy.newProxyInstance(
                clazz.classLoader,
                arrayOf(clazz),
                ActivityManagerProxyHandler(o)
            )
            f[singleton] = proxy
            Logger.debug(TAG, "hack ActivityManager success")
        } catch (e: Throwable) {
            Logger.error(TAG, e)
        }
    }

    fun hookActivityThreadHandler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return
        }
        try {
            val clazz = activityThreadClass ?: return
            val currentActivityThreadField = clazz.getDeclaredField("sCurrentActivityThread")
            currentActivityThreadField.isAccessible = true
            // sCurrentActivityThread is static, so the object given to get is ignored.
            val currentActivityThread = currentActivityThreadField[clazz]

            val h = clazz.getDeclaredField("mH").apply { isAccessible = true }
            var handler = h[currentActivityThread]
            // When mH is not a Handler, no callback is set, yet success is still logged.
            if (handler is Handler) {
                Handler::class.java.getDeclaredField("mCallback").apply {
                    isAccessible = true
                    // Any callback already in mCallback is overwritten, not chained.
                    this[handler] = ActivityThreadHCallback(handler)
                }
            }
            Logger.debug(TAG, "hack ActivityThreadH success")
        } catch (e: Throwable) {
            Logger.error(TAG, e)
        }
    }

}

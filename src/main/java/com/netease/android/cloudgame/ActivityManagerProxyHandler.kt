/*
 * Forwards each reflected call to the wrapped activity-manager object with the same arguments. A
 * null method returns null without reaching the target, and failures from reportSizeConfigurations
 * are logged and become a null result. In dev builds, getRunningAppProcesses calls are also logged
 * before they are forwarded.
 */
package com.netease.android.cloudgame

import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.VersionUtils
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import logging.Logger

/**
 * IActivityManager 的代理：reportSizeConfigurations() 的异常被吞掉，getRunningAppProcesses() 的调用会被记录
 */
class ActivityManagerProxyHandler(private val target: Any) : InvocationHandler {
    private val TAG = "ActivityManagerProxy"

    override fun invoke(proxy: Any?, method: Method?, args: Array<Any?>?): Any? {
        if (method == null) {
            return null
        }
        val isDebug = CGApp.appInfo.isDebug
        if (isDebug) {
            Logger.debug(TAG, "invoke method ${method.name}")
        }
        if ("reportSizeConfigurations" == method.name) {
            // This branch returns its own result, so the call never reaches the shared forward
            // below. A target failure, which reflection wraps in InvocationTargetException, is
            // caught here instead of reaching the caller.
            return try {
                if (args == null) method.invoke(target) else method.invoke(target, *args)
            } catch (e: Exception) {
                Logger.error(TAG, e, "reportSizeConfigurations() found exception!")
                null
            }
        } else {
            if (CGApp.appInfo.isDev) {
                if ("getRunningAppProcesses" == method.name) {
                    Logger.warn(
                        TAG,
                        "getRunningAppProcesses called"
                    )
                    VersionUtils.logCall(TAG)
                }
            }
        }

        // A proxy receives null args for a method with no parameters, hence the two invoke forms.
        return if (args == null) method.invoke(target) else method.invoke(target, *args)
    }
}

/*
 * Finds the source location of a log call by walking a stack trace and returning the first frame
 * not on the skip list, paired with a fixed tag. The list drops the VM and Thread frames added by
 * capturing the trace, and every frame of this object, since a null method matches any method.
 */
package com.netease.gpdd.flerken.util

import com.netease.gpdd.flerken.Flerken

internal object LogCallerResolver {

    /**
     * 日志调用者中需要跳过的代码位置，一般是发现日志的框架代码位置
     */
    private val ignoredFrames = listOf(
        "dalvik.system.VMStack" to "getThreadStackTrace",
        "java.lang.Thread" to "getStackTrace",
        LogCallerResolver::class.java.canonicalName to null,
    )

    /**
     * 当前全局日志等级
     */
    val logLevel: Int
        get() = Flerken.Companion.logLevel

    /**
     * 解析调用者栈帧
     *
     * 日志输出时需要把日志调用位置打印出来，在此获取。
     */
    fun resolveCaller(elements: Array<StackTraceElement>?): Pair<String, String> {
        for (el in elements ?: Thread.currentThread().stackTrace) {
            val className = el.className
            val methodName = el.methodName

            if (ignoredFrames.any { (ignoredClass, ignoredMethod) ->
                    (ignoredClass == className) && (ignoredMethod == null || ignoredMethod == methodName)
                }) {
                continue
            }

            // 第一个非framework中的框架代码调用位置
            return "Flerken" to "${el.className}.${el.methodName}:${el.lineNumber}"
        }

        // Reached when every frame was skipped or the trace was empty.
        return "Flerken" to "Logger.?:?"
    }
}

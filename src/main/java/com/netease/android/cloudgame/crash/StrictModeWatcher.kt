/*
 * Handles calls made through a dynamic proxy. For a "log" call with at least one argument, it
 * reads a duration from that argument by reflection and logs a warning with the stack trace when
 * the duration is over the threshold. Every other call is forwarded with method.invoke. The field
 * and method found on the first violation are cached for later calls.
 */
package com.netease.android.cloudgame.crash

import com.netease.android.cloudgame.utils.equalsNonEmpty
import logging.Logger
import java.lang.reflect.Field
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

object StrictModeWatcher : InvocationHandler {

    private const val TAG = "StrictModeWatcher"

    /**
     * The comparison is strict: 40 ms is logged, and exactly 32 ms is not.
     */
    private const val THRESHOLD_MS = 32

    /**
     * Looked up once by name on the first violation's class and reused for every later argument.
     */
    private var durationField: Field? = null
    private var stackTraceMethod: Method? = null

    private fun checkDuration(violation: Any) {
        if (durationField == null) {
            durationField = violation::class.java.declaredFields.find {
                "durationMillis".equalsNonEmpty(it.name)
            }
        }
        if (stackTraceMethod == null) {
            stackTraceMethod = violation::class.java.declaredMethods.find {
                "getStackTrace".equalsNonEmpty(it.name)
            }
        }
        // If the lookup found nothing, this throws, and invoke catches the exception and logs it
        // as an error.
        val durationMs = (durationField!!.get(violation) as Int)
        if (durationMs > THRESHOLD_MS) {
            val stackTrace = stackTraceMethod!!.invoke(violation) as String
            Logger.warn(TAG, "Detect cost $durationMs ms, StackTrace:\n$stackTrace")
        }
    }

    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any>?): Any? {
        try {
            // Handled calls return Unit here; if the check fails, the exception is logged and the
            // call falls through to the forwarding below.
            if (method?.name.equalsNonEmpty("log") && !args.isNullOrEmpty()) {
                checkDuration(args[0])
                return Unit
            }
        } catch (e: Exception) {
            Logger.error(TAG, e)
        }
        return method?.invoke(proxy, args) ?: Unit
    }

    fun reset() {
    }
}

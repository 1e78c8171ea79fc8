/*
 * Acts as the Handler.Callback of a wrapped handler and routes each message by its what code. Five
 * listed codes go to SpBlockHelper.applyBlockFix and then get false, so the handler still
 * processes them normally. Code 100 is run through the wrapped handler inside a try. If it fails
 * with a BadTokenException, the activity being launched is finished instead of letting the failure
 * propagate.
 */
package com.netease.android.cloudgame

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.view.WindowManager
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.SpBlockHelper
import java.lang.reflect.Field
import logging.Logger

class ActivityThreadHCallback(private val handler: Handler) : Handler.Callback {

    companion object {
        private const val TAG = "ActivityThreadHCallback"
        /**
         * The lookup runs once and yields null if the record class or its field is missing. In
         * that case a launch failure finds no activity to finish.
         */
        val activityFieldLazy = lazy {
            try {
                AppHackHelper.activityClientRecordClass?.getDeclaredField("activity")?.apply {
                    isAccessible = true
                }
            }catch (e: Exception) {
                null
            }
        }
        val activityField: Field? by activityFieldLazy
    }

    private val LAUNCH_ACTIVITY_WHAT = 100
    private val blockWhatFirst = 115
    private val blockWhatSecond = 116
    private val blockWhatThird = 137
    private val blockWhatFourth = 103
    private val blockWhatFifth = 104

    /**
     * 启动Activity时出现 WindowManager.BadTokenException，直接结束该Activity，其他异常继续抛出
     */
    private fun handleLaunchActivity(msg: Message) {
        try {
            handler.handleMessage(msg)
        } catch (e: Exception) {
            Logger.error(TAG, e)
            // A direct BadTokenException is always handled. One nested as the cause is handled
            // only in debug builds, and anything else is rethrown.
            if (false
                || e is WindowManager.BadTokenException
                || e.cause is WindowManager.BadTokenException && CGApp.appInfo.isDebug
            ) {
                // msg.obj is treated as the record whose activity field is read. If obj or the
                // field is null, or the value is not an Activity, nothing is finished and the
                // exception is still swallowed.
                val ar = msg.obj
                (ar?.let { activityField?.get(ar) } as? Activity)?.run {
                    Logger.warn(TAG, "launch activity $this occur exception, just finish it.")
                    finish()
                }
            } else {
                throw e
            }
        }
    }

    private fun handleBlockedMessage(msg: Message) {
        SpBlockHelper.applyBlockFix(msg.what)
    }

    override fun handleMessage(msg: Message): Boolean {
        val isDebug = CGApp.appInfo.isDebug
        if (isDebug) {
            Logger.debug(TAG, "handle msg ${msg.what}")
        }
        return when (msg.what) {
            blockWhatFirst, blockWhatSecond, blockWhatThird, blockWhatFourth, blockWhatFifth -> {
                //所有跟sp块相关的msgId
                handleBlockedMessage(msg)
                // Returning false makes Handler go on to its own handleMessage, so the fix runs
                // before the normal processing.
                false
            }
            LAUNCH_ACTIVITY_WHAT -> {
                handleLaunchActivity(msg)
                // Returning true stops Handler from processing the message again, since the call
                // above already handled it.
                true
            }
            else -> false
        }
    }

}

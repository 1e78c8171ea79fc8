/*
 * Turns RTC decoder messages into metric reports and, in dev builds, toasts, then forwards each
 * message to the global event bus. doHandleMessage matches msg.what against ordinals of
 * NCGRtcHandler.Msg, so senders must set what from that enum's ordinal. The reporting sits in a
 * catch-all that only logs, and the bus post runs after it whether or not handling threw.
 */
package com.netease.android.cloudgame.rtc.utils

import android.os.Message
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.utils.DeviceInfoUtils
import app.gameevent.MessageEvent
import logging.Logger
import app.report.ReportServiceHolder
import app.toast.ToastUtils

object RtcHandler {

    private const val TAG = "RtcHandler"

    /**
     * A what value outside the listed cases skips reporting but is still posted to the bus.
     */
    fun doHandleMessage(msg: Message) {
        Logger.i(TAG, "handle msg $msg")
        try {
            when (msg.what) {
                NCGRtcHandler.Msg.CHECK_CREATE_MEDIA_CODEC_TIMEOUT.ordinal -> {
                    // The as? cast gives null when obj is not a Map, and that null is passed
                    // straight to metricReport.
                    ReportServiceHolder.getService().metricReport(2501, msg.obj as? Map<String, Any>)
                }

                NCGRtcHandler.Msg.TOAST_CREATE_SOFTWARE_CODEC.ordinal -> {
                    if (CGApp.appInfo.isDev) {
                        val codec = msg.obj as? String
                        ToastUtils.showToastText("使用软件解码器:$codec")
                    }
                }

                NCGRtcHandler.Msg.CHECK_CREATE_MEDIA_CODEC_SOFTWARE_TIMEOUT.ordinal -> {
                    ReportServiceHolder.getService()
                        .metricReport(2502, msg.obj as? Map<String, Any>)
                }

                NCGRtcHandler.Msg.CREATE_MEDIA_CODEC_FAILED.ordinal -> {
                    ReportServiceHolder.getService()
                        .metricReport(2506, msg.obj as? Map<String, Any>)
                }

                NCGRtcHandler.Msg.HW_DECODE_FAIL_TOO_MUCH.ordinal -> {
                    if (CGApp.appInfo.isDev) {
                        // If obj is not a String, the template prints null in the toast, while the
                        // report below falls back to an empty codec name.
                        ToastUtils.showToastText("${msg.obj as? String}硬解连续失败，切换软解")
                    }
                    ReportServiceHolder.getService().metricReport(
                        2503,
                        mapOf(
                            "codec_name" to (msg.obj as? String ?: "")
                        )
                    )
                }

                NCGRtcHandler.Msg.HW_OUTPUT_FAIL_TOO_MUCH_FROM_BEGIN.ordinal -> {
                    if (CGApp.appInfo.isDev) {
                        ToastUtils.showToastText("${msg.obj as? String}硬解从起始输出连续失败，切换软解")
                    }
                    // This case and the next also add the CPU name to the report, unlike the plain
                    // decode failure above.
                    ReportServiceHolder.getService().metricReport(
                        2504,
                        mapOf(
                            "codec_name" to (msg.obj as? String ?: ""),
                            "cpu" to DeviceInfoUtils.getCpuName()
                        )
                    )
                }

                NCGRtcHandler.Msg.HW_OUTPUT_FAIL_TOO_MUCH_IN_MIDDLE.ordinal -> {
                    if (CGApp.appInfo.isDev) {
                        ToastUtils.showToastText("${msg.obj as? String}硬解中间输出连续失败，切换软解")
                    }
                    ReportServiceHolder.getService().metricReport(
                        2505,
                        mapOf(
                            "codec_name" to (msg.obj as? String ?: ""),
                            "cpu" to DeviceInfoUtils.getCpuName()
                        )
                    )
                }
            }
        } catch (t: Throwable) {
            Logger.e(TAG, t)
        }

        // Message.obtain(msg) copies the fields into a pooled Message, so the bus gets its own
        // object instead of msg, which the caller may reuse once this returns; the copy is
        // recycled after post returns on the UI thread.
        Message.obtain(msg).let { copy ->
            CGApp.runOnUiThread {
                EventBuses.globalBus.post(MessageEvent(copy))
                copy.recycle()
            }
        }

    }

}

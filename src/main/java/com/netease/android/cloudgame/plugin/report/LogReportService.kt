package com.netease.android.cloudgame.plugin.report

import app.report.ReportService
import com.netease.android.cloudgame.report.ReportLevel
import logging.Logger

/**
 * The ReportService of the report plugin: every event goes to the log under its kind while the
 * service runs; events before start or after stop are dropped.
 */
class LogReportService : ReportService {
    private val tag = "Report"

    @Volatile
    private var started = false

    private fun log(kind: String, vararg args: Any?) {
        if (started) Logger.info(tag, kind, *args)
    }

    override fun personalReport(scope: String?, params: Map<String, Any?>?) = log("personal", scope, params)

    override fun user(event: String?, params: Map<String, Any?>?) = log("user", event, params)

    override fun userV2(event: String?, params: Map<String, Any?>?) = log("userV2", event, params)

    override fun logReport(level: ReportLevel?, message: String?, params: Map<String, Any?>?) =
        log("log", level, message, params)

    override fun reportObject(data: Any?) = log("object", data)

    override fun reportEvent(event: String?) = log("event", event)

    override fun metricReport(metricId: Int, params: Map<String, Any?>?) = log("metric", metricId, params)

    override fun metricStart(metricId: Int, params: Map<String, Any?>?) = log("metricStart", metricId, params)

    override fun metricStop(metricId: Int, params: Map<String, Any?>?) = log("metricStop", metricId, params)

    override fun isEnabled(): Boolean = true

    override fun start() {
        started = true
    }

    override fun stop() {
        started = false
    }

    override fun tagged(module: String?, vararg param: String?) = log("tagged", module, param.joinToString())

    override fun taggedV2(action: String?, vararg param: String?) = log("taggedV2", action, param.joinToString())
}

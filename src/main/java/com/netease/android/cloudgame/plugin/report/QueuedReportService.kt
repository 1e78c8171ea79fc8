/*
 * Turns each ReportService call into one JSON string and passes it to the producer method for its
 * kind. The started flag, switched only by start and stop, gates every call that reaches the
 * producer.
 */
package com.netease.android.cloudgame.plugin.report

import app.report.ReportService
import com.netease.android.cloudgame.report.ReportLevel
import org.json.JSONObject

/**
 * The ReportService of the report plugin: while the service runs every report is queued in the
 * report database (ncg_report) by the ReportProducer under its type and level; reports before
 * start or after stop are dropped.
 */
class QueuedReportService(private val producer: ReportProducer = ReportProducer()) : ReportService {

    /**
     * Volatile, so a stop made on one thread is seen by reports made on others.
     */
    @Volatile
    private var started = false

    private fun content(name: String?, params: Map<String, Any?>?, vararg extra: Pair<String, Any?>): String {
        val json = JSONObject()
        json.put("event", name)
        params?.forEach { (k, v) -> json.put(k, JSONObject.wrap(v)) }
        // Extras go in after params, so an extra such as version or phase replaces a param with
        // the same key.
        extra.forEach { (k, v) -> json.put(k, JSONObject.wrap(v)) }
        return json.toString()
    }

    override fun personalReport(scope: String?, params: Map<String, Any?>?) {
        if (started) producer.reportPersonal(content(scope, params))
    }

    override fun user(event: String?, params: Map<String, Any?>?) {
        if (started) producer.reportUser(ReportLevel.URGENT, content(event, params))
    }

    override fun userV2(event: String?, params: Map<String, Any?>?) {
        if (started) producer.reportUser(ReportLevel.URGENT, content(event, params, "version" to 2))
    }

    override fun logReport(level: ReportLevel?, message: String?, params: Map<String, Any?>?) {
        // A null level is reported as URGENT.
        if (started) producer.reportBehaviour(level ?: ReportLevel.URGENT, content(message, params))
    }

    override fun reportObject(data: Any?) {
        if (started) producer.reportClientError(JSONObject.wrap(data).toString())
    }

    /**
     * Goes through userV2, so a plain event carries version 2 and is likewise dropped before
     * start.
     */
    override fun reportEvent(event: String?) = userV2(event, null)

    override fun metricReport(metricId: Int, params: Map<String, Any?>?) {
        // The metric id becomes the event name: metricStart(7, null) yields
        // {"event":"7","phase":"start"}.
        if (started) producer.reportNetworkStatus(content(metricId.toString(), params))
    }

    override fun metricStart(metricId: Int, params: Map<String, Any?>?) {
        if (started) producer.reportNetworkStatus(content(metricId.toString(), params, "phase" to "start"))
    }

    override fun metricStop(metricId: Int, params: Map<String, Any?>?) {
        if (started) producer.reportNetworkStatus(content(metricId.toString(), params, "phase" to "stop"))
    }

    override fun isEnabled(): Boolean = true

    override fun start() {
        started = true
    }

    override fun stop() {
        started = false
    }

    /**
     * The varargs are joined with the default ", " separator: tagged("m", "a", "b") reports event
     * m with params "a, b".
     */
    override fun tagged(module: String?, vararg param: String?) = user(module, mapOf("params" to param.joinToString()))

    override fun taggedV2(action: String?, vararg param: String?) = userV2(action, mapOf("params" to param.joinToString()))
}

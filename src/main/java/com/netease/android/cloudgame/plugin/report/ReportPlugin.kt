package com.netease.android.cloudgame.plugin.report

import app.contract.StatsProvider
import app.res2.PluginBase
import app.report.ReportService

/** The "report" plugin (statistics): the StatsProvider whose ReportService ReportServiceHolder hands out. */
class ReportPlugin : PluginBase(), StatsProvider {
    private val reportService = QueuedReportService()

    override fun getReportService(): ReportService = reportService

    override fun install() {}

    override fun uninstall() {
        reportService.stop()
    }
}

package com.netease.android.cloudgame.plugin.report

import app.res2.PluginBase

/** The "report" plugin (statistics); its services come with their part. */
class ReportPlugin : PluginBase() {
    override fun install() {}

    override fun uninstall() {}
}

/*
 * Creates one BannerService on install and registers it under both PendantApi and BannerService,
 * so lookups by either type get the same instance; uninstall removes both registrations and drops
 * the reference.
 */
package com.netease.android.cloudgame.plugin.banner

import app.banner.BannerService
import app.contract.PendantApi
import app.res2.PluginBase

/**
 * 横幅插件
 */
class BannerPlugin : PluginBase() {

    private var service: BannerService? = null

    override fun install() {
        service = BannerService()
        registerService(PendantApi::class.java, service!!)
        registerService(BannerService::class.java, service!!)

    }

    override fun uninstall() {
        unregisterService(PendantApi::class.java)
        unregisterService(BannerService::class.java)
        service = null
    }
}

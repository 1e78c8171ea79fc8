package broadcast

import api.BroadcastApi
import app.res2.PluginBase

/** The "broadcast" plugin (the feed): registers the feed's service. */
class BroadcastPlugin : PluginBase() {
    override fun install() {
        registerService(BroadcastApi::class.java, BroadcastApi())
    }

    override fun uninstall() {
        unregisterService(BroadcastApi::class.java)
    }
}

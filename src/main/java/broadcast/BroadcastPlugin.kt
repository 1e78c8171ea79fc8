package broadcast

import app.res2.PluginBase

/** The "broadcast" plugin (the feed); its services come with their part. */
class BroadcastPlugin : PluginBase() {
    override fun install() {}

    override fun uninstall() {}
}

package growth

import app.res2.PluginBase

/** The "growth" plugin (growth tasks); its services come with their part. */
class GrowthPlugin : PluginBase() {
    override fun install() {}

    override fun uninstall() {}
}

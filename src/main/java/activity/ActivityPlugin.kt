package activity

import app.res2.PluginBase

/** The "activity" plugin (welfare activities); its services come with their part. */
class ActivityPlugin : PluginBase() {
    override fun install() {}

    override fun uninstall() {}
}

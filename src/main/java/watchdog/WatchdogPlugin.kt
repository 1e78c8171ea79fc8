package watchdog

import app.res2.PluginBase

/** The watchdog process's only plugin; it holds no service. */
class WatchdogPlugin : PluginBase() {
    override fun install() {}

    override fun uninstall() {}
}

package haima

import app.res2.PluginBase

/** The "haima" plugin (Haima cloud play); its services come with their part. */
class HaimaPlugin : PluginBase() {
    override fun install() {}

    override fun uninstall() {}
}

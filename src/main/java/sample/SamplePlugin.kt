package sample

import app.res2.PluginBase

/** The "sample" plugin: registered in the main process, it holds no service. */
class SamplePlugin : PluginBase() {
    override fun install() {}

    override fun uninstall() {}
}

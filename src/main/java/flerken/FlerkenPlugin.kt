package flerken

import app.res2.PluginBase

/** The "flerken" plugin; its services come with their part. */
class FlerkenPlugin : PluginBase() {
    override fun install() {}

    override fun uninstall() {}
}

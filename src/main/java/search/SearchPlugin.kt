package search

import app.res2.PluginBase

/** The "search" plugin; its services come with their part. */
class SearchPlugin : PluginBase() {
    override fun install() {}

    override fun uninstall() {}
}

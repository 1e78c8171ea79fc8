package link

import app.res2.PluginBase

/** The "link" plugin (the link router, IPluginLink); its services come with their part. */
class LinkPlugin : PluginBase() {
    override fun install() {}

    override fun uninstall() {}
}

package creativeworkshop

import app.res2.PluginBase

/** The "creativeworkshop" plugin; its services come with their part. */
class CreativeWorkshopPlugin : PluginBase() {
    override fun install() {}

    override fun uninstall() {}
}

package creativeworkshop

import api.CreativeWorkshopApi
import app.res2.PluginBase

/** The "creativeworkshop" plugin: registers the workshop's service. */
class CreativeWorkshopPlugin : PluginBase() {
    override fun install() {
        registerService(CreativeWorkshopApi::class.java, CreativeWorkshopApi())
    }

    override fun uninstall() {
        cleanService()
    }
}

package growth

import app.res2.PluginBase
import growthservice.GrowthTaskService

/** The "growth" plugin: the growth tasks of the welfare tab. */
class GrowthPlugin : PluginBase() {
    override fun install() {
        registerService(GrowthTaskService::class.java, GrowthTaskService())
    }

    override fun uninstall() {
        unregisterService(GrowthTaskService::class.java)
    }
}

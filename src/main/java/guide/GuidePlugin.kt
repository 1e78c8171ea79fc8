/*
 * Registers a new GuideService under IGuideService on install and removes it on uninstall;
 * getGuideService looks it up through the plugin's service registry.
 */
package guide

import com.netease.android.cloudgame.plugin.export.interfaces.IGuideService
import com.netease.android.cloudgame.plugin.guide.service.GuideService
import app.res2.PluginBase
import app.res2.ServiceLocator

/** The "guide" plugin: the guide popups (IGuideService). */
class GuidePlugin : PluginBase() {
    override fun install() {
        registerService(IGuideService::class.java, GuideService())
    }

    override fun uninstall() {
        unregisterService(IGuideService::class.java)
    }

    fun getGuideService(): IGuideService? = getService(IGuideService::class.java)

    companion object {
        // The cast throws if ServiceLocator returns nothing, or something other than a
        // GuidePlugin, under "guide".
        @JvmStatic
        fun getInstance(): GuidePlugin = ServiceLocator.getPlugin("guide") as GuidePlugin
    }
}

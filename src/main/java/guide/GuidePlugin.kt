package guide

import com.netease.android.cloudgame.plugin.export.interfaces.IGuideService
import com.netease.android.cloudgame.plugin.guide.service.GuideService
import app.res2.PluginBase

/** The "guide" plugin: the guide popups (IGuideService). */
class GuidePlugin : PluginBase() {
    override fun install() {
        registerService(IGuideService::class.java, GuideService())
    }

    override fun uninstall() {
        unregisterService(IGuideService::class.java)
    }
}

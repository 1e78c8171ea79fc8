/*
 * A plugin whose install creates one ViewImageService and registers it under both its interface
 * and its concrete class; uninstall removes both registrations. The companion keeps the most
 * recently constructed module. obtain returns that module, or else looks up the plugin named
 * "image".
 */
package app.image

import app.res2.PluginBase
import app.res2.ServiceLocator
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.plugin.image.service.ViewImageService

class ImageModule : PluginBase() {

    private var viewImageService: ViewImageService? = null

    init {
        instance = this
    }

    fun getViewImageService(): ViewImageService? = viewImageService

    override fun install() {
        viewImageService = ViewImageService()
        registerService(IViewImageService::class.java, viewImageService!!)
        registerService(ViewImageService::class.java, viewImageService!!)
    }

    /**
     * viewImageService stays set, so getViewImageService still returns the old instance after
     * uninstall.
     */
    override fun uninstall() {
        unregisterService(IViewImageService::class.java)
        unregisterService(ViewImageService::class.java)
    }

    companion object {
        @Volatile
        private var instance: ImageModule? = null

        /**
         * The cast throws if the lookup yields null or another type.
         */
        fun obtain(): ImageModule = instance ?: ServiceLocator.getPlugin("image") as ImageModule
    }
}

package push

import app.push.UiPushServiceImpl
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import app.res2.PluginBase
import contract.PushService

/** The "push" plugin: in-app push banners (IUIPushService) and the device's push state (PushService). */
class PushPlugin : PluginBase() {
    override fun install() {
        registerService(IUIPushService::class.java, UiPushServiceImpl())
        registerService(PushService::class.java, PushStateService())
    }

    override fun uninstall() {
        unregisterService(IUIPushService::class.java)
        unregisterService(PushService::class.java)
    }
}

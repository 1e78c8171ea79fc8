package push

import app.push.UiPushServiceImpl
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import app.res2.PluginBase

/** The "push" plugin: in-app push banners (IUIPushService). */
class PushPlugin : PluginBase() {
    override fun install() {
        registerService(IUIPushService::class.java, UiPushServiceImpl())
    }

    override fun uninstall() {
        unregisterService(IUIPushService::class.java)
    }
}

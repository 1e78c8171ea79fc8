/*
 * Installing registers a new WechatAuthService as the WechatAuthListener service, and uninstalling
 * removes that registration again.
 */
package wechatsdk

import app.res2.PluginBase
import app.wechat.WechatAuthListener

/** The "wechatsdk" plugin (WeChat sign-in). */
class WeChatSdkPlugin : PluginBase() {
    override fun install() {
        registerService(WechatAuthListener::class.java, WechatAuthService())
    }

    override fun uninstall() {
        unregisterService(WechatAuthListener::class.java)
    }
}

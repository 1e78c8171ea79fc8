package wechatsdk

import app.res2.PluginBase

/** The "wechatsdk" plugin (WeChat sign-in); its services come with their part. */
class WeChatSdkPlugin : PluginBase() {
    override fun install() {}

    override fun uninstall() {}
}

package yidun

import app.res2.PluginBase

/** The "yidun" plugin (captcha, quick login, anti-spam); its services come with their part. */
class YidunPlugin : PluginBase() {
    override fun install() {}

    override fun uninstall() {}
}

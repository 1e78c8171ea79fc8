package qqsdk

import app.res2.PluginBase

/** The "qqsdk" plugin (QQ sign-in); its services come with their part. */
class QqSdkPlugin : PluginBase() {
    override fun install() {}

    override fun uninstall() {}
}

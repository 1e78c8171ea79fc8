package sign

import app.res2.PluginBase

/** The "sign" plugin (daily sign-in); its services come with their part. */
class SignPlugin : PluginBase() {
    override fun install() {}

    override fun uninstall() {}
}

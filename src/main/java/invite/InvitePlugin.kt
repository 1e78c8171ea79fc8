package invite

import app.res2.PluginBase

/** The "invite" plugin; its services come with their part. */
class InvitePlugin : PluginBase() {
    override fun install() {}

    override fun uninstall() {}
}

package invite

import app.res2.PluginBase
import invitehttp.InviteService

/** The "invite" plugin: the invite count and awards of the welfare tab. */
class InvitePlugin : PluginBase() {
    override fun install() {
        registerService(InviteService::class.java, InviteService())
    }

    override fun uninstall() {
        unregisterService(InviteService::class.java)
    }
}

package activity

import app.res2.PluginBase
import reservationapi.ReservedActivityService

/** The "activity" plugin (welfare activities): the reserved activity's notice. */
class ActivityPlugin : PluginBase() {
    override fun install() {
        registerService(ReservedActivityService::class.java, ReservedActivityService())
    }

    override fun uninstall() {
        unregisterService(ReservedActivityService::class.java)
    }
}

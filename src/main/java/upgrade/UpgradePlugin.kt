package upgrade

import app.contract.UpgradeChecker
import app.res2.PluginBase

/** The "upgrade" plugin: version checks and silent upgrade, one service under both names. */
class UpgradePlugin : PluginBase() {
    override fun install() {
        val service = UpgradeService()
        registerService(UpgradeService::class.java, service)
        registerService(UpgradeChecker::class.java, service)
    }

    override fun uninstall() {
        unregisterService(UpgradeService::class.java)
        unregisterService(UpgradeChecker::class.java)
    }
}

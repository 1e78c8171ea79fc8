package sign

import app.res2.PluginBase
import signservice.SignService

/** The "sign" plugin (daily sign-in): the sign service and the sign style. */
class SignPlugin : PluginBase() {
    override fun install() {
        registerService(SignService::class.java, SignService())
        registerService(SignConfig::class.java, SignConfig())
    }

    override fun uninstall() {
        unregisterService(SignService::class.java)
        unregisterService(SignConfig::class.java)
    }
}

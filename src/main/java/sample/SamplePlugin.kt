package sample

import app.res2.PluginBase
import appconfig.AppConfigService
import deeplink.DeepLinkService
import feature.FeatureService

/**
 * The "sample" plugin, registered in the main process: the app-core services that the set-up after
 * the privacy consent looks up (app config, version-gated features, outer-link wiring).
 */
class SamplePlugin : PluginBase() {
    override fun install() {
        registerService(AppConfigService::class.java, AppConfigService())
        registerService(FeatureService::class.java, FeatureService())
        registerService(DeepLinkService::class.java, DeepLinkService())
    }

    override fun uninstall() {
        cleanService()
    }
}

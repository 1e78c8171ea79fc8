package feature

import app.device.CustomizeSettings
import appconfig.AppConfigService
import com.netease.android.cloudgame.FeatureSwitch
import com.netease.android.cloudgame.network.SimpleHttp

/**
 * The version-gated features of [FeatureSwitch]: preload applies the stored remote value at once,
 * sync fetches the current one and applies it when it comes.
 */
class FeatureService {
    fun preload() {
        FeatureSwitch.setGlideReduceMinVersion(CustomizeSettings.getString(AppConfigService.GROUP, GLIDE_REDUCE_MIN_VERSION))
    }

    fun sync() {
        CustomizeSettings.fetchSingleValue(AppConfigService.GROUP, GLIDE_REDUCE_MIN_VERSION,
            SimpleHttp.ResponseCallback<String> { FeatureSwitch.setGlideReduceMinVersion(it) })
    }

    private companion object {
        const val GLIDE_REDUCE_MIN_VERSION = "fp_glide_reduce_min_version"
    }
}

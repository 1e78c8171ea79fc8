package appconfig

import app.device.CustomizeSettings

/** The app's own remote config group, fetched into the customize settings once consent is given. */
class AppConfigService {
    fun load() {
        CustomizeSettings.fetchGroupSettings(GROUP)
    }

    companion object {
        const val GROUP = "cg_app_config"
    }
}

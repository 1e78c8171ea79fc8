package config

import app.device.CustomizeSettings

/** Switches the server's customize settings give as comma-separated lists. */
object SwitchConfig {
    /** Whether [value] is one of the entries of setting [key] in [group]. */
    @JvmStatic
    fun isInList(group: String, key: String, value: String?): Boolean =
        !value.isNullOrEmpty() && CustomizeSettings.getString(group, key)?.split(",")?.any { it.trim() == value } == true
}

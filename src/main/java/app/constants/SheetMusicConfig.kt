package app.constants

import android.content.Context
import app.device.CustomizeSettings
import app.login.LoginStore
import app.plugin.spi.ContextPluginComponent
import app.res2.ServiceLocator
import com.netease.android.cloudgame.api.sheetmusic.model.BeatPosType
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudpc.R

/**
 * The sheet music tool's state and settings: which sheet code ("gy" or "nsh") is in use, and its
 * settings groups "piano_key_<code>" (in a float window "piano_key_<code>_floating") of
 * CustomizeSettings.
 */
object SheetMusicConfig {
    /** The sheet code the tool renders; the helper page sets it from its link. */
    @JvmStatic
    var sheetMusicCode: String = "gy"

    /** The settings key of the guidance text the helper page shows. */
    var guidanceStyle: String = "guidance"

    /** How likes of this sheet code are counted on the server; sent with every like. */
    var likeType: Int = 3

    /** How the square shows sheets of this code. */
    var viewType: Int = 1

    /** "nsh" for that code's sheets, "gy" for every other code. */
    @JvmStatic
    fun renderType(): String = if (sheetMusicCode == "nsh") "nsh" else "gy"

    @JvmStatic
    fun platformType(): Int = likeType

    @JvmStatic
    @JvmOverloads
    fun getSettingKey(code: String = renderType(), floating: Boolean = false): String =
        if (floating) "piano_key_${code}_floating" else "piano_key_$code"

    /** The settings group of the current sheet code, in or out of a float window. */
    @JvmStatic
    fun getConfig(floating: Boolean): String = getSettingKey(renderType(), floating)

    fun getGuidance(isFloat: Boolean): String = getConfig(isFloat)

    fun getPrivacyText(): String = getConfig(false)

    @JvmStatic
    @JvmOverloads
    fun getString(key: String, default: String = ""): String =
        CustomizeSettings.getString(getConfig(false), key) ?: default

    fun getInt(key: String, default: Int): Int =
        CustomizeSettings.getIntOrDefault(getConfig(false), key, default)

    /** The text of the setting key, e.g. the float window guidance. */
    fun getConfigValue(key: String): String = getString(key)

    /** The setting key's template, else the default; an empty template name gives the default. */
    fun fillTemplate(template: String, key: String, default: String): String =
        getString(key).ifEmpty { template.ifEmpty { default } }

    /** Seconds as the duration text; no text for 0 or less. */
    fun formatDuration(seconds: Long?): String? =
        if (seconds == null || seconds <= 0) null else TimeUtils.formatDuration(seconds)

    /** The first beat of a bar starts it, the last ends it, the others are in the middle. */
    @JvmStatic
    fun beatPosTypeOf(index: Int, beatsPerMeasure: Int): BeatPosType = when {
        beatsPerMeasure <= 1 || index % beatsPerMeasure == 0 -> BeatPosType.START
        index % beatsPerMeasure == beatsPerMeasure - 1 -> BeatPosType.END
        else -> BeatPosType.MIDDLE
    }

    @JvmStatic
    fun getUserId(): String = LoginStore.getInstance().uid ?: ""

    @JvmStatic
    fun getSessionToken(): String = LoginStore.getInstance().token ?: ""

    /**
     * The play session the sheet is performed in, as the sheet music's gaming component names it
     * ("gy_local" in a float window).
     */
    @JvmStatic
    fun getSessionKey(context: Context): String =
        ServiceLocator.getService("sheetmusic", ContextPluginComponent::class.java)
            .getDisplayName(context) ?: ""

    /** Outside a play session (the helper page): the sheet code's own key. */
    @JvmStatic
    fun getSessionKey(): String = sheetMusicCode

    /** The game the sheets are made for: the sheet code's own game. */
    @JvmStatic
    fun getGameCode(): String = sheetMusicCode

    /** Where a sheet comes from: the render type of its code. */
    @JvmStatic
    fun getSource(): String = renderType()

    /**
     * The icon of a key number (1-based, seven keys a row: low, middle, high row), 0 for a number
     * outside the keyboard.
     */
    @JvmStatic
    fun noteDrawableRes(note: Int): Int = when (if (note < 1) -1 else (note - 1) / 7) {
        0 -> R.drawable.sheet_note_low
        1 -> R.drawable.sheet_note_mid
        2 -> R.drawable.sheet_note_high
        else -> 0
    }
}

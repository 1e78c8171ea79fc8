/*
 * Fetches customization settings from the server and caches them as strings in one
 * SharedPreferences file per group, named "cg_setting_<group>". The typed getters read those files
 * back. The fetch methods build requests against either the group endpoint or the single-key
 * endpoint. Their success callbacks parse the response and write values through an editor, and
 * their error callbacks only log. The load methods pass preset maps of group names to key lists
 * into fetchGroupMap. Getters never touch the network, so a value exists only after a fetch for
 * its group has succeeded, and a missing or unparseable value yields null or the caller's default.
 */
package app.device

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.optStringOrDefault
import com.netease.android.cloudgame.utils.parseLongOrDefault
import org.json.JSONObject
import logging.Logger

object CustomizeSettings {

    /**
     * Stores every key found under the group's JSON object, not a chosen subset, and each value is
     * read as a string with a null default. With clearFirst, clear() is queued on the same editor
     * as the puts, and a SharedPreferences commit performs the clear before any puts, so keys
     * absent from the new response are dropped while the new ones survive. If the group is missing
     * from the JSON, nothing changes, and a parse error is only logged.
     */
    private fun saveGroupSettings(group: String, clearFirst: Boolean, response: String) {
        try {
            val jsonObject = JSONObject(response.toString())
            val groupValue = jsonObject.optJSONObject(group)
            if (groupValue != null) {
                val editor = getPrefs(group).edit()
                if (clearFirst) {
                    editor.clear()
                }
                val iterator = groupValue.keys()
                while (iterator.hasNext()) {
                    val spKey = iterator.next()
                    val spValue = groupValue.optStringOrDefault(spKey, null)
                    Logger.info(
                        "CustomizeSettingsV2",
                        "syncGroupKeys, spKey = $spKey, spValue = $spValue"
                    )
                    editor.putString(spKey, spValue).apply()
                }
                editor.apply()
            }
        } catch (e: Exception) {
            Logger.warn("CustomizeSettingsV2", "syncGroupKeys parse error, $e")
        }
    }

    /**
     * Only logs, so values already cached for the group stay in place.
     */
    private fun onGroupSettingsFailure(code: Int, errMsg: String?) {
        Logger.warn("CustomizeSettingsV2", "syncGroupKeys failure, code $code, msg $errMsg")
    }

    /**
     * Stores the string that fetchValue produced, then hands the same string to the caller without
     * posting it to a handler. A missing "val" arrives here as "", so getString then returns ""
     * for this key rather than null.
     */
    private fun saveSingleValue(
        group: String,
        key: String,
        callback: SimpleHttp.ResponseCallback<String>?,
        response: String
    ) {
        getPrefs(group).edit().putString(key, response).apply()
        callback?.onSuccess(response)
    }

    /**
     * Writes only the item keys listed for each group, so any other keys in the response are
     * ignored. A listed key that is absent from the response is put as null, which the
     * SharedPreferences editor treats as a removal. For example, if streamGroups requests four
     * groups and the response holds only "wm_bugfix", only cg_setting_wm_bugfix is touched, and
     * the other three files keep their old values.
     */
    private fun saveGroupMap(
        groupMap: Map<String, List<String>>,
        callback: SimpleHttp.ResponseCallback<String>?,
        response: String
    ) {
        try {
            val jsonObject = JSONObject(response.toString())
            // Each group has its own preferences file, so each gets its own editor and is applied
            // separately; groups missing from the JSON are skipped.
            for ((key, value) in groupMap) {
                val groupValue = jsonObject.optJSONObject(key)
                if (groupValue != null) {
                    val editor = getPrefs(key).edit()
                    for (itemKey in value) {
                        val spValue = groupValue.optStringOrDefault(itemKey, null)
                        Logger.info(
                            "CustomizeSettingsV2",
                            "syncGroupMap, spKey = $itemKey, spValue = $spValue"
                        )
                        editor.putString(itemKey, spValue)
                    }
                    editor.apply()
                }
            }
            // The callback runs only after a fully parsed response and is posted through
            // CGApp.getHandler() rather than called directly. On a parse error or failed request it is
            // never called.
            CGApp.getHandler().post {
                callback?.onSuccess(response)
            }
        } catch (e: Exception) {
            Logger.warn("CustomizeSettingsV2", "syncGroupMap parse error, $e")
        }
    }

    private fun onGroupMapFailure(code: Int, errMsg: String?) {
        Logger.warn("CustomizeSettingsV2", "syncGroupMap failure,code $code, msg $errMsg")
    }

    /**
     * Behaves like saveGroupSettings for each requested group, without clearing, so stale keys
     * stay. All groups share one try block, so an exception while handling one group also stops
     * the groups after it.
     */
    private fun saveGroupArray(groups: Array<out String>, response: String) {
        try {
            val jsonObject = JSONObject(response.toString())
            val iterator = groups.iterator()
            while (iterator.hasNext()) {
                val group = iterator.next()
                val groupValue = jsonObject.optJSONObject(group)
                if (groupValue != null) {
                    val editor = getPrefs(group).edit()
                    val iterator = groupValue.keys()
                    while (iterator.hasNext()) {
                        val spKey = iterator.next()
                        val spValue = groupValue.optStringOrDefault(spKey, null)
                        Logger.info(
                            "CustomizeSettingsV2",
                            "syncGroupKeys, spKey = $spKey, spValue = $spValue"
                        )
                        editor.putString(spKey, spValue).apply()
                    }
                    editor.apply()
                }
            }
        } catch (e: Exception) {
            Logger.warn("CustomizeSettingsV2", "syncGroupKeys parse error, $e")
        }
    }

    private fun onGroupArrayFailure(code: Int, errMsg: String?) {
        Logger.warn("CustomizeSettingsV2", "syncGroupKeys failure, code $code, msg $errMsg")
    }

    /**
     * The single-key endpoint answers with a string map, and only its "val" entry is used. A
     * missing entry becomes "", so the caller cannot tell an empty value from an absent one.
     */
    private fun onValueQueried(
        callback: SimpleHttp.ResponseCallback<String>?,
        response: Map<String, String>
    ) {
        callback?.onSuccess(response["val"] ?: "")
    }

    /**
     * Reports to the caller before logging; nothing is written to preferences on failure.
     */
    private fun onValueQueryFailure(
        errorCallback: SimpleHttp.ErrorCallback?,
        group: String,
        key: String,
        code: Int,
        errMsg: String?
    ) {
        errorCallback?.onError(code, errMsg)
        Logger.warn(
            "CustomizeSettingsV2",
            "query fail, group $group, key $key, code $code, errMsg $errMsg"
        )
    }

    /**
     * Guard for loadGameToolOnce. It is set before the request is sent, so a failed request is not
     * retried while this object lives.
     */
    private var gameToolLoaded = false

    /**
     * Each constant below is a group name: it is the JSON object key in the group response and the
     * suffix of the group's preferences file name.
     */
    private const val KEY_PIANO_KEY_NSH = "piano_key_nsh"
    private const val KEY_PIANO_KEY_GY = "piano_key_gy"


    private const val KEY_PIANO_KEY_NSH_FLOATING = "piano_key_nsh_floating"
    private const val KEY_PIANO_KEY_GY_FLOATING = "piano_key_gy_floating"

    private const val KEY_GAME_TOOL = "game_tool"
    private const val KEY_VIDEO_DOWNLOAD = "video_download"

    private const val KEY_LIMIT_MOBILE_VIP = "game_limit_mobile_vip"

    private const val KEY_STREAM_SETTING = "pc_game"
    private const val KEY_RTC_ANDROID = "gaming_rtc_android"
    private const val KEY_WM_BUGFIX = "wm_bugfix"
    private const val KEY_STREAM_QUALITY_SELECTOR = "pushing_stream_threshold_value"

    private const val KEY_PREVENT_TOUCH = "mobile_touch"

    private const val KEY_EXIT_GAME = "exit_game"

    private const val KEY_MESSAGE_PUSH = "message_push"

    private const val KEY_NATIVE_UI = "native_ui"

    /**
     * Its response body is parsed into a Map<String, String>, which onValueQueried consumes.
     */
    class KeyQueryRequest(url: String) : SimpleHttp.GetRequest<Map<String, String>>(url)
    @JvmOverloads
    fun fetchSingleValue(
        group: String, key: String,
        callback: SimpleHttp.ResponseCallback<String>? = null,
        errorCallback: SimpleHttp.ErrorCallback? = null
    ) {
        fetchValue(group, key, { onSuccess ->
            saveSingleValue(group, key, callback, onSuccess)
        }, errorCallback)
    }

    /**
     * Request type that fetchGroupMap posts to the group endpoint.
     */
    class GroupMapRequest(url: String) : SimpleHttp.PostRequest<String>(url)
    fun fetchGroupMap(
        groups: Map<String, List<String>>,
        callback: SimpleHttp.ResponseCallback<String>? = null
    ) {
        /**
         * Only the group names are sent. The per-group key lists stay local and filter the
         * response in saveGroupMap. All three group fetches post to the same endpoint and differ
         * only in how the response is saved.
         */
        val keys = groups.entries.map { it.key }
        val request = GroupMapRequest(ApiUrls.buildUrl("/api/v1/group-customize-settings"))
            .putParam("groups", keys)
            .setStringCallback { onSuccess: String ->
                saveGroupMap(groups, callback, onSuccess)
            }
            .setErrorCallback { code, errMsg ->
                onGroupMapFailure(code, errMsg)
            }
        request.send()
    }

    class GroupArrayRequest(url: String) : SimpleHttp.PostRequest<String>(url)
    /**
     * The vararg array is sent as "groups", and no caller callback exists, so completion can only
     * be seen by reading the preferences later.
     */
    fun fetchGroupArray(vararg groups: String) {
        val request = GroupArrayRequest(ApiUrls.buildUrl("/api/v1/group-customize-settings"))
            .putParam("groups", groups)
            .setStringCallback { onSuccess: String ->
                saveGroupArray(groups, onSuccess)
            }
            .setErrorCallback { code, errMsg ->
                onGroupArrayFailure(code, errMsg)
            }
        request.send()
    }

    class GroupKeysRequest(url: String) : SimpleHttp.PostRequest<String>(url)
    /**
     * Wraps the single group in a list. clearFirst defaults to false, so refreshGroupSettings
     * merges the response without clearing.
     */
    fun fetchGroupSettings(group: String, clearFirst: Boolean = false) {
        val request =
            GroupKeysRequest(ApiUrls.buildUrl("/api/v1/group-customize-settings"))
                .putParam("groups", listOf(group))
                .setStringCallback { onSuccess: String ->
                    saveGroupSettings(group, clearFirst, onSuccess)
                }
                .setErrorCallback { code, errMsg ->
                    onGroupSettingsFailure(code, errMsg)
                }
        request.send()
    }

    // Compares the last two hex digits of the android id with the configured threshold.
    fun isBelowDeviceThreshold(group: String, threshold: String) =
        getIntOrDefault(group, threshold, 0).let { thresholdValue ->
            if (thresholdValue <= 0) {
                // A threshold of zero or below, or one that is missing or unparseable (both read
                // as the default 0), turns the check off for every device.
                false
            } else {
                try {
                    val androidId = DevicesUtils.getAndroidId(CGApp.getApplication()) ?: ""
                    // The last two hex digits give 0 to 255. For an id ending in "3f", the value
                    // is 63: a threshold of 64 returns true and a threshold of 63 returns false.
                    // An empty or non-hex id throws, and the catch below returns false.
                    val idValue = Integer.parseInt(androidId.takeLast(2), 16)
                    Logger.info(
                        "CustomizeSettingsV2",
                        "android Id " + androidId + ", valueInt " + idValue + ", threshold " + thresholdValue
                    )
                    idValue < thresholdValue
                } catch (e: Exception) {
                    false
                }
            }
        }

    fun refreshGroupSettings(group: String) {
        fetchGroupSettings(group)
    }

    /**
     * Two groups fetched in one request. The floating group reuses two key names, but they are
     * stored in its own file, so the values do not collide. Used by loadPianoKeyNsh.
     */
    private val groupsNsh =
        hashMapOf<String, List<String>>().apply {
            put(
                KEY_PIANO_KEY_NSH,
                listOf(
                    "poster_text",
                    "max_beat_count",
                    "share",
                    "cloud_view_config",
                    "cloud_view_config_big",
                    "function_switch",
                    "wish_list",
                    "group_list",
                    "score_model_switch",
                    "grade_text",
                    "music_share_text",
                    "information",
                )
            )
            put(
                KEY_PIANO_KEY_NSH_FLOATING,
                listOf(
                    "cloud_view_config",
                    "cloud_view_config_big"
                )
            )
        }

    /**
     * Same layout as groupsNsh under the other two group names, used by loadPianoKeyGy.
     */
    private val groupsGy =
        hashMapOf<String, List<String>>().apply {
            put(
                KEY_PIANO_KEY_GY,
                listOf(
                    "poster_text",
                    "max_beat_count",
                    "share",
                    "cloud_view_config",
                    "cloud_view_config_big",
                    "function_switch",
                    "wish_list",
                    "group_list",
                    "score_model_switch",
                    "grade_text",
                    "music_share_text",
                    "information"
                )
            )
            put(
                KEY_PIANO_KEY_GY_FLOATING,
                listOf(
                    "cloud_view_config",
                    "cloud_view_config_big"
                )
            )
        }

    private val gameTool =
        hashMapOf<String, List<String>>().apply {
            put(KEY_GAME_TOOL, listOf("ys_map_game_content"))
        }

    private val limitMobileVip =
        hashMapOf<String, List<String>>().apply {
            put(KEY_LIMIT_MOBILE_VIP, listOf("icon", "name"))
        }

    private val mobileTouch =
        hashMapOf<String, List<String>>().apply {
            put(KEY_PREVENT_TOUCH, listOf("cancel_to_up"))
        }

    /**
     * Four unrelated groups fetched in one request, each written to its own preferences file.
     */
    private val streamGroups =
        hashMapOf<String, List<String>>().apply {
            put(KEY_STREAM_QUALITY_SELECTOR, listOf("default"))
            put(KEY_WM_BUGFIX, listOf("apk_resolution_passing"))
            put(KEY_RTC_ANDROID, listOf("bitrate_array"))
            put(KEY_STREAM_SETTING, listOf("gesture_wheel"))
        }

    private val messagePush =
        mapOf(
            Pair(
                KEY_MESSAGE_PUSH, listOf(
                    "liveroom_top_games_red_dot_switch",
                    "liveroom_top_games_red_dot_image"
                )
            )
        )

    private val nativeUi =
        mapOf(
            Pair(
                KEY_NATIVE_UI, listOf(
                    "native_search_ui_switch",
                    "native_search_ui_min_version",
                )
            )
        )

    private val videoDownload =
        hashMapOf<String, List<String>>().apply {
            put(KEY_VIDEO_DOWNLOAD, listOf("haima_download_time", "download_mode"))
        }

    private val exitGame =
        hashMapOf<String, List<String>>().apply {
            put(KEY_EXIT_GAME, listOf("short_play_time"))
        }


    /**
     * Hands the URL to CustomizeSettingsConfig; this object stores nothing for this call.
     */
    fun loadPreventTouchGameCode() {
        CustomizeSettingsConfig.fetchPreventTouchList(ApiUrls.buildUrl("/api/v2/customize-settings/prevent_mistakenly_touch/gamecode"))
    }

    /**
     * These load methods fire a fetchGroupMap request without a callback, so results are only
     * visible through the getters once the response has been saved.
     */
    fun loadStreamSettings() {
        fetchGroupMap(streamGroups)
    }

    fun loadMobileTouch() {
        fetchGroupMap(mobileTouch)
    }

    fun loadVideoDownload() {
        fetchGroupMap(videoDownload)
    }

    fun loadExitGameSettings() {
        fetchGroupMap(exitGame)
    }

    fun loadLimitMobileVipSettings() {
        fetchGroupMap(limitMobileVip)
    }

    /**
     * Sends at most one game-tool request while this object lives, whether or not that request
     * succeeds.
     */
    fun loadGameToolOnce() {
        if (!gameToolLoaded) {
            gameToolLoaded = true
            fetchGroupMap(gameTool)
        }
    }

    fun loadPianoKeyGy() {
        fetchGroupMap(groupsGy)
    }

    fun loadPianoKeyNsh() {
        fetchGroupMap(groupsNsh)
    }

    /**
     * Group and key are formatted into the URL path. This method stores nothing: the callback gets
     * the "val" string, or "" when it is missing, and the errorCallback gets failures.
     */
    fun fetchValue(
        group: String,
        key: String,
        callback: SimpleHttp.ResponseCallback<String>?,
        errorCallback: SimpleHttp.ErrorCallback?
    ) {
        val request = KeyQueryRequest(ApiUrls.buildUrl("/api/v1/customize-settings/%s/%s", group, key))
            .setSuccessCallback { onSuccess: Map<String, String> ->
                onValueQueried(callback, onSuccess)
            }
            .setErrorCallback { code, errMsg ->
                onValueQueryFailure(
                    errorCallback,
                    group,
                    key,
                    code,
                    errMsg
                )
            }
        request.send()
    }

    // Value format: "default;key,value;key,value" (full-width separators are accepted too).
    @JvmStatic
    fun getLongMatching(group: String, key: String, matchKey: String, defaultValue: Long): Long {
        // For the value "30;vip,60；svip,90" and matchKey "svip", splitting gives
        // ["30","vip,60","svip,90"]. The default becomes 30, segment 0 is skipped, and "svip,90"
        // matches, so the result is 90. Any other matchKey returns 30. A non-numeric first segment
        // falls back to defaultValue, a matching but unparseable value falls back to the parsed
        // default, and the first match wins. A missing or empty stored string returns
        // defaultValue.
        getString(group, key)?.takeIf { it.isNotEmpty() }?.split(
            ';',
            '；'
        )?.takeIf { it.isNotEmpty() }?.let { array ->
            val defaultLong = parseLongOrDefault(array[0], defaultValue)
            for (i in array.indices) {
                if (i > 0) {
                    val abArray = array[i].split(',', '，')
                    if (abArray.size >= 2 && matchKey == abArray[0]) {
                        return parseLongOrDefault(abArray[1], defaultLong)
                    }
                }
            }
            return defaultLong
        }
        return defaultValue
    }

    /**
     * One private file per group; every getter and saver goes through it.
     */
    private fun getPrefs(group: String): SharedPreferences =
        CGApp.getApplication().getSharedPreferences("cg_setting_$group", Context.MODE_PRIVATE)

    fun getString(group: String, key: String): String? =
        getPrefs(group).getString(key, null)

    /**
     * parseBoolean gives true only for "true", ignoring case. Any other non-empty string gives
     * false, and only a missing or empty value gives null.
     */
    fun getBooleanOrNull(group: String, key: String): Boolean? =
        getString(group, key).let { string ->
            if (TextUtils.isEmpty(string)) null
            else java.lang.Boolean.parseBoolean(string)
        }

    fun getBooleanOrDefault(group: String, key: String, default: Boolean) =
        getBooleanOrNull(group, key) ?: default

    /**
     * An unparseable value is logged and treated as absent, so the OrDefault variant returns its
     * default.
     */
    fun getFloatOrNull(group: String, key: String): Float? =
        getString(group, key).let { string ->
            if (TextUtils.isEmpty(string)) null
            else try {
                java.lang.Float.parseFloat(string)
            } catch (e: NumberFormatException) {
                Logger.error("CustomizeSettingsV2", e)
                null
            }
        }

    fun getFloatOrDefault(group: String, key: String, default: Float) =
        getFloatOrNull(group, key) ?: default

    /**
     * Same rules as getFloatOrNull: empty or missing gives null, and a NumberFormatException is
     * logged and gives null.
     */
    fun getIntOrNull(group: String, key: String): Int? =
        getString(group, key).let { string ->
            if (TextUtils.isEmpty(string)) null
            else try {
                Integer.parseInt(string)
            } catch (e: NumberFormatException) {
                Logger.error("CustomizeSettingsV2", e)
                null
            }
        }

    fun getIntOrDefault(group: String, key: String, default: Int) =
        getIntOrNull(group, key) ?: default

    /**
     * Same rules as getIntOrNull, but with Long range.
     */
    fun getLongOrNull(group: String, key: String): Long? =
        getString(group, key).let { string ->
            if (TextUtils.isEmpty(string)) null
            else try {
                java.lang.Long.parseLong(string)
            } catch (e: NumberFormatException) {
                Logger.error("CustomizeSettingsV2", e)
                null
            }
        }

    fun getLongOrDefault(group: String, key: String, default: Long) =
        getLongOrNull(group, key) ?: default

    /**
     * Unlike the typed getters, a stored empty string is returned as is; the default applies only
     * when the key is absent.
     */
    fun getStringOrDefault(group: String, key: String, default: String) =
        getPrefs(group).getString(key, default) ?: default
}

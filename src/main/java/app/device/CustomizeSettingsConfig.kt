/*
 * Holds server-driven settings as strings in the preferences from CustomizeSettingsStore, each
 * under the key group_key, and offers typed readers that parse them with null or default
 * fallbacks. Fetch methods call the customize-settings endpoints through small SimpleHttp request
 * subclasses, then write results to those preferences or into in-memory game-code lists and a
 * screenshot limit. refreshAll first loads the cached scan-code and screenshot lists from
 * preferences into memory, then requests fresh lists, the limit and the group settings. This
 * object refills its game-code lists through CGApp.runOnUiThreadRunnable, and list checks see the
 * cached copy until a response arrives.
 */
package app.device

import android.content.SharedPreferences
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.ApkChannelUtil
import com.netease.android.cloudgame.utils.VersionUtils
import com.netease.android.cloudgame.utils.CustomizeSettingsStore
import logging.Logger
import org.json.JSONObject

object CustomizeSettingsConfig {
    private const val TAG = "CustomizeSettingsConfig"

    /** The form Java and some Kotlin callers reach the object by. */
    @JvmField
    val instance: CustomizeSettingsConfig = this
    /**
     * Used for hmLimit until a limit response parses as an integer; the limit is not persisted, so
     * each process starts at 10.
     */
    private const val DEFAULT_HM_LIMIT = 10
    private const val NATIVE_MAIN_ACTIVITY_SETTING_GROUP = "native_main_activity"
    private const val NATIVE_MAIN_ACTIVITY_SETTING_KEY = "use_native_main_activity"
    /**
     * Holds the lowest app version name for which the native main activity is used;
     * getUseNativeMainActivity compares the running version against it.
     */
    private const val NATIVE_MAIN_ACTIVITY_SETTING_MIN_VERSION_KEY =
        "use_native_main_activity_min_version"

    /**
     * Unlike group settings, these keys are stored bare, without a group prefix, and hold
     * comma-separated game codes.
     */
    private const val KEY_GAME_CODE_LIST = "cg_scan_code"
    private const val KEY_SCREEN_SHOT_GAME_CODE_LIST = "cg_screen_shot"
    /**
     * Equals the composed key for group icon_live_shaking and key setting, so getRawValue with
     * those two parts reads exactly what fetchLiveShakeSetting writes under this constant.
     */
    private const val KEY_ICON_LIVE_SHAKING_SETTING = "icon_live_shaking_setting"
    private const val KEY_ICON_LIVE_SHAKING_SET_NEED_PLAY_SHAKE =
        "icon_live_shaking_need_play_shake"
    const val GROUP_EXIT_GAME_RECOMMEND = "exitgame_room_recommend"

    // 子键, 主键是 本类的 KEY_ICON_LIVE_SHAKING_SETTING
    const val KEY_BEGIN_TIME = "begin_time"
    const val KEY_END_TIME = "end_time"

    /**
     * Cached override for getUseNativeMainActivity; while it is null, the answer is recomputed
     * from preferences on every call.
     */
    private var nativeMainActivityEnabled: Boolean? = null

    /**
     * In-memory copies of the comma lists; refreshAll fills them from preferences first and again
     * after each response.
     */
    private val scanCodeGameCodes: MutableList<String> = mutableListOf()
    private val screenShotGameCodes: MutableList<String> = mutableListOf()
    /**
     * Within this object it is filled only by fetchPreventTouchList; being public and mutable,
     * callers can also change it directly.
     */
    val preventTouchGameCodes: MutableList<String> = mutableListOf()

    // 截图上限
    private var hmLimit: Int = DEFAULT_HM_LIMIT

    /**
     * Looked up on every access rather than cached, so each read and write goes through
     * CustomizeSettingsStore.preferences().
     */
    private val prefs: SharedPreferences get() = CustomizeSettingsStore.preferences()

    /**
     * 获取boolean的设置项
     * @param group 配置组
     * @param key 配置项
     */
    fun getBooleanOrNull(group: String, key: String): Boolean? {
        // An absent or empty value gives null; otherwise Kotlin toBoolean is true only for "true"
        // in any case, so "1" or "yes" read as false, not null.
        val value = getRawValue(group, key)
        return if (value.isNullOrEmpty()) null else value.toBoolean()
    }


    fun getBoolean(
        group: String, key: String, default: Boolean,
    ): Boolean {
        // The default applies only when the value is absent or empty, not when the text is
        // something other than true.
        return getBooleanOrNull(group, key) ?: default
    }

    /**
     * 获取是否使用原生主页的开关
     */
    fun getUseNativeMainActivity(): Boolean {
        // A non-null cached flag wins over the stored settings.
        val enabled = nativeMainActivityEnabled
        if (enabled != null) {
            return enabled
        }

        // Both conditions must hold: the switch, which defaults to true when unset, and the
        // current version name comparing at least equal to the stored minimum version, read with
        // an empty default.
        return getBoolean(
            NATIVE_MAIN_ACTIVITY_SETTING_GROUP,
            NATIVE_MAIN_ACTIVITY_SETTING_KEY,
            true,
        ) && VersionUtils.compareVersion(
            VersionUtils.getVersionName(),
            getStringOrDefault(
                NATIVE_MAIN_ACTIVITY_SETTING_GROUP,
                NATIVE_MAIN_ACTIVITY_SETTING_MIN_VERSION_KEY,
                "",
            )
        ) >= 0
    }

    /**
     * 获取int的设置项
     * @param key
     */
    fun getIntOrNull(group: String, key: String): Int? {
        val value = getRawValue(group, key)
        // Absent, empty or unparsable text all yield null, so getInt falls back to its default;
        // e.g. "12" gives 12, while "12.5" and " 12" give null.
        return if (value.isNullOrEmpty()) null else try {
            value.toInt()
        } catch (e: NumberFormatException) {
            null
        }
    }

    fun getInt(group: String, key: String, default: Int): Int {
        return getIntOrNull(group, key) ?: default
    }

    /**
     * 获取float的设置项，仅相对准确
     */
    fun getFloatOrNull(group: String, key: String): Float? {
        val value = getRawValue(group, key)
        // Parses with String.toFloat, which accepts forms like "1.5" or "1e3"; float precision
        // limits exactness, and bad text gives null.
        return if (value.isNullOrEmpty()) null else try {
            value.toFloat()
        } catch (e: NumberFormatException) {
            null
        }
    }

    fun getFloat(group: String, key: String, default: Float): Float {
        return getFloatOrNull(group, key) ?: default
    }

    /**
     * 获取long的设置项
     */
    fun getLongOrNull(group: String, key: String): Long? {
        val value = getRawValue(group, key)
        // Same rule as getIntOrNull but over the long range; a value beyond it, such as
        // 9223372036854775808, gives null.
        return if (value.isNullOrEmpty()) null else try {
            value.toLong()
        } catch (e: NumberFormatException) {
            null
        }
    }

    fun getLong(group: String, key: String, default: Long): Long {
        return getLongOrNull(group, key) ?: default
    }

    /**
     * 根据 group 和 key 获取对应的值，如果不存在返回默认值
     * @param group 配置项组
     * @param key 配置key
     * @param default 默认值
     */
    fun getStringOrDefault(group: String, key: String, default: String): String {
        // The key is group and key joined by an underscore, e.g. group a and key b read preference
        // a_b; a stored empty string is returned as is, unlike getNonEmptyStringOrDefault.
        val value = prefs.getString("${group}_${key}", default)
        return value ?: default
    }

    /**
     * 根据 group 和 key 获取对应的值，如果不存在或为空字符串返回默认值
     * @param group 配置项组
     * @param key 配置key
     * @param default 默认值
     */
    fun getNonEmptyStringOrDefault(group: String, key: String, default: String): String {
        val value = prefs.getString("${group}_${key}", default)
        // Both a missing key and a stored empty string give the default.
        return if (value.isNullOrEmpty()) default else value
    }

    fun getRawValue(group: String, key: String): String? {
        // Shared lookup behind all typed readers; null means the key was never stored or has been
        // removed.
        return prefs.getString("${group}_${key}", null)
    }

    fun refreshAll() {
        // Cached lists are loaded into memory before any request is sent, so checks work with the
        // last saved codes even when the requests fail.
        val jsonStr = prefs.getString(KEY_GAME_CODE_LIST, null)
        val screenShotJsonStr = prefs.getString(KEY_SCREEN_SHOT_GAME_CODE_LIST, null)
        updateGameCodeList(jsonStr, scanCodeGameCodes)
        updateGameCodeList(screenShotJsonStr, screenShotGameCodes)

        // 配置更新
        GameCodeListRequest(ApiUrls.buildUrl("/api/v2/customize-settings/cloud_camera/gamecode"))
            .setStringCallback { responseString ->
                // 保存缓存到本地
                var responseValue: String? = null
                // The list comes from the val field; a missing or null val, or a body that is not
                // JSON, leaves responseValue null.
                try {
                    val jsonObject = JSONObject(responseString)
                    if (!jsonObject.isNull("val")) {
                        responseValue = jsonObject.optString("val")
                    }
                } catch (e: Exception) {
                    Logger.error(TAG, e)
                }
                // Writing null through putString removes the key, so a response without val erases
                // the cached list and then empties the in-memory copy.
                saveValue(KEY_GAME_CODE_LIST, responseValue)

                // 同步到内存
                updateGameCodeList(responseValue, scanCodeGameCodes)
            }
            .setErrorCallback { code, errMsg ->
                Logger.warn(TAG, "query fail,code $code, errMsg $errMsg")
            }
            .send()

        // Same flow as the scan-code request, but for the screenshot list and its own preference
        // key.
        GameCodeListRequest(ApiUrls.buildUrl("/api/v2/customize-settings/cloud_photo/gamecode"))
            .setStringCallback { responseString ->
                // 保存缓存到本地
                var responseValue: String? = null
                try {
                    val jsonObject = JSONObject(responseString)
                    if (!jsonObject.isNull("val")) {
                        responseValue = jsonObject.optString("val")
                    }
                } catch (e: Exception) {
                    Logger.error(TAG, e)
                }
                saveValue(KEY_SCREEN_SHOT_GAME_CODE_LIST, responseValue)

                // 同步到内存
                updateGameCodeList(responseValue, screenShotGameCodes)
            }
            .setErrorCallback { code, errMsg ->
                Logger.warn(TAG, "query fail,code $code, errMsg $errMsg")
            }
            .send()

        // The limit is kept only in memory and never written to preferences.
        HmLimitConfigRequest(ApiUrls.buildUrl("/api/v2/customize-settings/cloud_hm_screenshot/limit"))
            .setStringCallback { responseString ->
                var responseValue: String? = null
                try {
                    val jsonObject = JSONObject(responseString)
                    if (!jsonObject.isNull("val")) {
                        responseValue = jsonObject.optString("val")
                    }
                } catch (e: Exception) {
                    Logger.error(TAG, e)
                }
                Logger.debug(TAG, "syncHMLimitFromServer, $responseValue")
                if (responseValue != null) {
                    // A non-integer value such as "abc" keeps the current limit, while "20" sets
                    // it to 20; a missing val changes nothing.
                    hmLimit = responseValue.toIntOrNull() ?: hmLimit
                }
            }
            .setErrorCallback { code, errMsg ->
                Logger.warn(TAG, "query fail,code $code, errMsg $errMsg")
            }
            .send()

        // Also refreshes every group whose name CustomizeSettingsStore lists.
        fetchGroupSettings()
    }

    /**
     * 判断“是否在某列表内”
     * @param group 配置项组
     * @param key 配置key
     * @param strValue 判断的字串
     */
    fun isInCommaList(group: String, key: String, strValue: String?): Boolean {
        // With an empty default list, a key that is not stored never matches.
        return isInCommaListWithDefault(group, key, "", strValue)
    }

    /**
     * 判断“是否在某列表内”
     * @param group 配置项组
     * @param key 配置key
     * @param strValue 判断的字串
     * @param defaultList 获取不到配置时使用的默认配置
     */
    fun isInCommaListWithDefault(
        group: String,
        key: String,
        defaultList: String,
        strValue: String?,
    ): Boolean {
        // Null or empty input never matches, even when the list holds an empty entry, as "a,,b"
        // does.
        if (strValue.isNullOrEmpty())
            return false
        val list = getStringOrDefault(group, key, defaultList)
        // Entries split on both ASCII and full-width commas and compare exactly without trimming,
        // so with list "a, b" the value "b" does not match but " b" does.
        list.split(",", "，").forEach {
            if (it == strValue) {
                return true
            }
        }
        return false
    }

    /**
     * 判断“是否符合某个渠道下的版本”
     * @param group 配置组
     * @param key 配置项
     * @param default 默认值
     */
    fun isChannelVersionAllowed(group: String, key: String, default: String): Boolean {
        // Reads through CustomizeSettingsStore.getString rather than prefs; each entry has the
        // form versionCode##channel, e.g. "120##xyz" allows channel xyz from version code 120 up.
        for (value in CustomizeSettingsStore.getString(group, key, default)
            .split(',', '，')) {
            val kv = value.split("##")
            // Entries without exactly one ## separator, or for another channel, are skipped; only
            // the channel part is trimmed before comparing with ApkChannelUtil.getChannel().
            if (kv.size != 2 || ApkChannelUtil.getChannel() != kv[1].trim()) {
                continue
            }
            when {
                // A non-numeric version part continues to the next entry; a version code below the
                // entry's number matches no branch and the loop goes on, so any one matching entry
                // returns true.
                kv[0].trim().toIntOrNull()?.let { CGApp.appInfo.versionCode >= it }
                    ?: continue -> return true
            }
        }
        return false
    }

    @Suppress("unused") // 默认都返回true
    fun alwaysAllowed(@Suppress("UNUSED_PARAMETER") group: String, @Suppress("UNUSED_PARAMETER") key: String, @Suppress("UNUSED_PARAMETER") value: String?): Boolean {
      return true
    }

    /**
     * Checks the in-memory copy only, so it reflects whatever refreshAll or the latest response
     * last loaded.
     */
    fun isInScanCodeList(gameCode: String?): Boolean {
        if (gameCode.isNullOrEmpty()) {
            return false
        } else {
            return scanCodeGameCodes.contains(gameCode)
        }
    }

    fun isScreenShotEnabled(gameCode: String?): Boolean {
        // Logs the whole list on every call.
        Logger.debug(TAG, "isOpenScreenShot, gameCode : $gameCode , screenShotGameCodeList: $screenShotGameCodes")
        if (gameCode.isNullOrEmpty()) {
            return false
        }
        return screenShotGameCodes.contains(gameCode)
    }

    fun getHMLimit(): Int {
        return hmLimit
    }

    fun getExitGameRecommendTime(): Long {
        // Used when exitgame_room_recommend_time is absent, empty or not a long.
        val defaultValue = 300L

        return getLong(GROUP_EXIT_GAME_RECOMMEND, "time", defaultValue)
    }

    /**
     * The list is refilled through CGApp.runOnUiThreadRunnable rather than in place, so callbacks
     * on other threads do not change it themselves.
     */
    private fun updateGameCodeList(jsonStr: String?, codeList: MutableList<String>) {
        CGApp.runOnUiThreadRunnable { fillGameCodeList(codeList, jsonStr) }
    }

    private fun fillGameCodeList(codeList: MutableList<String>, jsonStr: String?) {
        // The list is cleared first, so null or empty text leaves it empty instead of keeping the
        // old codes.
        codeList.clear()
        if (jsonStr.isNullOrEmpty()) {
            return
        }

        // Entries are neither trimmed nor deduplicated; "g1，g2,g1" gives [g1, g2, g1].
        val list = jsonStr.split(",", "，")
        list.forEach {
            codeList.add(it)
        }
    }

    fun saveLiveShakeNeedPlay(needPlay: Boolean) {
        // Stored as the text "true" or "false" under a bare key, without a group prefix.
        prefs.edit().putString(KEY_ICON_LIVE_SHAKING_SET_NEED_PLAY_SHAKE, needPlay.toString())
            .apply()
    }

    fun fetchSingleConfig(
        group: String, key: String,
        responseCallback: SimpleHttp.ResponseCallback<String>? = null,
        errorCallback: SimpleHttp.ErrorCallback? = null,
    ) {
        // 从服务端同步
        val url = ApiUrls.buildUrl("/api/v1/customize-settings/%s/%s", group, key)
        // The success callback receives only the val field of the map, or an empty string when val
        // is missing.
        SingleConfigRequest(url)
            .setSuccessCallback { responseString ->
                responseCallback?.onSuccess(responseString["val"] ?: "")
            }
            .setErrorCallback { code, errMsg ->
                errorCallback?.onError(code, errMsg)
                // The caller's error callback runs before the failure is logged.
                Logger.warn(
                    TAG,
                    "query fail, group $group, key $key, code $code, errMsg $errMsg"
                )
            }.send()
    }

    /**
     * 获取同一个组的所有的配置项
     * 适配接口 /api/v1/group-customize-settings
     */
    fun fetchGroupSettings() {
        val url = ApiUrls.buildUrl("/api/v1/group-customize-settings")
        // Requests every group name that CustomizeSettingsStore lists and hands the raw body to
        // saveGroupSettings for storage.
        GroupSettingsRequest(url)
            .putParam("groups", CustomizeSettingsStore.groupNames())
            .setStringCallback { responseString ->
                // 保存数据到本地
                CustomizeSettingsStore.saveGroupSettings(responseString)
            }
            .setErrorCallback { code, msg ->
                Logger.warn(
                    TAG,
                    "syncGameGroups failure,code $code, msg $msg"
                )
            }
            .send()
    }

    /**
     * 从服务端同步某个组的所有配置项并存储到本地
     */
    fun fetchGroupKeys(groupKey: String) {
        val url = ApiUrls.buildUrl("/api/v1/group-customize-settings")
        GroupKeysRequest(url)
            .putParam("groups", listOf(groupKey))
            .setStringCallback { responseString ->
                try {
                    // Each field of the requested group is saved as groupKey_field, e.g. field
                    // time in group g becomes g_time; a group missing from the body makes keys()
                    // throw, which the catch logs.
                    val jsonObject = JSONObject(responseString.toString())
                    val group = jsonObject.optJSONObject(groupKey)
                    val itr = group.keys()
                    while (itr.hasNext()) {
                        val key = itr.next()
                        val spKey = groupKey + "_" + key
                        val spValue = group.optString(key)
                        Logger.info(TAG, "syncGroupKeys, spKey = $spKey, spValue = $spValue")
                        // One apply per key; each value is written as a string, whatever its JSON
                        // type.
                        prefs.edit().putString(spKey, spValue).apply()
                    }
                } catch (e: Exception) {
                    Logger.warn(TAG, "syncGroupKeys parse error, $e")
                }
            }
            .setErrorCallback { code, msg ->
                Logger.warn(
                    TAG,
                    "syncGroupKeys failure, code $code, msg $msg"
                )
            }
            .send()
    }

    /**
     * 获取并存储某个配置项
     * @param group
     * @param key
     * @param responseCallback 存储完之后的回调
     */
    fun fetchAndStore(
        group: String, key: String,
        responseCallback: SimpleHttp.ResponseCallback<String>? = null,
    ) {
        // 从服务端同步
        fetchSingleConfig(group, key, { responseString ->
            // 保存数据到本地
            saveValue("${group}_${key}", responseString)
            // The caller is told only after the value is saved under group_key; an empty string is
            // saved when val is missing, and failures are just logged, since no error callback is
            // passed.
            responseCallback?.onSuccess(responseString)
        })
    }

    /**
     * 从服务端同步多个组的所有配置项并存储到本地
     * 入参为多个key
     * fetchSingleConfig的对应接口是/api/v1/customize-settings/%s/%s, fetchGroupKeys是/api/v1/group-customize-settings
     */
    fun fetchMultiGroupKeys(vararg groupKeys: String) {
        val url = ApiUrls.buildUrl("/api/v1/group-customize-settings")
        MultiGroupKeysRequest(url)
            .putParam("groups", groupKeys)
            .setStringCallback { responseString ->
                try {
                    // Groups are handled in argument order; if one is missing from the body the
                    // loop throws there, so earlier groups stay written and later ones are not
                    // stored.
                    val jsonObject = JSONObject(responseString.toString())
                    for (groupKey in groupKeys) {
                        val group = jsonObject.optJSONObject(groupKey)
                        val itr = group.keys()
                        while (itr.hasNext()) {
                            val key = itr.next()
                            val spKey = groupKey + "_" + key
                            val spValue = group.optString(key)
                            Logger.info(TAG, "syncGroupKeys, spKey = $spKey, spValue = $spValue")
                            prefs.edit().putString(spKey, spValue).apply()
                        }
                    }
                } catch (e: Exception) {
                    Logger.warn(TAG, "syncGroupKeys parse error, $e")
                }
            }
            .setErrorCallback { code, msg ->
                Logger.warn(
                    TAG,
                    "syncGroupKeys failure, code $code, msg $msg"
                )
            }
            .send()
    }

    /**
     * 防误触游戏列表配置
     */
    fun fetchPreventTouchList(preventTouchListUrl: String) {
        // The URL is used as given, not built through ApiUrls.
        PreventTouchConfigRequest(preventTouchListUrl)
            .setStringCallback { response ->
                var strVal: String? = null
                try {
                    val jsonObject = JSONObject(response)
                    if (!jsonObject.isNull("val")) {
                        strVal = jsonObject.optString("val")
                    }
                } catch (e: Exception) {
                    Logger.error(TAG, e)
                }
                Logger.debug(TAG, "preventMistakenlyTouchGameCodeList, $strVal")
                // Unlike the game-code refresh, a missing val leaves the list unchanged, and
                // nothing is persisted.
                if (strVal != null) {
                    updateGameCodeList(strVal, preventTouchGameCodes)
                }
            }
            .setErrorCallback { code, errMsg ->
                Logger.warn(TAG, "query fail,code $code, errMsg $errMsg")
            }.send()
    }

    /**
     * 根据 group
     * 不论类型，以 string 存取
     */
    fun fetchGroupConfig(
        groups: Array<String>,
        responseCallback: SimpleHttp.ResponseCallback<Map<String, Map<String, String>>>?,
    ) {
        // 从服务端同步
        val url = ApiUrls.buildUrl("/api/v1/group-customize-settings")
        GroupConfigRequest(url)
            .putParam("groups", groups)
            .setStringCallback { responseString ->
                try {
                    // Every requested group gets an entry, but a group absent from the body throws
                    // at keys(), and then the callback is not called.
                    val result = HashMap<String, HashMap<String, String>>()
                    val jsonObject = JSONObject(responseString.toString())
                    for (groupKey in groups) {
                        result[groupKey] = HashMap()
                        val group = jsonObject.optJSONObject(groupKey)
                        val itr = group.keys()
                        while (itr.hasNext()) {
                            val key = itr.next()
                            result[groupKey]!![key] = group.optString(key)
                        }
                    }
                    if (responseCallback != null) {
                        // The callback is posted to CGApp.getHandler() rather than called on the
                        // response thread.
                        CGApp.getHandler().post {
                            responseCallback.onSuccess(result)
                        }
                    }
                } catch (e: Exception) {
                    Logger.warn(TAG, "fetchGroupConfig parse error, $e")
                }
            }
            .setErrorCallback { code, msg ->
                Logger.warn(
                    TAG, "fetchGroupConfig failure, code $code, msg $msg"
                )
            }
            .send()
    }

    /**
     * Compares the previously stored setting with the new one to decide whether the shake
     * animation should replay.
     */
    fun fetchLiveShakeSetting() {
        fetchSingleConfig("icon_live_shaking", "setting", { jsonString ->
            try {
                // Read before the write below, since both use the same preference key.
                val oldSetting = getRawValue("icon_live_shaking", "setting")
                prefs.edit().putString(KEY_ICON_LIVE_SHAKING_SETTING, jsonString).apply()
                Logger.info(TAG, "syncTabIconLiveShake, old $oldSetting, new $jsonString")

                var needPlayShake = false
                // A first fetch with no old value, or a changed begin_time or end_time, sets the
                // flag; e.g. an old end_time of 10 and a new one of 20 replays, identical times do
                // not.
                if (oldSetting.isNullOrEmpty()) {
                    // 走到这里，表明是第一次获取，可以加震动动画
                    needPlayShake = true
                } else {
                    val newInfo = JSONObject(jsonString)
                    val oldInfo = JSONObject(oldSetting)

                    // 版本更新，判断时间字段是否有更新，需要重新播放震动动画
                    if (oldInfo.optString(KEY_BEGIN_TIME) != newInfo.optString(KEY_BEGIN_TIME)
                        || oldInfo.optString(KEY_END_TIME) != newInfo.optString(KEY_END_TIME)
                    ) {
                        needPlayShake = true
                    }
                }
                // This method only ever sets the flag to true; clearing it is left to callers of
                // saveLiveShakeNeedPlay.
                if (needPlayShake) {
                    saveLiveShakeNeedPlay(true)
                }
            } catch (e: Exception) {
                // A parse failure after the write above still leaves the new setting stored.
                Logger.error(TAG, e)
            }
        })
    }

    /** Drops the stored value of one setting, so reads fall back to their defaults until it is fetched again. */
    fun clearValue(group: String, key: String) {
        prefs.edit().remove("${group}_${key}").apply()
    }

    private fun saveValue(prefKey: String, serverVal: String?) {
        // A null value removes the key, as SharedPreferences treats putString with null.
        prefs.edit().putString(prefKey, serverVal).apply()
    }

    fun getCommonActivityIconUrl(): String {
        var url = ""
        // The setting holds fields separated by semicolons and the second one is returned; "p;q"
        // gives q, and a value without a semicolon gives an empty string.
        val common_activity_icon =
            getStringOrDefault("common_activity_run", "url&icon", "")
        if (common_activity_icon.isNotEmpty()) {
            val commonActsSplit = common_activity_icon.split(";").toTypedArray()
            url = commonActsSplit.getOrElse(1) { "" }
        }
        return url
    }

    /**
     * Single-value and list requests use GetRequest with a string map result; group requests use
     * the base Request type with a string result.
     */
    private class SingleConfigRequest(url: String) :
        SimpleHttp.GetRequest<Map<String, String>>(url)

    private class GameCodeListRequest(url: String) :
        SimpleHttp.GetRequest<Map<String, String>>(url)

    private class GroupSettingsRequest(url: String) : SimpleHttp.Request<String>(url)

    private class GroupKeysRequest(url: String) : SimpleHttp.Request<String>(url)

    private class MultiGroupKeysRequest(url: String) : SimpleHttp.Request<String>(url)

    private class GroupConfigRequest(url: String) : SimpleHttp.Request<String>(url)

    private class HmLimitConfigRequest(url: String) : SimpleHttp.GetRequest<Map<String, String>>(url)

    private class PreventTouchConfigRequest(url: String) : SimpleHttp.GetRequest<Map<String, String>>(url)
}

/*
 * Fetches activity and SecKillInfo data for a game code and decides whether an activity should be
 * reported to the caller. It remembers reported activities in the "cg_independent_config"
 * preferences file. Each fetch sends a GET request. The success handler checks isEnabled or
 * isAvailable and, for activities, consults a stored comma-separated queue through
 * checkAndQueueActivity. Every path ends in the caller's callback, with false or null when the
 * request fails. Queue entries have the form "activityId#gameCode#date", so success true means the
 * activity was not yet recorded for that game.
 */
package app.device

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.DakaActivityInfo
import com.netease.android.cloudgame.plugin.export.data.SecKillInfo
import com.netease.android.cloudgame.plugin.export.data.StepActivityInfo
import com.netease.android.cloudgame.utils.ContentInterceptor
import com.netease.android.cloudgame.utils.TimeUtils
import logging.Logger

object IndependentConfig {

    interface ActivityStatusCallback {
        fun onResult(success: Boolean, info: DakaActivityInfo?)
    }

    /**
     * Success requires the activity to be enabled and not already queued. The default checkOnly is
     * true, so the entry is also inserted, and a second call for the same daily activity on the
     * same day yields false. The info is passed even when the activity is disabled.
     */
    private fun onActivityStatusLoaded(
        gameCode: String,
        callback: ActivityStatusCallback,
        response: DakaActivityInfo
    ) {
        if (response.isEnabled()) {
            val id = response.getActivityId()
            val success =
                !checkAndQueueActivity(gameCode, id ?: "", response.getPeriodType())
            callback.onResult(success, response)
        } else {
            callback.onResult(false, response)
        }
    }

    private fun onActivityStatusFailure(callback: ActivityStatusCallback, code: Int, errMsg: String?) {
        Logger.warn("IndependentConfig", "syncActivityStatusWithGameCode fail")
        callback.onResult(false, null)
    }

    interface SecKillCallback {
        fun onResult(response: SecKillInfo?)
    }

    /**
     * An unavailable SecKillInfo and a failed request both yield null, so the caller cannot tell
     * them apart.
     */
    private fun onSecKillLoaded(callback: SecKillCallback, response: SecKillInfo) {
        if (response.isAvailable()) {
            callback.onResult(response)
        } else {
            callback.onResult(null)
        }
    }

    private fun onSecKillFailure(callback: SecKillCallback, code: Int, errMsg: String?) {
        Logger.warn("IndependentConfig", "syncSecKillAcWithGameCode fail, $code, $errMsg")
        callback.onResult(null)
    }

    interface StepActivityCallback {
        fun onResult(success: Boolean, info: StepActivityInfo?)
    }

    /**
     * The type selects a separate queue key, and checkOnly is forwarded as isInsert: true records
     * the entry, while false only checks for it. A disabled activity yields null info, unlike
     * onActivityStatusLoaded.
     */
    private fun onStepActivityLoaded(
        gameCode: String,
        type: String,
        checkOnly: Boolean,
        callback: StepActivityCallback,
        response: StepActivityInfo
    ) {
        if (response.isEnabled()) {
            val id = response.getActivityId()
            val success =
                !checkAndQueueActivity(gameCode, id ?: "", response.getPeriodType(), type, checkOnly)
            callback.onResult(success, response)
        } else {
            callback.onResult(false, null)
        }
    }

    private fun onStepActivityFailure(
        callback: StepActivityCallback,
        code: Int,
        errMsg: String?
    ) {
        Logger.warn("IndependentConfig", "syncStepActivityInfoWithGameCode fail")
        callback.onResult(false, null)
    }

    class SecKillRequest(url: String) : SimpleHttp.GetRequest<SecKillInfo>(url)
    class ActivityStatusRequest(url: String) : SimpleHttp.GetRequest<DakaActivityInfo>(url)
    class StepActivityRequest(url: String) : SimpleHttp.GetRequest<StepActivityInfo>(url)

    /**
     * Shared by all entries of this object; queues and plain values live in the same file.
     */
    private fun getPrefs(): SharedPreferences =
        CGApp.getApplication().getSharedPreferences("cg_independent_config", Context.MODE_PRIVATE)

    fun getString(key: String): String? =
        getPrefs().getString(key, null)

    fun getBooleanOrNull(key: String): Boolean? =
        getString(key).let { string ->
            if (TextUtils.isEmpty(string)) null
            else java.lang.Boolean.parseBoolean(string)
        }

    fun getBooleanOrDefault(key: String, default: Boolean) =
        getBooleanOrNull(key) ?: default

    fun getStringOrDefault(key: String, default: String) =
        getPrefs().getString(key, default) ?: default

    fun putString(key: String, value: String) {
        getPrefs().edit().putString(key, value).apply()
    }

    // Keeps a comma separated, newest-first queue of at most maxSize entries under the given key.
    private fun isExistInQueueOrInsert(
        data: String,
        key: String,
        maxSize: Int = 20,
        interceptor: ContentInterceptor<Boolean, MutableList<String>>? = null,
        isInsert: Boolean = true
    ): Boolean {
        // A missing key reads as "", so the first insert simply stores data.
        val arrayString = getStringOrDefault(key, "")
        Logger.info(
            "IndependentConfig",
            "isExistInQueueOrInsert, data = $data, arrayString = $arrayString, needInsert = $isInsert"
        )
        // With an empty queue, the interceptor is never consulted and the result is always false.
        if (TextUtils.isEmpty(arrayString)) {
            if (isInsert) {
                putString(key, data)
            }
        } else {
            val list = arrayString.split(",").toMutableList()
            // The interceptor, when given, replaces the plain contains test on the split list.
            val exist = interceptor?.call(list) ?: list.contains(data)
            if (exist) {
                return true
            } else {
                if (isInsert) {
                    // For maxSize 20 and a full list, the oldest entry at the end is dropped
                    // before the new one goes to index 0, so the size stays 20.
                    if (list.size >= maxSize) {
                        list.removeAt(list.size - 1)
                    }
                    list.add(0, data)
                    putString(key, TextUtils.join(",", list))
                }
            }
        }
        return false
    }

    fun checkAndQueueActivity(
        gameCode: String,
        activityId: String,
        periodType: String,
        type: String? = null,
        checkOnly: Boolean = true
    ): Boolean {
        // For activity "a1" and game "g1", code is "a1#g1" and data is "a1#g1#" followed by
        // today's formatted date.
        val code = activityId + "#" + gameCode
        val data = "$code#${TimeUtils.formatDate(System.currentTimeMillis())}"
        // An empty or null type uses the base key, and a type "x" uses
        // "menu_ball_activity_array_x", which keeps separate histories.
        return isExistInQueueOrInsert(
            data,
            "menu_ball_activity_array${type?.takeIf { it.isNotEmpty() }?.let { "_$it" } ?: ""}",
            interceptor = ContentInterceptor<Boolean, MutableList<String>> { list ->
                // Daily activities match on the dated entry, others on any entry of the activity.
                if (periodType == "daily") {
                    list.contains(data)
                } else {
                    list.any { it.startsWith("$code#") }
                }
            },
            isInsert = checkOnly
        )
    }

    /**
     * Ends in exactly one onResult call, through either the success handler or the failure
     * handler.
     */
    fun fetchActivityStatus(gameCode: String, callback: ActivityStatusCallback) {
        ActivityStatusRequest(ApiUrls.buildUrl("/api/v2/daka-activities/%s", gameCode))
            .setSuccessCallback { info: DakaActivityInfo ->
                onActivityStatusLoaded(gameCode, callback, info)
            }
            .setErrorCallback { c, e ->
                onActivityStatusFailure(
                    callback,
                    c,
                    e
                )
            }
            .send()
    }

    /**
     * The game code goes in the query string, not the path.
     */
    fun fetchSecKillEntry(gameCode: String, callback: SecKillCallback) {
        SecKillRequest(
            ApiUrls.buildUrl(
                "/api/v2/sec_kill_activity/run_page_entry?game_code=%s",
                gameCode
            )
        )
            .setSuccessCallback { info: SecKillInfo -> onSecKillLoaded(callback, info) }
            .setErrorCallback { c, e ->
                onSecKillFailure(
                    callback,
                    c,
                    e
                )
            }
            .send()
    }

    /**
     * The same check string is sent as "step_activity_type" and also selects the queue key in
     * checkAndQueueActivity.
     */
    fun fetchStepActivity(
        gameCode: String,
        check: String,
        checkOnly: Boolean,
        callback: StepActivityCallback
    ) {
        val request = StepActivityRequest(ApiUrls.buildUrl("/api/v2/step-activities/%s", gameCode))
            .putParam("step_activity_type", check)
            .setSuccessCallback { info: StepActivityInfo ->
                onStepActivityLoaded(
                    gameCode,
                    check,
                    checkOnly,
                    callback,
                    info
                )
            }
            .setErrorCallback { c, e -> onStepActivityFailure(callback, c, e) }
        request.send()
    }
}

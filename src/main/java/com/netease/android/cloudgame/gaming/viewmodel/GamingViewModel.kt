package com.netease.android.cloudgame.gaming.viewmodel

import android.content.Context
import app.activityresult.ApplicationHolder
import app.login.LoginStore
import com.netease.android.cloudgame.gaming.data.CloudPcInfo
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.JsonUtil
import logging.Logger
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The signed-in user's cloud PCs, one per cloud PC game code ("cloud_pc", "cloud_pc_high", ...), as
 * the server gives them at GET "<api prefix>cloud_pcs": {"<game code>": {cloud PC info, "bound":
 * bool, "fast_mode": bool, "in_transfer": bool}}. Read by the start and quit flows, the settings and the VIP page.
 */
class GamingViewModel {
    private val tag = "GamingViewModel"
    private val infos = ConcurrentHashMap<String, CloudPcInfo>()
    private val bound = ConcurrentHashMap.newKeySet<String>()
    private val fastMode = ConcurrentHashMap.newKeySet<String>()
    private val inTransfer = ConcurrentHashMap.newKeySet<String>()

    /** Reloads the cloud PCs; a failure keeps what was known. */
    fun refresh() {
        if (!LoginStore.getInstance().isLoggedIn()) return
        object : SimpleHttp.GetRequest<SimpleHttp.Response>(ApiUrls.buildUrl(LoginStore.getApiPrefix() + "cloud_pcs")) {
            init {
                stringCallback = SimpleHttp.StringCallback { body -> load(body) }
            }
        }.setErrorCallback { code, msg -> Logger.w(tag, "cloud pcs: $code $msg") }
            .send()
    }

    private fun load(body: String) {
        val json = try {
            JSONObject(body)
        } catch (e: Exception) {
            Logger.w(tag, e)
            return
        }
        reset()
        for (code in json.keys()) {
            val item = json.optJSONObject(code) ?: continue
            infos[code] = JsonUtil.fromJson(item.toString(), CloudPcInfo::class.java)
            if (item.optBoolean("bound")) bound.add(code)
            if (item.optBoolean("fast_mode")) fastMode.add(code)
            if (item.optBoolean("in_transfer")) inTransfer.add(code)
        }
    }

    /** After the cloud PC page was used: its state may have changed. */
    fun refreshCloudPc() = refresh()

    /** Leaving the cloud PC page. */
    fun quit() = refresh()

    fun reset() {
        infos.clear()
        bound.clear()
        fastMode.clear()
        inTransfer.clear()
    }

    /** Signed out: nothing of the user's cloud PCs stays. */
    fun release() = reset()

    fun getCloudPcInfo(gameCode: String?): CloudPcInfo? = gameCode?.let { infos[it] }

    /** The cloud PC of a kind (the info's "type"). */
    fun getCloudPcInfo(type: Int): CloudPcInfo? = infos.values.firstOrNull { it.type == type }

    fun findCloudPcInfo(gameCode: String?): CloudPcInfo? = getCloudPcInfo(gameCode)

    fun isCloudPcBound(gameCode: String?): Boolean = gameCode != null && bound.contains(gameCode)

    fun isFastMode(gameCode: String?): Boolean = gameCode != null && fastMode.contains(gameCode)

    /** The cloud PC is being moved; it can't be started meanwhile. */
    fun isInTransfer(gameCode: String?): Boolean = gameCode != null && inTransfer.contains(gameCode)

    /** The start flow's fast mode dialog turned fast mode on or off. */
    fun setFastMode(gameCode: String?, on: Boolean) {
        if (gameCode == null) return
        if (on) fastMode.add(gameCode) else fastMode.remove(gameCode)
    }

    /** The fast mode tip was shown for this cloud PC; it is not offered again. */
    fun markFastModeTip(gameCode: String?) {
        if (gameCode == null) return
        tipPrefs().edit().putStringSet(KEY_TIPS_SHOWN, shownTips() + gameCode).apply()
    }

    fun hasShownReminder(gameCode: String?): Boolean = gameCode != null && shownTips().contains(gameCode)

    /** Fast mode is on already: nothing to offer. */
    fun isReminderIgnored(gameCode: String?): Boolean = isFastMode(gameCode)

    /** The cloud PC model page was opened from the fast start card: its state may change there. */
    fun onCloudPcModelOpened() = refreshCloudPc()

    private fun tipPrefs() = ApplicationHolder.getContext().getSharedPreferences("cloud_pc_fast_mode", Context.MODE_PRIVATE)

    private fun shownTips(): Set<String> = tipPrefs().getStringSet(KEY_TIPS_SHOWN, null) ?: emptySet()

    private companion object {
        const val KEY_TIPS_SHOWN = "tips_shown"
    }
}

package com.netease.android.cloudgame.plugin.livegame

import android.content.Context
import app.device.CustomizeSettingsConfig
import app.res2.PluginBase
import com.netease.android.cloudgame.application.CGApp

/**
 * The live room's local switches: whether the vote button's red dot and the chat switch's tip were
 * seen (kept on this device) and whether the chat feature is turned off by the server's "liveroom" settings.
 */
class LiveGameConfigService : PluginBase.BaseApi {

    private val prefs
        get() = CGApp.getApplication().getSharedPreferences("livegame_config", Context.MODE_PRIVATE)

    fun isVoteRead(): Boolean = prefs.getBoolean("vote_read", false)

    fun markVoteRead(read: Boolean) {
        prefs.edit().putBoolean("vote_read", read).apply()
    }

    fun isSwitchTipShown(): Boolean = prefs.getBoolean("switch_tip_shown", false)

    fun setSwitchTipShown(shown: Boolean) {
        prefs.edit().putBoolean("switch_tip_shown", shown).apply()
    }

    fun isLiveChatDisabled(): Boolean =
        CustomizeSettingsConfig.getBoolean("liveroom", "live_chat_disabled", false)
}

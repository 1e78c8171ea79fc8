package com.netease.android.cloudgame.api.minigame

import com.tencent.mmkv.MMKV

/** The QQ mini game account the user signed in with, kept in its own MMKV file. */
object QQMiniGameAccountMMKV {
    enum class Key {
        uid,
        token,
        nickname,
        avatar,
        loginType,
    }

    @JvmStatic
    fun getMmkv(): MMKV = MMKV.mmkvWithID("qq_mini_game_account")
}

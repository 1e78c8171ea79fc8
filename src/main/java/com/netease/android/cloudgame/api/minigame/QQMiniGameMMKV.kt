package com.netease.android.cloudgame.api.minigame

import com.tencent.mmkv.MMKV

/** Settings the QQ mini game side reads, such as the app server address, kept in their own MMKV file. */
object QQMiniGameMMKV {
    enum class Key {
        server,
    }

    @JvmStatic
    fun getMmkv(): MMKV = MMKV.mmkvWithID("qq_mini_game")
}

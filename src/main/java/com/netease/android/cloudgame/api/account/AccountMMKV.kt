package com.netease.android.cloudgame.api.account

import com.tencent.mmkv.MMKV

/** The device's account-wide key-value store (kept across sign-ins), keys by [Key] name. */
class AccountMMKV private constructor() {
    enum class Key {
        FIRST_LOGIN,
    }

    fun get(): MMKV = MMKV.mmkvWithID("account")

    companion object {
        val instance = AccountMMKV()
    }
}

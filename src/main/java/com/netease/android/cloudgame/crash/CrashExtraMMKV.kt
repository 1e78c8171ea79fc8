package com.netease.android.cloudgame.crash

import com.tencent.mmkv.MMKV

/** What a crash leaves for the next start: the crashed process and when it was launched. */
object CrashExtraMMKV {
    enum class Key { PROCESS_NAME, LAUNCH_TIME }

    fun getMmkv(): MMKV = MMKV.mmkvWithID("crash_extra")
}

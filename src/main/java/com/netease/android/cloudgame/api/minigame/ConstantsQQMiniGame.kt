package com.netease.android.cloudgame.api.minigame

object ConstantsQQMiniGame {
    /** How the user signs in to QQ mini games; stored by its ordinal. */
    enum class LoginType {
        ANONYMOUS,
        QQ,
        WECHAT,
    }
}

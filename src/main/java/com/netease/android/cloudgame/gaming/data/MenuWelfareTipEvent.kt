package com.netease.android.cloudgame.gaming.data

/**
 * A tip for the floating ball from an in-game welfare panel: gift packs to take, unread activities
 * or a gift pack about to expire. An empty tip means there is nothing to tell.
 */
class MenuWelfareTipEvent @JvmOverloads constructor(
    val type: Type,
    showContent: String,
    val payload: Any? = null
) {
    val tip: String = showContent

    enum class Type { acquireGiftPack, joinActivity, expireGiftPack }
}

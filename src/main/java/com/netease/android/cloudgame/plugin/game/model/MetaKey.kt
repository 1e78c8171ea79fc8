package com.netease.android.cloudgame.plugin.game.model

/** Keys of a downloaded game's meta record (their names are the JSON keys). */
enum class MetaKey {
    gameCode,
    packageName,
    startTime,
    url,
    fileLenth
}

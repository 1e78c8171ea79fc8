package com.netease.android.cloudgame.plugin.game.model

/** GameDetailMediaItem.type values; they match the ordinals of GameDetailMediaAdapter.ViewType. */
enum class GameDetailMediaType(val type: Int) {
    ROOM(1),
    VIDEO(2),
    IMAGE(3),
}

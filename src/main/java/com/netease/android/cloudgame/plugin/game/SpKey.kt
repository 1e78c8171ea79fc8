package com.netease.android.cloudgame.plugin.game

/** Keys of the game plugin's own settings (their names are the preference keys). */
enum class SpKey {
    GAME_DETAIL_VIDEO_MUTE_SWITCH,
    GAME_DETAIL_GANG_TAB_TIP_SHOWN,
    GAME_DETAIL_MATCH_TAB_TIP_SHOWN
}

package com.netease.android.cloudgame.plugin.game.model

/** The detail page's tab types, as the server names them in GameDetailTab.tabType. */
enum class GameDetailTabType {
    detail_info,
    community,
    event,
    gang,
    live_room,
    cloud_game_group,
    sharepc_history,
}

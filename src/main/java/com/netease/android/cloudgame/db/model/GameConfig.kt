package com.netease.android.cloudgame.db.model

/** A row of table_game_config: game_code and its confirm_detail value. */
class GameConfig(val gameCode: String, val value: String?)

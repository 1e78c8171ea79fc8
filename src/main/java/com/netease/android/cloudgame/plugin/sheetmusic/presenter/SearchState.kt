package com.netease.android.cloudgame.plugin.sheetmusic.presenter

/** State of the sheet music square search box. */
enum class SearchState {
    INIT, PREPARE, SEARCHING
}

package com.netease.android.cloudgame.api.sheetmusic.model

/** Colour style of a beat key: green, blue, or none (no highlight). */
enum class BeatStyle {
    GREEN, BLUE, NONE
}

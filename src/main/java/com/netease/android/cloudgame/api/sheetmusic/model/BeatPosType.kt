package com.netease.android.cloudgame.api.sheetmusic.model

/** Position of a beat within a held note: its start, middle or end. */
enum class BeatPosType {
    START, MIDDLE, END
}

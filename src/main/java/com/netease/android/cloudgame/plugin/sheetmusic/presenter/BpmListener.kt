package com.netease.android.cloudgame.plugin.sheetmusic.presenter

/** Hears tempo changes of a bpm control; each caller overrides only the events it needs. */
interface BpmListener {
    fun onBpmChanged(bpm: Int) {}

    /** The tempo picker opened. */
    fun onAdjustStart() {}

    /** The tempo picker closed. */
    fun onAdjustEnd() {}
}

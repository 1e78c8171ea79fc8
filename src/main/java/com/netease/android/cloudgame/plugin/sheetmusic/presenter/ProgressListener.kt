package com.netease.android.cloudgame.plugin.sheetmusic.presenter

/** Follows the user scrubbing a performance's progress list: start, each beat passed, stop. */
interface ProgressListener {
    fun onProgressChanged(index: Int)

    fun onProgressStart(index: Int)

    fun onProgressStop(index: Int)
}

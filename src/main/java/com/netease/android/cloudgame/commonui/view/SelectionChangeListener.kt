package com.netease.android.cloudgame.commonui.view

/** Told when the cursor or selection of an [EventEditText] moves. */
interface SelectionChangeListener {
    fun onSelectionChanged(selStart: Int, selEnd: Int)
}

package com.netease.android.cloudgame.activity

import com.netease.android.cloudgame.HomeDataManager
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment.FragmentId

/**
 * The main screen's visible tabs, in order, and the one selected. The cloud tab shows only while
 * the server's cloud device setting allows it.
 */
object FragmentTabs {
    @JvmField
    val instance: FragmentTabs = this

    var fragmentIds: Array<FragmentId> = FragmentId.values()
        private set

    var currentFragmentId: FragmentId = FragmentId.GAME

    fun indexOf(id: FragmentId): Int = fragmentIds.indexOf(id)

    fun refreshFragmentIds() {
        fragmentIds = FragmentId.values()
            .filter { it != FragmentId.CLOUD || HomeDataManager.isToShowCloudDevice() }
            .toTypedArray()
    }
}

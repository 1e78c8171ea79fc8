/*
 * Tracks shown FloatWindows by non-empty group so a whole group can be dismissed at once; windows
 * with an empty group are never tracked.
 */
package com.netease.android.cloudgame.floatwindow

/**
 * group 影响 dismiss 的范围
 *
 */
object FloatWindowManager {
    private val groups = HashMap<String, HashSet<FloatWindow>>()

    fun getWindows(group: String, action: (FloatWindow) -> Unit) {
        // Iterates over a copy, because dismiss removes each window from this same set during the
        // loop.
        groups[group]?.takeIf { it.isNotEmpty() }?.toList()?.forEach(action)
    }

    fun remove(window: FloatWindow) {
        if (window.group.isEmpty()) return
        groups[window.group]?.remove(window)
    }

    fun add(window: FloatWindow) {
        if (window.group.isEmpty()) return
        groups.getOrPut(window.group) { HashSet() }.add(window)
    }

    fun dismissGroup(group: String) {
        if (group.isEmpty()) return
        getWindows(group) { it.dismiss() }
    }
}

/*
 * Finds the Overlay stored as the tag of a top-level child of an activity's decor view, and can
 * build a new one through LiveEntranceImpl when none is found.
 */
package com.netease.android.cloudgame.plugin.livegame.widget

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import app.contract.Overlay

class LiveEntranceUtils {

    companion object EntranceFinder {

        val TAG = "LiveEntrance"

        /**
         * Returns null when the context is not a live Activity, the decor is not a ViewGroup, or
         * no tagged child exists and create is false.
         */
        fun findEntrance(context: Context, create: Boolean): Overlay? {
            var entry: Overlay? = null

            if (context is Activity && !context.isFinishing && !context.isDestroyed) {
                val activityDecor = context.window?.decorView

                if (activityDecor != null && activityDecor is ViewGroup) {
                    // Scanning from the last child means the most recently added tagged child
                    // wins.
                    for (i in activityDecor.childCount - 1 downTo 0) {
                        val view = activityDecor.getChildAt(i)
                        if (view != null
                                && view.tag != null
                                && view.tag is Overlay) {
                            return view.tag as Overlay
                        }
                    }
                    if (create) {
                        entry = LiveEntranceImpl(activityDecor, context).getHandler()
                    }
                }
            }

            return entry
        }
    }
}

/*
 * Keeps one LiveVideoView that is moved between view groups instead of being recreated, plus a set
 * of registered activities that decides whether onDetached drops it. While any activity added with
 * addActivity is still registered, the instance survives a detach. Once every activity is removed,
 * the next onDetached clears it, so the next attach builds a new view.
 */
package com.netease.android.cloudgame.plugin.livegame.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import com.netease.android.cloudgame.utils.setViewContext
import logging.Logger
import java.util.HashSet

object LiveVideoManager {

    private val TAG = "LiveVideoViewInstance"

    @SuppressLint("StaticFieldLeak")
    private var videoView: LiveVideoView? = null

    private val activities: MutableSet<Activity> = HashSet()

    /**
     * A null group attaches nothing and returns the current instance, which may be null; index -1
     * appends at the end.
     */
    fun attachToGroup(
            group: ViewGroup?,
            i: Int = -1,
            params: ViewGroup.LayoutParams? = null
    ): LiveVideoView? {
        group?.let { viewGroup ->
            if (videoView == null) {
                videoView = LiveVideoView(viewGroup.context)
            }
            // Detaching from the previous parent first is required, since addView throws if the
            // child already has a parent.
            val videoViewParent = videoView!!.parent
            if (videoViewParent is ViewGroup) {
                videoViewParent.removeView(videoView!!)
            }
            if (params != null) {
                viewGroup.addView(videoView!!, i, params)
            } else {
                viewGroup.addView(videoView!!, i)
            }
            videoView!!.setViewContext(viewGroup.context)
        }
        return videoView
    }

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun onAttached(view: LiveVideoView) {
        Logger.info(TAG, "attach ${view.hashCode()}")
    }

    fun onDetached(view: LiveVideoView) {
        Logger.info(TAG, "detach ${view.hashCode()}, observer:$activities")
        if (activities.isEmpty()) {
            videoView = null
        }
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }
}

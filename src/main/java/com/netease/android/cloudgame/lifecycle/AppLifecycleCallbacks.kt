/*
 * Logs by simple class name when each activity is created and when it is destroyed, all under one
 * tag. The start, resume, pause, stop and state-saving callbacks do nothing.
 */
package com.netease.android.cloudgame.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import logging.Logger

/** The main process's activity log: each screen's creation and end. */
object AppLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    private const val TAG = "AppLifecycle"

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logger.info(TAG, "created " + activity.javaClass.simpleName)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /**
     * Read with the created line, a created entry with no destroyed entry marks a screen still
     * alive.
     */
    override fun onActivityDestroyed(activity: Activity) {
        Logger.info(TAG, "destroyed " + activity.javaClass.simpleName)
    }
}

/*
 * Turns Android's integer orientation constants into short names for log lines. format handles a
 * Configuration's current orientation, and formatRequested handles the orientation an activity
 * asked for. Values that are not listed fall back to "undefined" or to the plain number.
 */
package com.netease.android.cloudgame.utils

import android.content.pm.ActivityInfo
import android.content.res.Configuration

/** Names of orientation values, for logs. */
object OrientationFormatter {
    /** A Configuration.orientation value. */
    fun format(orientation: Int): String = when (orientation) {
        Configuration.ORIENTATION_PORTRAIT -> "portrait"
        Configuration.ORIENTATION_LANDSCAPE -> "landscape"
        else -> "undefined"
    }

    /** An Activity.getRequestedOrientation value. */
    fun formatRequested(requested: Int): String = when (requested) {
        // A constant not listed here, such as SCREEN_ORIENTATION_USER, falls through to else and
        // is logged as its raw number.
        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED -> "unspecified"
        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> "landscape"
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> "portrait"
        ActivityInfo.SCREEN_ORIENTATION_SENSOR -> "sensor"
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE -> "sensorLandscape"
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT -> "sensorPortrait"
        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> "reverseLandscape"
        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> "reversePortrait"
        ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR -> "fullSensor"
        ActivityInfo.SCREEN_ORIENTATION_LOCKED -> "locked"
        else -> requested.toString()
    }
}

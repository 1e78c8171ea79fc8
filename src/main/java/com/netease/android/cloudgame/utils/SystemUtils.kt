package com.netease.android.cloudgame.utils

import android.content.Context
import android.location.LocationManager
import android.os.Build
import androidx.core.location.LocationManagerCompat

object SystemUtils {
    /** App ops tell whether a permission is in use from Android 6 on. */
    @JvmStatic
    fun shouldCheckAppOps(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /** The system reports whether location is switched on from Android 9 on. */
    @JvmStatic
    fun isSupportedVersion(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return LocationManagerCompat.isLocationEnabled(lm)
    }
}

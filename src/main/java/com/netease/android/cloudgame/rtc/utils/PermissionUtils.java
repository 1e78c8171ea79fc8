/*
 * Wraps ContextCompat.checkSelfPermission for an Activity and returns true only on
 * PERMISSION_GRANTED; it requests nothing and keeps no state.
 */
package com.netease.android.cloudgame.rtc.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Whether the app already holds a runtime permission. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

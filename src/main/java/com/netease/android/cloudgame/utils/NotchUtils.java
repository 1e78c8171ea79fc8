package com.netease.android.cloudgame.utils;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/** Room a landscape screen's notch takes at the start (left) edge, so menus can move clear of it. */
public final class NotchUtils {
    private NotchUtils() {
    }

    /** The safe inset at the left of [view]'s window, 0 without a notch there (or before Android 9). */
    public static int getNotchInset(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        WindowInsets insets = view.getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetLeft();
    }
}

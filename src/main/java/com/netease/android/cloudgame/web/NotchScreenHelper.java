/*
 * Pads an Activity's content view away from a display notch, for one device brand on Android 8.0
 * or 8.1, using the system's config_screen_has_notch and notch_h resources. createForNotch returns
 * a helper only when both resources exist and report a notch of positive height; otherwise it
 * returns null. The helper then re-applies the padding on each orientation change until release is
 * called or the Activity finishes.
 */
package com.netease.android.cloudgame.web;

import android.app.Activity;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;

import app.resources.ViewIds;

public class NotchScreenHelper {

    private Activity activity;
    private int notchHeight;
    private OrientationEventListener orientationListener;
    private View contentView;

    public static NotchScreenHelper createForNotch(Activity activity) {
        if (activity.isFinishing()) {
            return null;
        }
        // The brand is compared case-insensitively, and only API levels O and O_MR1 qualify.
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)
                && "lenovo".equalsIgnoreCase(Build.BRAND)) {
            Resources resources = activity.getResources();
            int resId = resources.getIdentifier("config_screen_has_notch", "bool", "android");
            int notchH = resources.getIdentifier("notch_h", "integer", "android");
            // getIdentifier returns 0 for a missing resource, so both ids are checked before they
            // are read.
            if (resId != 0 && notchH != 0 && resources.getBoolean(resId) && resources.getInteger(notchH) > 0) {
                return new NotchScreenHelper().attach(activity, resources.getInteger(notchH));
            }
        }
        return null;
    }

    private NotchScreenHelper attach(Activity activity, int h) {
        this.notchHeight = h;
        this.activity = activity;
        contentView = activity.findViewById(ViewIds.contentView);
        orientationListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                applyPadding();

            }
        };
        // Without an orientation sensor the listener stays disabled and padding is applied only
        // once, below.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        applyPadding();
        return this;
    }

    private void applyPadding() {
        if (activity == null) {
            return;
        }
        if (contentView == null) {
            return;
        }
        // A finishing Activity triggers release, so the listener stops and the references are
        // dropped.
        if (activity.isFinishing()) {
            release();
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Rotation 90 puts the notch height on the left; every other rotation puts it on the
        // right. With notchHeight 80, ROTATION_90 gives padding (80, 0, 0, 0), and ROTATION_0 or
        // ROTATION_270 give (0, 0, 80, 0).
        contentView.setPadding(rotation == Surface.ROTATION_90 ? notchHeight : 0,
                0, rotation == Surface.ROTATION_90 ? 0 : notchHeight, 0);
    }

    /**
     * Clearing activity makes any later applyPadding return early; calling this again only repeats
     * the nulling.
     */
    public void release() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        activity = null;
        orientationListener = null;
        contentView = null;
    }

}

/*
 * Applies numeric orientation requests to the activity hosting a view in two timed steps on a
 * main-looper Handler. requestOrientation queues step one after 150 ms and replaces any queued
 * request. Step one locks the activity to sensor landscape or portrait, updates the game surface,
 * and queues step two for one second later. Step two reads the resulting configuration and forces
 * a fixed orientation if it still shows the other one. cancelPendingOrientation drops both queued
 * steps.
 */
package com.netease.android.cloudgame.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.utils.OrientationFormatter;
import com.netease.android.cloudgame.utils.ViewUtils;

import java.util.Locale;

import logging.Logger;

final class OrientationHandler {
    // what 1: apply the requested orientation, what 2: re-check it against the actual configuration
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                applyRequestedOrientation((Activity) msg.obj, msg.arg1);
            } else if (msg.what == 2) {
                applySensorOrientation((Activity) msg.obj, msg.arg1);
            }
        }
    };

    @SuppressLint("SourceLockedOrientationActivity")
    private void applySensorOrientation(Activity activity, int reqOrientation) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The accelerometer rotation setting is read only for the log; -1 means the read failed.
        int sensor = -1;
        try {
            sensor = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception e) {
            // ignore
        }
        int config = activity.getResources().getConfiguration().orientation;
        Logger.i("HandleOrientation", String.format(Locale.getDefault(), "sense rotation: %d, config orientation: %d(%s), target: %d(%s)",
                sensor, config, OrientationFormatter.INSTANCE.format(config),
                reqOrientation, orientationName(reqOrientation)));
        if (reqOrientation == 0 || reqOrientation == 2) {
            if (config == 1) {
                setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Logger.i("HandleOrientation", "setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) 2");
            }
            updateGameOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (reqOrientation == 1 || reqOrientation == 3) {
            if (config == 2) {
                setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Logger.i("HandleOrientation", "setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) 2");
            }
            updateGameOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void applyRequestedOrientation(Activity activity, int orientation) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        int requested = activity.getRequestedOrientation();
        Logger.i("HandleOrientation", String.format(Locale.getDefault(), "current: %d(%s), want: %d(%s)",
                requested, OrientationFormatter.INSTANCE.formatRequested(requested),
                orientation, orientationName(orientation)));
        if (orientation == 0 || orientation == 2) {
            // Either landscape value counts as already landscape, so a fixed landscape set by step
            // two is left alone.
            if (requested != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE && requested != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                Logger.i("HandleOrientation", "setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)");
            }
            updateGameOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == 1 || orientation == 3) {
            if (requested != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Logger.i("HandleOrientation", "setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)");
            }
            updateGameOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Replaces any earlier check, so only the latest request is verified one second later. The
        // code travels in arg1 and the activity in obj.
        handler.removeMessages(2);
        handler.sendMessageDelayed(Message.obtain(null, 2, orientation, 0, activity), 1000);
    }

    /**
     * Only activities that implement GameSession.SurfaceHolder2 have their surface set to render
     * portrait and recompute its ratio. Both landscape constants count as not portrait.
     */
    private void updateGameOrientation(Activity activity, int orientation) {
        if (activity instanceof GameSession.SurfaceHolder2) {
            GameSession.SurfaceHolder2 gameSurfaceHolder2 = (GameSession.SurfaceHolder2) activity;
            gameSurfaceHolder2.getSurfaceView().setRenderPortrait(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            gameSurfaceHolder2.getSurfaceView().updateRatio();
        }
    }

    private void setOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    /**
     * Drops both pending steps, so no queued request touches the activity afterwards.
     */
    public void cancelPendingOrientation() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Ignores a null view, a view whose context is not an Activity, and an empty or non-integer
     * param. For example, "1" becomes code 1, and 150 ms later that is applied as portrait.
     */
    public void requestOrientation(View view, String param) {
        Logger.i("HandleOrientation", "request new orientation param:" + param);
        if (view == null || !(view.getContext() instanceof Activity) || TextUtils.isEmpty(param)) {
            return;
        }
        int code;
        try {
            code = Integer.parseInt(param);
        } catch (NumberFormatException e) {
            return;
        }
        Activity activity = ViewUtils.getActivity(view);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Only the last request within 150 ms is applied
        handler.removeMessages(1);
        handler.sendMessageDelayed(Message.obtain(null, 1, code, 0, activity), 150);
    }

    /**
     * Used only as a log label: 0 and 2 are landscape, 1 and 3 portrait, and anything else
     * unknown.
     */
    private String orientationName(int orientation) {
        if (orientation == 0 || orientation == 2) {
            return "landscape";
        } else if (orientation == 1 || orientation == 3) {
            return "portrait";
        } else {
            return "unknown";
        }
    }
}

/*
 * Asks the user for location access through a confirm dialog and dialogs that depend on the room
 * state, then requests a location and hands it to a callback as a "longitude latitude" string.
 * requestLocation stores the callback and registers two lambdas with GameRegistry. The first
 * either rejects or shows the confirm dialog; the second reacts to the room controller's state,
 * and only its ready branch requests a location. Received locations are range-checked and
 * formatted before delivery. stop clears the callback and removes the listener from the location
 * service.
 */
package com.netease.android.cloudgame.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.location.Location;
import android.text.TextUtils;

import geo.LocationServiceApi;
import logging.Logger;
import app.contract.GameRegistry;
import resources.R;
import app.res2.ServiceLocator;
import app.toast.ToastUtils;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.dialog.CommonAlertDialog;
import com.netease.android.cloudgame.commonui.dialog.DialogHelper;
import com.netease.android.cloudgame.utils.ParamCallback;
import com.netease.android.cloudgame.utils.SystemUtils;

import java.util.Locale;

@Deprecated
@SuppressLint("MissingPermission")
final class LocationReporter {
    private LocationCallback callback;

    LocationReporter() {

    }

    /**
     * The bounds are exclusive, so null, exact poles and ±180 longitude are all rejected; for
     * example latitude 90.0 fails.
     */
    private boolean isValidLocation(Location location) {
        return null != location
                && -90.0 < location.getLatitude() && location.getLatitude() < 90.0
                && -180.0 < location.getLongitude() && location.getLongitude() < 180.0;
    }

    /**
     * Kept in a field so the same instance passed to requestLocation can later be removed in stop.
     */
    private final ParamCallback<Location> locationListener = location -> {
        reportIfValid(location);
    };

    public void requestLocation(final Activity activity, final String gameName, final LocationCallback locationCallback) {
        this.callback = locationCallback;

        final GameRegistry gameRegistry = ServiceLocator.getService(GameRegistry.class);
        final String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        // The first lambda rejects immediately when isGameInstalled already returns true for the
        // permission. Otherwise it shows a confirm dialog whose grant button resolves with true.
        gameRegistry.registerGame(permission, (confirmResult) -> {
            if (gameRegistry.isGameInstalled(permission)) {
                confirmResult.reject(null);
                return;
            }

            Dialog confirmDialog = DialogHelper.INSTANCE.createConfirmDialog(
                    activity,
                    CGApp.INSTANCE.getApplication().getString(R.string.location_permission_title),
                    CGApp.INSTANCE.getApplication().getString(R.string.location_permission_desc, gameName),
                    CGApp.INSTANCE.getApplication().getString(R.string.permission_grant),
                    null,
                    (view1) -> confirmResult.resolve(true),
                    null);
            // Without this listener, cancelling the dialog would call neither resolve nor reject.
            confirmDialog.setOnCancelListener((dialog) -> confirmResult.reject(null));
            confirmDialog.show();
        }, roomController -> {
            // When the controller is not ready but isGameInstalled returns true, only a tip toast
            // is shown.
            if (!roomController.isReady() && gameRegistry.isGameInstalled(permission)) {
                ToastUtils.showToastRes(R.string.permission_enabled_tip);
                return;
            }

            if (roomController.isPlaying()) {
                CommonAlertDialog commonAlertDialog = new CommonAlertDialog(activity);
                commonAlertDialog.setTitleRes(R.string.location_permission_title)
                        .setMessage(gameName)
                        .setPositiveButton(R.string.permission_grant,
                                (view1) -> {
                                    // Granting only shows a toast chosen by whether system
                                    // location is on; no location is requested from this dialog.
                                    if (!SystemUtils.isLocationEnabled(activity)) {
                                        ToastUtils.showToastRes(R.string.permission_open_settings_desc);
                                    } else {
                                        ToastUtils.showToastRes(R.string.permission_enabled_tip);
                                    }
                                })
                        .setNegativeButton(activity.getString(R.string.location_permission_no),
                                (view1) -> {
                                    ToastUtils.showToastRes(R.string.permission_enabled_tip);
                                    // Declining also unregisters the permission entry from
                                    // GameRegistry, not just shows the toast.
                                    gameRegistry.unregisterGame(permission);
                                })
                        .show();
            } else if (roomController.isReady()) {
                // Only this branch requests a location, and the result reaches reportIfValid
                // through locationListener.
                ServiceLocator.getService("location", LocationServiceApi.class).requestLocation(locationListener, false);
            } else {
                if (roomController.isConnected()) {
                    CommonAlertDialog commonAlertDialog = new CommonAlertDialog(activity);
                    commonAlertDialog
                            .setMessage(CGApp.INSTANCE.getApplication().getString(R.string.location_permission_action, gameName))
                            .setTitleRes(R.string.location_permission_title)
                            .setPositiveButton(CGApp.INSTANCE.getApplication().getString(R.string.permission_grant),
                                    (view1) -> {
                                        // Resets the controller when the version check fails or
                                        // system location is off; otherwise the grant button does
                                        // nothing more.
                                        if (!SystemUtils.isSupportedVersion() || !SystemUtils.isLocationEnabled(activity)) {
                                            roomController.reset();
                                        }
                                    })
                            .setNegativeButton(CGApp.INSTANCE.getApplication().getString(R.string.location_permission_no),
                                    (view1) -> {
                                        ToastUtils.showToastRes(R.string.permission_enabled_tip);
                                        gameRegistry.unregisterGame(permission);
                                    })
                            .show();
                } else {
                    // Neither playing, ready nor connected: only the tip toast is shown.
                    ToastUtils.showToastRes(R.string.permission_enabled_tip);
                }
            }
        }, activity);
    }

    private void reportIfValid(Location location) {
        if (!isValidLocation(location)) {
            return;
        }

        // Locale.US keeps the decimal separator a dot. Longitude comes first, with six decimals;
        // for example latitude 30.5 and longitude 120.25 give "120.250000 30.500000".
        reportLocation(String.format(Locale.US, "%.6f %.6f", location.getLongitude(), location.getLatitude()));
    }

    public void stop() {
        this.callback = null;

        // Removes the same listener object that requestLocation passed in, so later location
        // updates no longer reach reportIfValid.
        ServiceLocator.getService("location", LocationServiceApi.class).removeListener(locationListener);
    }

    private void reportLocation(String loc) {
        Logger.warn("Lc", "report", loc);
        if (TextUtils.isEmpty(loc)) {
            return;
        }

        // Copying the field to a local means a stop that clears it between the null check and the
        // call cannot cause a null call.
        LocationCallback callback = this.callback;
        if (null != callback) {
            callback.onLocationReport(loc);
        }
    }

    public interface LocationCallback {
        void onLocationReport(String loc);
    }
}

/*
 * Turns numeric device commands into microphone and camera actions for a bound view and RTC
 * client. dispatchCommand is the entry point, and it works only after bind; setMediaEnabled gates
 * the unmute and camera-open paths. Mute acts at once. Unmute and camera open first go through a
 * permission flow handed to GameRegistry with a confirmation dialog, and they act only when the
 * returned RoomController is ready. Camera close is put off for five seconds by a runnable posted
 * on the view and is skipped if an open arrives first; releaseCameraState cancels it. Camera
 * events and mic states are only logged.
 */
package com.netease.android.cloudgame.web;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.netease.android.cloudgame.commonui.dialog.DialogHelper;
import com.netease.android.cloudgame.rtc.utils.CameraConfig;
import com.netease.android.cloudgame.rtc.utils.CameraHelper;
import com.netease.android.cloudgame.utils.ConfirmResult;
import com.netease.android.cloudgame.utils.ViewUtils;

import app.contract.GameRegistry;
import app.contract.RoomController;
import app.device.CustomizeSettings;
import app.gameview.RtcClientApi;
import app.report.ReportServiceHolder;
import app.resources.ResourceIdsPrimary;
import app.toast.ToastUtils;
import app.res2.ServiceLocator;

import logging.Logger;

class MobileDeviceHandler implements CameraHelper.CameraEventListener {

    /**
     * Supplies the activity for permission dialogs and the message queue for the delayed close. A
     * null view is what isNotBound reports as unbound.
     */
    private View targetView;
    private RtcClientApi rtcEngine;
    /**
     * Set true by an open command and false by a close command. The delayed close task reads it
     * and does not close when the camera was requested again. It is volatile so the posted task
     * sees the latest write.
     */
    private volatile boolean cameraOpen = false;
    /**
     * Kept as one instance so that removeCallbacks finds and cancels the exact runnable that
     * postDelayed queued.
     */
    private final Runnable closeCameraTask = () -> closeCameraDevice();
    /**
     * Both gate flags default to true, so mic and camera commands act until setMediaEnabled turns
     * them off.
     */
    private volatile boolean micEnabled = true;
    private volatile boolean cameraEnabled = true;

    private void reportCameraClose() {
        onCameraEvent("close", "");
    }

    private void reportMicState(String stateStr) {
        Logger.d("MobileHandleDevice", "onMicState", stateStr);
    }

    /**
     * Reads a per-model override written as WIDTHxHEIGHT. For example, 1280x720 splits into 1280
     * and 720 and replaces the config size; an empty value keeps the defaults.
     */
    private void applyCameraSizeConfig(CameraConfig cameraConfig) {
        String sizeConfig = CustomizeSettings.INSTANCE.getStringOrDefault("apk_camera_size_model", Build.MODEL, "");
        Logger.i("MobileHandleDevice", "sizeConfig=" + sizeConfig);
        if (TextUtils.isEmpty(sizeConfig)) {
            return;
        }
        // A value without an x leaves one part, so parts[1] throws and the catch keeps the
        // defaults. A non-numeric part throws NumberFormatException with the same result, and zero
        // or negative sizes are ignored.
        try {
            String[] parts = sizeConfig.trim().split("x");
            int width = Integer.parseInt(parts[0]);
            int height = Integer.parseInt(parts[1]);
            if (width > 0 && height > 0) {
                cameraConfig.width = width;
                cameraConfig.height = height;
            }
        } catch (Exception e) {
            Logger.e("MobileHandleDevice", e);
        }
    }

    /**
     * Runs from the delayed close task. It does not close if an open command has set cameraOpen
     * again in the meantime. With no camera available it only reports a close event.
     */
    private void closeCameraDevice() {
        if (cameraOpen) {
            return;
        }
        CameraHelper camera = rtcEngine == null ? null : rtcEngine.getCamera();
        if (camera == null) {
            reportCameraClose();
            return;
        }
        CameraConfig cameraConfig = new CameraConfig();
        cameraConfig.command = "closeCamera";
        // The listener is registered first so that events from the close command reach
        // onCameraEvent.
        camera.setEventListener(this);
        camera.handleCommand(cameraConfig);
    }

    /**
     * Hands GameRegistry the camera permission, a dialog that explains the request, the result
     * handler and the host activity. The camera command itself runs only in
     * onCameraPermissionResult.
     */
    private void openCameraDevice(CameraConfig cameraConfig) {
        Logger.d("MobileHandleDevice", "handleOpenCamera", cameraConfig.command, rtcEngine, targetView);
        CameraHelper camera = rtcEngine == null ? null : rtcEngine.getCamera();
        if (camera == null) {
            reportCameraClose();
            return;
        }
        // If no activity is found, showCameraPermissionDialog resolves the request at once without
        // showing a dialog.
        Activity activity = ViewUtils.getActivity(targetView);
        ServiceLocator.INSTANCE.get(GameRegistry.class).registerGame(
                Manifest.permission.CAMERA,
                callback -> showCameraPermissionDialog(activity, callback),
                roomCtrl -> onCameraPermissionResult(camera, cameraConfig, roomCtrl),
                activity);
    }

    /**
     * Same permission flow as the camera, but for RECORD_AUDIO. Unmuting happens only in
     * onMicPermissionResult.
     */
    private void requestUnmuteMic() {
        Activity activity = ViewUtils.getActivity(targetView);
        ServiceLocator.INSTANCE.get(GameRegistry.class).registerGame(
                Manifest.permission.RECORD_AUDIO,
                callback -> showMicPermissionDialog(activity, callback),
                this::onMicPermissionResult,
                activity);
    }

    private static void onCameraPermissionGranted(ConfirmResult callback, View ignored) {
        callback.resolve(true);
    }

    private static void onCameraPermissionDenied(ConfirmResult callback, View ignored) {
        callback.reject(null);
    }

    /**
     * The positive button resolves the ConfirmResult with true and the negative button rejects it.
     * With a null activity the request resolves true at once.
     */
    private static void showCameraPermissionDialog(Activity activity, ConfirmResult callback) {
        if (activity == null) {
            callback.resolve(true);
            return;
        }
        DialogHelper.INSTANCE.showConfirm(activity,
                        ResourceIdsPrimary.cameraPermissionTitle,
                        ResourceIdsPrimary.cameraPermissionMessage,
                        v -> onCameraPermissionGranted(callback, v),
                        v -> onCameraPermissionDenied(callback, v))
                .show();
    }

    /**
     * A RoomController that is not ready counts as a refused permission. The user gets a toast and
     * a close event is reported instead of the command being sent.
     */
    private void onCameraPermissionResult(CameraHelper camera, CameraConfig cameraConfig, RoomController roomCtrl) {
        if (!roomCtrl.isReady()) {
            ToastUtils.showIconToastRes(ResourceIdsPrimary.cameraPermissionDenied);
            reportCameraClose();
            return;
        }
        camera.setEventListener(this);
        // Only open commands are reported to the report service. The listener is set before
        // handleCommand so none of its events are missed.
        if ("openCamera".equals(cameraConfig.command)) {
            ReportServiceHolder.INSTANCE.getService().report("camera", null);
        }
        // A false return from handleCommand becomes an error camera event.
        if (!camera.handleCommand(cameraConfig)) {
            onCameraEvent("error", "");
        }
    }

    private static void onMicPermissionGranted(ConfirmResult callback, View ignored) {
        callback.resolve(true);
    }

    private static void onMicPermissionDenied(ConfirmResult callback, View ignored) {
        callback.reject(null);
    }

    private static void showMicPermissionDialog(Activity activity, ConfirmResult callback) {
        if (activity == null) {
            callback.resolve(true);
            return;
        }
        DialogHelper.INSTANCE.showConfirm(activity,
                        ResourceIdsPrimary.micPermissionTitle,
                        ResourceIdsPrimary.micPermissionMessage,
                        v -> onMicPermissionGranted(callback, v),
                        v -> onMicPermissionDenied(callback, v))
                .show();
    }

    /**
     * Unmutes the RTC microphone only when the controller is ready; otherwise the mic is reported
     * as muted. When rtcEngine is null, the state is still reported as unmuted.
     */
    private void onMicPermissionResult(RoomController roomCtrl) {
        if (!roomCtrl.isReady()) {
            ToastUtils.showIconToastRes(ResourceIdsPrimary.micPermissionDenied);
            reportMicState("muted");
            return;
        }
        if (rtcEngine != null) {
            rtcEngine.setMicrophoneMute(false);
        }
        reportMicState("unmuted");
    }

    /**
     * Affects later dispatchCommand calls. With audio off, the unmute request is skipped and false
     * is returned; with video off, the camera is not opened.
     */
    public void setMediaEnabled(boolean enableAudio, boolean enableVideo) {
        this.micEnabled = enableAudio;
        this.cameraEnabled = enableVideo;
    }

    /**
     * Camera events are only logged here, including the close and error events this class raises
     * itself.
     */
    @Override
    public void onCameraEvent(String eventType, String eventData) {
        Logger.d("MobileHandleDevice", "onCameraState", eventType, eventData);
    }

    /**
     * Detaches this class as the camera listener and drops any pending delayed close, so no close
     * runs after this call.
     */
    public final void releaseCameraState() {
        CameraHelper camera = rtcEngine == null ? null : rtcEngine.getCamera();
        if (camera != null) {
            camera.setEventListener(null);
        }
        if (targetView != null) {
            targetView.removeCallbacks(closeCameraTask);
        }
    }

    /**
     * Codes are 10 unmute mic, 11 mute mic, 13 open camera with an optional facing in the payload,
     * and 14 close camera after a delay. Returns false when unbound or for any other code.
     * Otherwise it returns the matching enable flag, so false tells the caller that the media type
     * is disabled.
     */
    public final boolean dispatchCommand(int cmd, String payload) {
        if (isNotBound()) {
            Logger.error("MobileHandleDevice", "not init", targetView, rtcEngine);
            return false;
        }
        CameraConfig cameraConfig = new CameraConfig();
        switch (cmd) {
            case 10:
                cameraConfig.command = "unmuteMic";
                if (micEnabled) {
                    requestUnmuteMic();
                } else {
                    Logger.i("MobileHandleDevice", "audio is disabled");
                }
                return micEnabled;
            case 11:
                cameraConfig.command = "muteMic";
                // Muting happens even when audio is disabled; only the return value reflects the
                // flag.
                muteMicrophone();
                return micEnabled;
            case 13:
                cameraConfig.command = "openCamera";
                // The payload is used as the camera facing only when it is all digits, so "1" sets
                // facing to 1. A number too long for int throws, and the default facing stays.
                if (!TextUtils.isEmpty(payload) && TextUtils.isDigitsOnly(payload)) {
                    try {
                        cameraConfig.facing = Integer.parseInt(payload);
                    } catch (NumberFormatException e) {
                        Logger.error("MobileHandleDevice", cmd, payload, e);
                    }
                }
                // Marked open before the enable check, so a pending close is skipped even when
                // video is disabled.
                cameraOpen = true;
                if (cameraEnabled) {
                    applyCameraSizeConfig(cameraConfig);
                    openCameraDevice(cameraConfig);
                } else {
                    Logger.i("MobileHandleDevice", "video is disabled");
                }
                // Cancels a close scheduled by an earlier command 14, so a quick close followed by
                // an open keeps the camera running.
                if (targetView != null) {
                    targetView.removeCallbacks(closeCameraTask);
                }
                return cameraEnabled;
            case 14:
                cameraConfig.command = "closeCamera";
                cameraOpen = false;
                // Removing before posting restarts the 5 s window, so repeated close commands
                // leave only one pending task.
                if (targetView != null) {
                    targetView.removeCallbacks(closeCameraTask);
                }
                // the camera is closed only if no open request arrives within 5 s
                if (targetView != null) {
                    targetView.postDelayed(closeCameraTask, 5000);
                }
                return cameraEnabled;
            default:
                return false;
        }
    }

    /**
     * Mutes directly, without a permission check. The state is reported as muted even when no RTC
     * client is bound.
     */
    private void muteMicrophone() {
        if (rtcEngine != null) {
            rtcEngine.setMicrophoneMute(true);
        }
        reportMicState("muted");
    }

    /**
     * Must run before dispatchCommand. The view supplies the activity and the message queue; the
     * client supplies the camera and the microphone.
     */
    public void bind(View target, RtcClientApi rtcClient) {
        this.targetView = target;
        this.rtcEngine = rtcClient;
    }

    /**
     * Only the view is checked. A null rtcClient still counts as bound, and the camera paths then
     * report a close event.
     */
    public boolean isNotBound() {
        return targetView == null;
    }
}

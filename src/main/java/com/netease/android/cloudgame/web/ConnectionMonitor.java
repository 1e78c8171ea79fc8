/*
 * Turns JSON camera and microphone commands from the web page into calls on the RTC bridge's
 * CameraHelper and mute control. It reports the resulting states back to the page through the web
 * view as cg_camera_state and cg_mic_state messages. handleDeviceMessage is the entry point: it
 * parses the command, stores it as the current config and dispatches it. Opening the camera or
 * unmuting first goes through the GameRegistry service with the matching Android permission.
 * Closing the camera is deferred on the web view's queue, and release cancels that and detaches
 * the camera listener.
 */
package com.netease.android.cloudgame.web;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.netease.android.cloudgame.commonui.dialog.DialogHelper;
import com.netease.android.cloudgame.rtc.utils.CameraConfig;
import com.netease.android.cloudgame.rtc.utils.CameraHelper;
import com.netease.android.cloudgame.utils.ConfirmResult;
import com.netease.android.cloudgame.utils.ViewUtils;

import org.json.JSONObject;

import logging.Logger;

import app.toast.ToastUtils;
import app.device.CustomizeSettings;
import app.resources.ResourceIdsPrimary;
import app.res2.ServiceLocator;
import app.contract.GameRegistry;
import app.contract.RoomController;

final class ConnectionMonitor implements CameraHelper.CameraEventListener {

    private final NWebView webView;

    private final RtcBridge rtcMediaController;

    /**
     * Config from the last message with a non-empty command of any kind, including mute commands;
     * the mic handlers read its mirror flag to decide whether to show a toast.
     */
    private CameraConfig cameraConfig;

    /**
     * Set by handleDeviceMessage and checked by the delayed close task, so an openCamera that
     * arrives during the delay stops the close.
     */
    private volatile boolean cameraOpen = false;

    /**
     * 相机无操作，关闭保活
     */
    private final Runnable closeCameraTask = this::closeCamera;

    ConnectionMonitor(NWebView webView, RtcBridge rtcMediaController) {
        this.webView = webView;
        this.rtcMediaController = rtcMediaController;
    }

    /**
     * Reads a per-device-model setting of the form WIDTHxHEIGHT, so "1280x720" gives width 1280
     * and height 720. An empty setting leaves the config as it is, and zero or negative parts are
     * ignored. A malformed value such as "1280" throws an index or number error, which is logged
     * and swallowed.
     */
    private void applyCameraSize(CameraConfig config) {
        String sizeConfig = CustomizeSettings.INSTANCE.getStringOrDefault(
                "apk_camera_size_model", Build.MODEL, "");
        Logger.info("HandleDevice", "sizeConfig=" + sizeConfig);
        if (TextUtils.isEmpty(sizeConfig)) {
            return;
        }
        try {
            String[] configStrs = sizeConfig.trim().split("x");
            int configWidth = Integer.parseInt(configStrs[0]);
            int configHeight = Integer.parseInt(configStrs[1]);
            if (configWidth > 0 && configHeight > 0) {
                config.width = configWidth;
                config.height = configHeight;
            }
        } catch (Exception e) {
            Logger.error("HandleDevice", e);
        }
    }

    /**
     * Returns early if an openCamera message has set cameraOpen again during the wait. Without a
     * CameraHelper the page is told at once that the camera is closed; otherwise the close command
     * is sent and the page hears of it through onCameraEvent.
     */
    private void closeCamera() {
        if (cameraOpen) {
            return;
        }
        CameraHelper cameraHelper = rtcMediaController == null ? null : rtcMediaController.getStreamInfo();
        if (cameraHelper != null) {
            CameraConfig config = new CameraConfig();
            config.command = "closeCamera";
            cameraHelper.setEventListener(this);
            cameraHelper.handleCommand(config);
        } else {
            notifyCameraClosed();
        }
    }

    private void muteMic () {
        if (rtcMediaController != null) {
            rtcMediaController.setMute(true);
        }
        notifyMicState("muted");
        if (cameraConfig != null && cameraConfig.isMirror()) {
            ToastUtils.showToastRes(ResourceIdsPrimary.micMutedToast);
        }
    }

    /**
     * Without a CameraHelper the page is told at once that the camera is closed. Otherwise
     * requestCameraPermission runs as the explanation step and onCameraPermissionResult receives
     * the outcome.
     */
    private void openCamera(CameraConfig config) {
        final CameraHelper streamInfo = rtcMediaController == null ? null : rtcMediaController.getStreamInfo();
        if (streamInfo == null) {
            notifyCameraClosed();
            return;
        }
        final Activity activity = ViewUtils.getActivity(webView);
        ServiceLocator.getService(GameRegistry.class).registerGame(
                Manifest.permission.CAMERA,
                nextStep -> requestCameraPermission(activity, nextStep),
                result -> onCameraPermissionResult(streamInfo, config, result),
                activity);
    }

    private void unmuteMic () {
        final Activity activity = ViewUtils.getActivity(webView);
        ServiceLocator.getService(GameRegistry.class).registerGame(
                Manifest.permission.RECORD_AUDIO,
                nextStep -> requestMicPermission(activity, nextStep),
                result -> onMicPermissionResult(result),
                activity);
    }

    private static void onCameraDialogConfirm(ConfirmResult request, View v) {
        request.resolve(true);
    }

    private static void onCameraDialogCancel(ConfirmResult request, View v) {
        request.reject(null);
    }

    /**
     * With no activity to host a dialog, the step is resolved at once as if confirmed; otherwise
     * confirm resolves with true and cancel rejects with null.
     */
    private static void requestCameraPermission(Activity activity, ConfirmResult nextStep) {
        if (activity == null) {
            nextStep.resolve(true);
            return;
        }
        Dialog dialog = DialogHelper.INSTANCE.createConfirmDialog(activity,
            ResourceIdsPrimary.cameraPermissionDialogTitle,
            ResourceIdsPrimary.cameraPermissionDialogMessage,
            (v) -> onCameraDialogConfirm(nextStep, v),
            (v) -> onCameraDialogCancel(nextStep, v));
        dialog.show();
    }

    /**
     * A ready controller means the permission flow succeeded. The listener is set before the
     * command so its events reach the page, and a false return from handleCommand is reported as
     * "error". Any other outcome shows a denial toast and reports "close".
     */
    private void onCameraPermissionResult(CameraHelper streamInfo,
            CameraConfig config, RoomController controller) {
        if (controller.isReady()) {
            streamInfo.setEventListener(this);
            if (!streamInfo.handleCommand(config)) {
                onCameraEvent("error", "");
            }
        } else {
            ToastUtils.showIconToastRes(ResourceIdsPrimary.cameraPermissionDeniedToast);
            notifyCameraClosed();
        }
    }

    private static void onMicDialogConfirm(ConfirmResult request, View v) {
        request.resolve(true);
    }

    private static void onMicDialogCancel(ConfirmResult request, View v) {
        request.reject(null);
    }

    private static void requestMicPermission(Activity activity, ConfirmResult nextStep) {
        if (activity == null) {
            nextStep.resolve(true);
            return;
        }
        Dialog dialog = DialogHelper.INSTANCE.createConfirmDialog(activity,
                ResourceIdsPrimary.micPermissionDialogTitle,
                ResourceIdsPrimary.micPermissionDialogMessage,
                (v) -> onMicDialogConfirm(nextStep, v),
                (v) -> onMicDialogCancel(nextStep, v));
        dialog.show();
    }

    /**
     * Even on denial the page is told "muted", so each unmute request gets a state reply.
     */
    private void onMicPermissionResult(RoomController controller) {
        if (controller.isReady()) {
            if (rtcMediaController != null) {
                rtcMediaController.setMute(false);
            }
            notifyMicState("unmuted");
            if (cameraConfig != null && cameraConfig.isMirror()) {
                ToastUtils.showToastRes(ResourceIdsPrimary.micUnmutedToast);
            }
        } else {
            ToastUtils.showIconToastRes(ResourceIdsPrimary.micPermissionDeniedToast);
            notifyMicState("muted");
        }
    }

    private void notifyCameraClosed() {
        onCameraEvent("close", "");
    }

    private void notifyMicState(String state) {
        webView.get().sendMessage("cg_mic_state", state);
    }

    /**
     * Only the event name reaches the page; the error text is dropped.
     */
    @Override
    public void onCameraEvent(String event, String error) {
        webView.get().sendMessage("cg_camera_state", event);
    }

    /**
     * Clears the camera listener so later events no longer reach this object, and cancels any
     * pending delayed close.
     */
    public void release() {
        CameraHelper cameraHelper = rtcMediaController == null ? null : rtcMediaController.getStreamInfo();
        if (cameraHelper != null) {
            cameraHelper.setEventListener(null);
        }
        webView.removeCallbacks(closeCameraTask);
    }

    /**
     * Handles a camera or microphone command sent by the web page as JSON
     * with an "op" and an optional "facing" value.
     */
    public void handleDeviceMessage(String deviceMsg) {
        // A parse error is logged and leaves the command empty, so the message is dropped. A
        // missing "op" gives an empty string and a missing "facing" gives 0.
        if (TextUtils.isEmpty(deviceMsg)) {
            return;
        }
        CameraConfig config = new CameraConfig();
        try {
            JSONObject jsonObject = new JSONObject(deviceMsg);
            config.command = jsonObject.optString("op");
            config.facing = jsonObject.optInt("facing");
        } catch (Exception e) {
            Logger.error("handleDevice", e, deviceMsg);
        }
        if (TextUtils.isEmpty(config.command)) {
            return;
        }
        cameraConfig = config;
        switch (config.command) {
            case "openCamera":
                // Set before opening so that a close task already queued by an earlier closeCamera
                // returns early; that task is also removed below.
                cameraOpen = true;
                applyCameraSize(config);
                openCamera(config);
                webView.removeCallbacks(closeCameraTask);
                break;
            case "closeCamera":
                // The close waits 5 * 1000 = 5000 ms. A repeated closeCamera restarts the wait,
                // and an openCamera within it cancels the close.
                cameraOpen = false;
                webView.removeCallbacks(closeCameraTask);
                webView.postDelayed(closeCameraTask, 5 * 1000);
                break;
            case "muteMic":
                muteMic();
                break;
            case "unmuteMic":
                unmuteMic();
                break;
            default:
                break;
        }
    }
}

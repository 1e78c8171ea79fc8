package com.netease.android.cloudgame.web;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.netease.android.cloudgame.rtc.utils.CameraConfig;
import com.netease.android.cloudgame.rtc.utils.CameraHelper;

import logging.Logger;

/**
 * Camera and microphone requests of a web page (NWebView messages 3 and 4). The value is a
 * CameraConfig as JSON: "command" is openCamera or closeCamera (the RTC client's camera, with
 * facing, width, height, frameRate and mirror) or muteMic / unmuteMic (its microphone). Without
 * an RTC client nothing happens.
 */
final class WebCameraMicController {
    private static final String TAG = "WebCameraMic";
    private final RtcBridge rtc;
    private boolean cameraOpened;

    WebCameraMicController(NWebView webView, RtcBridge rtc) {
        this.rtc = rtc;
    }

    void handleDeviceMessage(String value) {
        CameraConfig config;
        try {
            config = new Gson().fromJson(value, CameraConfig.class);
        } catch (JsonSyntaxException e) {
            Logger.error(TAG, "bad device message", value);
            return;
        }
        if (config == null || TextUtils.isEmpty(config.command) || rtc == null) {
            return;
        }
        switch (config.command) {
            case "muteMic":
                rtc.setMute(true);
                break;
            case "unmuteMic":
                rtc.setMute(false);
                break;
            default:
                CameraHelper camera = rtc.getStreamInfo();
                if (camera == null || !camera.handleCommand(config)) {
                    Logger.warn(TAG, "camera command not handled", config.command);
                } else {
                    cameraOpened = "openCamera".equals(config.command);
                }
        }
    }

    void release() {
        CameraHelper camera = rtc == null ? null : rtc.getStreamInfo();
        if (cameraOpened && camera != null) {
            camera.stopCamera();
        }
        cameraOpened = false;
    }
}

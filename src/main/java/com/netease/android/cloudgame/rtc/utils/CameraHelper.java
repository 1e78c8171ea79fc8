/*
 * Drives a WebRTC camera capturer that feeds one VideoSource, created at construction and reused
 * across restarts. handleCommand maps "openCamera" and "closeCamera" to startCamera and
 * stopCamera. startCamera chooses the Camera2 or Camera1 enumerator, fills in a capture size when
 * none is given, and creates a capturer that prefers the requested facing. The capturing flag
 * makes a repeated open with a different facing switch cameras instead of restarting. Capturer
 * events reach the optional listener as the states "open", "close" and "error". detach clears the
 * activity and EGL context, so later starts return early.
 */
package com.netease.android.cloudgame.rtc.utils;

import android.Manifest;
import android.app.Activity;
import android.graphics.Point;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;

import org.webrtcncg.Camera1Enumerator;
import org.webrtcncg.Camera2Enumerator;
import org.webrtcncg.CameraEnumerator;
import org.webrtcncg.CameraVideoCapturer;
import org.webrtcncg.EglBase;
import org.webrtcncg.HardwareVideoEncoder;
import org.webrtcncg.Logging;
import org.webrtcncg.PeerConnectionFactory;
import org.webrtcncg.SurfaceTextureHelper;
import org.webrtcncg.VideoSource;
import org.webrtcncg.VideoTrack;

public final class CameraHelper implements CameraVideoCapturer.CameraEventsHandler {

    public interface CameraEventListener {

        /**
         * @param state open/close/error
         */
        void onCameraEvent(String state, String message);

    }

    /**
     * Switch results are only logged; nothing here reacts to a failed switch.
     */
    private static final class SwitchCallback implements CameraVideoCapturer.CameraSwitchHandler {

        @Override
        public void onCameraSwitchDone(boolean b) {
            Logging.d("CameraDevice", "onCameraSwitchDone" + b);
        }

        @Override
        public void onCameraSwitchError(String s) {
            Logging.d("CameraDevice", "onCameraSwitchError" + s);
        }
    };

    private final PeerConnectionFactory factory;
    private Activity activity;
    private EglBase eglBase;

    private CameraVideoCapturer capturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    private final VideoSource videoSource;

    /**
     * True from a started capture until stopCamera or a failed capturer creation; startCamera uses
     * it to choose between a fresh start and a camera switch.
     */
    private boolean capturing = false;
    /**
     * The config object last accepted by startCamera; the same object the caller passed in,
     * including any size written into it.
     */
    private CameraConfig captureParams;

    private CameraEventListener eventListener = null;

    public CameraHelper(Activity activity, EglBase eglBase, PeerConnectionFactory factory) {
        this.factory = factory;
        this.activity = activity;
        this.eglBase = eglBase;
        // A non-screencast source created once; every capturer and every track from getVideoTrack
        // share it.
        this.videoSource = factory.createVideoSource(false);
    }

    /**
     * Makes up to three passes: matching facing, then any device. With devices [back0, front1] and
     * front requested, it returns front1; with only [back0], the last pass returns back0. It
     * returns null when there are no devices or every createCapturer call returns null.
     */
    private CameraVideoCapturer createCapturer(CameraEnumerator enumerator, boolean front) {
        final String[] deviceNames = enumerator.getDeviceNames();

        if (front) {
            // First, try to find front facing camera
            for (String deviceName : deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, this);

                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
        } else {
            // First, try to find back facing camera
            for (String deviceName : deviceNames) {
                if (enumerator.isBackFacing(deviceName)) {
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, this);

                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
        }

        // No camera with the requested facing found, try any camera
        for (String deviceName : deviceNames) {
            CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, this);

            if (videoCapturer != null) {
                return videoCapturer;
            }
        }

        return null;
    }

    private void startCamera(CameraConfig params) {
        if (videoSource == null || activity == null || params == null || eglBase == null) {
            return;
        }
        HardwareVideoEncoder.K = true;
        HardwareVideoEncoder.L = true;
        // While capturing, only a facing change has an effect: the new params are stored and the
        // camera is switched. A new size or frame rate with the same facing is ignored until
        // stopCamera.
        if (capturing) {
            if (captureParams != null && captureParams.facing != params.facing) {
                captureParams = params;
                switchCamera();
            }
            return;
        }
        capturing = true;
        captureParams = params;
        // Height 0 triggers automatic sizing and writes both dimensions into the caller's object,
        // so any width already set is overwritten.
        if (params.height == 0) {
            Point size = chooseCaptureSize();
            captureParams.width = size.x;
            captureParams.height = size.y;
        }

        boolean useCamera2 = Camera2Enumerator.isSupported(activity);
        CameraEnumerator enumerator;
        if (useCamera2) {
            enumerator = new Camera2Enumerator(activity);
        } else {
            enumerator = new Camera1Enumerator(true);
        }
        // Any capturer and texture helper left from an earlier start are dropped before new ones
        // are made, so a restart after stopCamera does not keep stale objects.
        if (capturer != null) {
            capturer.dispose();
            capturer = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.q();
            surfaceTextureHelper = null;
        }
        capturer = createCapturer(enumerator, params.isFrontFacing());
        if (capturer == null) {
            // The flag is cleared so a later openCamera can try again instead of being treated as
            // a switch.
            capturing = false;
            return;
        }

        // A new capture thread is created for each start and shares the EGL context passed at
        // construction.
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());

        capturer.initialize(surfaceTextureHelper, activity, videoSource.m());
        capturer.startCapture(params.getWidth(), params.getHeight(), params.getFrameRate());
    }

    private void switchCamera() {
        if (capturer != null) {
            capturer.switchCamera(new SwitchCallback());
        }
    }

    /**
     * Below API 21 it returns 1280x720. Otherwise it scans hardware encoders for an "avc" type and
     * probes 1280x736, 840x360 and 640x360 at 30 fps in that order. The first successful probe
     * returns 1280x720, 840x360 or 640x360. Codecs that pass no probe are skipped, and 640x360 is
     * the final fallback.
     */
    private Point chooseCaptureSize() {
        if (Build.VERSION.SDK_INT < 21) {
            return new Point(1280, 720);
        }

        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo;
        for (int i = 0; i < numCodecs; i++) {
            codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }

            // skip software encoders
            if (codecInfo.getName().startsWith("OMX.google") || codecInfo.getName().startsWith("c2.android")) {
                continue;
            }


            String[] types = codecInfo.getSupportedTypes();

            for (String type : types) {
                if (!TextUtils.isEmpty(type) && type.contains("avc")) {
                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(type);
                    if (codecCapabilities.getVideoCapabilities().areSizeAndRateSupported(1280, 736, 30)) {
                        return new Point(1280, 720);
                    }

                    if (codecCapabilities.getVideoCapabilities().areSizeAndRateSupported(840, 360, 30)) {
                        return new Point(840, 360);
                    }

                    if (codecCapabilities.getVideoCapabilities().areSizeAndRateSupported(640, 360, 30)) {
                        return new Point(640, 360);
                    }
                }
            }
        }


        return new Point(640, 360);
    }

    /**
     * The flag is cleared before stopping, and the capturer is kept; the next startCamera disposes
     * it and builds a new one. Exceptions from stopCapture are printed, not rethrown.
     */
    public final void stopCamera() {
        capturing = false;
        try {
            if (capturer != null) {
                capturer.stopCapture();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void dispose() {
        stopCamera();
        // The listener is cleared before the capturer is disposed, so close events fired during
        // disposal are not delivered.
        eventListener = null;
        if (capturer != null) {
            capturer.dispose();
            capturer = null;
        }
        if (videoSource != null) {
            videoSource.c();
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.q();
            surfaceTextureHelper = null;
        }
    }

    /**
     * Each call creates a new track with the same fixed id over the shared source; it returns null
     * only when the source is null.
     */
    public final VideoTrack getVideoTrack() {
        if (videoSource == null) {
            return null;
        }
        return factory.createVideoTrack("ARDAMSv0", videoSource);
    }

    public void detach() {
        activity = null;
        eglBase = null;
    }

    /**
     * Returns true for "openCamera" when the CAMERA permission is held, even if startCamera then
     * returns early, and true for "closeCamera". A null config, an empty command or an unknown
     * command returns false.
     */
    public final boolean handleCommand(CameraConfig params) {
        if (params == null || TextUtils.isEmpty(params.command)) {
            return false;
        }

        switch (params.command) {
            case "openCamera":
                if (!PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
                    return false;
                }

                startCamera(params);
                return true;

            case "closeCamera":
                stopCamera();
                return true;

            default:
                break;
        }

        return false;
    }

    public final void setEventListener(CameraEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void onCameraClosed() {
        Logging.d("CameraDevice", "onCameraClosed");
        if (eventListener != null) {
            eventListener.onCameraEvent("close", "");
        }
    }

    @Override
    public void onCameraDisconnected() {
        Logging.d("CameraDevice", "onCameraDisconnected");
        if (eventListener != null) {
            eventListener.onCameraEvent("error", "CameraDisconnected");
        }
    }

    @Override
    public void onCameraError(String s) {
        Logging.d("CameraDevice", "onCameraError" + s);
        if (eventListener != null) {
            eventListener.onCameraEvent("error", s);
        }
    }

    @Override
    public void onCameraFreezed(String s) {
        Logging.d("CameraDevice", "onCameraFreezed" + s);
        if (eventListener != null) {
            eventListener.onCameraEvent("error", s);
        }
    }

    @Override
    public void onCameraOpening(String s) {
        Logging.d("CameraDevice", "onCameraOpening" + s);

    }

    @Override
    public void onFirstFrameAvailable() {
        Logging.d("CameraDevice", "onFirstFrameAvailable");
        if (eventListener != null) {
            eventListener.onCameraEvent("open", "");
        }
    }
}

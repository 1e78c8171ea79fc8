// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): the cameras the camera2 API lists. A capturer opens nothing: it reports the camera opening and closing, and no frames.
package org.webrtcncg;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public class Camera2Enumerator implements CameraEnumerator {
    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context.getSystemService(Context.CAMERA_SERVICE) != null;
    }

    @Override
    public String[] getDeviceNames() {
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            return new String[0];
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return lensFacing(deviceName) == CameraCharacteristics.LENS_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return lensFacing(deviceName) == CameraCharacteristics.LENS_FACING_BACK;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // Unlike WebRTC's Camera2Enumerator, which gives a Camera2Capturer that opens the device,
        // this stub gives a capturer that opens no camera and delivers no frames.
        return new IdleCameraCapturer(this, deviceName, eventsHandler);
    }

    private int lensFacing(String deviceName) {
        try {
            Integer facing = cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
            return facing == null ? -1 : facing;
        } catch (CameraAccessException | IllegalArgumentException e) {
            return -1;
        }
    }
}

// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): a camera capturer.
package org.webrtcncg;

import android.content.Context;

public interface CameraVideoCapturer {
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver observer);

    void startCapture(int width, int height, int frameRate);

    void stopCapture();

    void switchCamera(CameraSwitchHandler handler);

    void dispose();
}

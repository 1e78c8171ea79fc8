// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): lists the device's cameras and makes capturers for them.
package org.webrtcncg;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}

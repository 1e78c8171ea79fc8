// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): the SurfaceTexture a capturer draws into.
package org.webrtcncg;

public class SurfaceTextureHelper {
    private final String threadName;

    private SurfaceTextureHelper(String threadName) {
        this.threadName = threadName;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    /** dispose */
    public void q() {
    }
}

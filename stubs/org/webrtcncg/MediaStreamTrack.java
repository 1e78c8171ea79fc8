// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): a media track.
package org.webrtcncg;

public abstract class MediaStreamTrack {
    private boolean enabled = true;

    /** dispose */
    public void c() {
    }

    /** setEnabled */
    public boolean e(boolean enable) {
        enabled = enable;
        return true;
    }
}

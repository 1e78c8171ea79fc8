// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): a media source.
package org.webrtcncg;

public abstract class MediaSource {
    /** dispose */
    public void c() {
    }
}

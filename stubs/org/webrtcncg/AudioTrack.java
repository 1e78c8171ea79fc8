// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): an audio track.
package org.webrtcncg;

public class AudioTrack extends MediaStreamTrack {
    private double volume = 1.0;

    /** setVolume */
    public void g(double volume) {
        this.volume = volume;
    }
}

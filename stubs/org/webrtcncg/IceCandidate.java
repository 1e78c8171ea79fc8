// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): an ICE candidate.
package org.webrtcncg;

public class IceCandidate {
    /** sdp */
    public final String c;

    public IceCandidate(String sdp) {
        this.c = sdp;
    }
}

// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): receives the results of SDP operations.
package org.webrtcncg;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}

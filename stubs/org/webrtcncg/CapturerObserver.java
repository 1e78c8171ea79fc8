// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): receives what a capturer captures.
package org.webrtcncg;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();
}

// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): receives a statistics report.
package org.webrtcncg;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}

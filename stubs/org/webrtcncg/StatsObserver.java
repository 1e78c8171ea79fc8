// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): receives legacy statistics reports.
package org.webrtcncg;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}

// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): receives decode results of the default decoder factory.
package org.webrtcncg;

public interface VideoDecodeCallback {
    void onResult(String codecName, boolean hardware);

    void onStats(String stats);
}

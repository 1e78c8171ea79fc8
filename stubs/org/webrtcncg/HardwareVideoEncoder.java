// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): the hardware encoder's global switches.
package org.webrtcncg;

public final class HardwareVideoEncoder {
    public static boolean K;
    public static boolean L;

    private HardwareVideoEncoder() {
    }
}

// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): creates video encoders.
package org.webrtcncg;

public interface VideoEncoderFactory {
}

// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): creates video decoders.
package org.webrtcncg;

public interface VideoDecoderFactory {
}

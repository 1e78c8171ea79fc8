// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): a MediaCodec behind an interface.
package org.webrtcncg;

public interface MediaCodecWrapper {
    /** Renders output buffer index into the texture textureId. */
    void d(int index, int textureId);
}

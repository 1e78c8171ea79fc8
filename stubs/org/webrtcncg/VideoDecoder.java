// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): a video decoder.
package org.webrtcncg;

public interface VideoDecoder {
    interface Callback {
        /** Delivers a decoded frame with its QP and decode time. */
        void a(VideoFrame frame, Integer decodeTimeMs, Integer qp);
    }
}

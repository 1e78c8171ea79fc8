// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): a consumer of video frames.
package org.webrtcncg;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}

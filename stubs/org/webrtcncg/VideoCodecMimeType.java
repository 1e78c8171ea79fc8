// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): the video codecs.
package org.webrtcncg;

public enum VideoCodecMimeType {
    VP8,
    VP9,
    H264,
    H265,
    AV1
}

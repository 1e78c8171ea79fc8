// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): the default encoder factory.
package org.webrtcncg;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}

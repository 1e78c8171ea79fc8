// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): the decoder factory that renders MediaCodec output directly.
package org.webrtcncg;

public class CodecVideoDecoderFactory implements VideoDecoderFactory {
    public CodecVideoDecoderFactory(EglBase.Context eglContext) {
    }
}

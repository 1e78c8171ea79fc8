// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): the hardware-first decoder factory.
package org.webrtcncg;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    private VideoDecodeCallback decodeCallback;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }

    /** Sets the callback decode results go to. */
    public void a(VideoDecodeCallback callback) {
        this.decodeCallback = callback;
    }
}

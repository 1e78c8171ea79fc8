// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): an EGL context holder. No EGL runs here; the context is a plain token.
package org.webrtcncg;

public interface EglBase {
    interface Context {
    }

    Context getEglBaseContext();

    void release();
}

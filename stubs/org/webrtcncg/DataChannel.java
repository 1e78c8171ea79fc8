// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): a data channel. With no remote peer here it never opens, so nothing is sent or received.
package org.webrtcncg;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
        /** ordered */
        public boolean a = true;
        /** maxRetransmitTimeMs */
        public int b = -1;
        /** maxRetransmits */
        public int c = -1;
        /** protocol */
        public String d = "";
        /** negotiated */
        public boolean e;
        /** id */
        public int f = -1;
    }

    public static class Buffer {
        /** data */
        public final ByteBuffer a;
        /** binary */
        public final boolean b;

        public Buffer(ByteBuffer data, boolean binary) {
            this.a = data;
            this.b = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING,
        OPEN,
        CLOSING,
        CLOSED
    }

    private final String label;
    private volatile State state = State.CONNECTING;
    private Observer observer;

    DataChannel(String label, Init init) {
        this.label = label;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    /** state */
    public State c() {
        return state;
    }

    /** The native handle; 0 while no channel is open. */
    public long getNativeDataChannel() {
        return 0L;
    }

    public boolean nativeSend(byte[] data, boolean binary) {
        return state == State.OPEN;
    }

    void close() {
        state = State.CLOSED;
        Observer current = observer;
        if (current != null) {
            current.onStateChange();
        }
    }
}

package app.websocket;

import java.net.URI;

import dh.h_2;
import logging.Logger;
import zg.b_2;

public final class WebSocketClient extends b_2 {
    private ClientEventListener listener;
    /**
     * Cleared by H(); after that, close, error, message and open events are never forwarded.
     */
    private boolean active = true;

    WebSocketClient(URI uri, ClientEventListener listener) {
        super(uri);
        this.listener = listener;
        Logger.info("wsk", "client-created", this);
    }

    @Override
    public final void H() {
        // The listener is nulled before closing so events raised during the close are dropped.
        // Exceptions from the close are only logged.
        active = false;
        listener = null;
        Logger.info("wsk", "client-closed", this);
        try {
            super.H();
        } catch (Exception ex) {
            Logger.error("wsk", ex);
        }
    }

    @Override
    public void O(int code, String reason, boolean remote) {
        if (active) {
            // The listener is copied to a local so a concurrent H() cannot null it between the
            // check and the call.
            ClientEventListener l = listener;
            if (l != null) {
                l.onClosed(this, code, reason, remote);
            }
        }
    }

    @Override
    public void R(Exception ex) {
        if (active) {
            ClientEventListener l = listener;
            if (l != null) {
                l.onError(this, ex);
            }
        }
    }

    @Override
    public void S(String message) {
        if (active) {
            ClientEventListener l = listener;
            if (l != null) {
                l.onMessage(this, message);
            }
        }
    }

    @Override
    public void U(h_2 handshakeData) {
        // The open is logged even when inactive; forwarding still requires active and a listener.
        Logger.info("wsk", "client-onOpen", this);
        if (active) {
            ClientEventListener l = listener;
            if (l != null) {
                l.onOpen(this);
            }
        }
    }

    public interface ClientEventListener {
        void onOpen(WebSocketClient webSocket);

        void onClosed(WebSocketClient webSocket, int code, String reason, boolean remote);

        void onMessage(WebSocketClient webSocket, String data);

        void onError(WebSocketClient webSocket, Exception ex);
    }
}

/*
 * Extends the Java-WebSocket client and forwards each open, close, message and error event to one
 * ClientEventListener. close() clears the active flag and drops the listener before closing the
 * socket. Events raised by that close, or arriving later, are therefore never forwarded. The
 * manager relies on this to replace a client without its own close handling starting a reconnect.
 */
package app.websocket;

import java.net.URI;

import org.java_websocket.handshake.ServerHandshake;
import logging.Logger;

public final class WebSocketClient extends org.java_websocket.client.WebSocketClient {
    private ClientEventListener listener;
    /**
     * Cleared by close(); after that, close, error, message and open events are never forwarded.
     */
    private boolean active = true;

    WebSocketClient(URI uri, ClientEventListener listener) {
        super(uri);
        this.listener = listener;
        Logger.info("wsk", "client-created", this);
    }

    @Override
    public final void close() {
        // Order matters: active is cleared before super.close(), so the onClose the library raises
        // for this close is dropped instead of reaching the listener.
        active = false;
        listener = null;
        Logger.info("wsk", "client-closed", this);
        try {
            super.close();
        } catch (Exception ex) {
            Logger.error("wsk", ex);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (active) {
            // The listener is copied to a local so a concurrent close() cannot null it between the
            // check and the call.
            ClientEventListener l = listener;
            if (l != null) {
                l.onClosed(this, code, reason, remote);
            }
        }
    }

    @Override
    public void onError(Exception ex) {
        if (active) {
            ClientEventListener l = listener;
            if (l != null) {
                l.onError(this, ex);
            }
        }
    }

    @Override
    public void onMessage(String message) {
        if (active) {
            ClientEventListener l = listener;
            if (l != null) {
                l.onMessage(this, message);
            }
        }
    }

    @Override
    public void onOpen(ServerHandshake handshakeData) {
        // Logged before the active check, so opens of an already closed client still appear in the
        // log.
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

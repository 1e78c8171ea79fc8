package com.netease.android.cloud.push;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.netease.android.cloudgame.api.push.data.AuthRequest;
import com.netease.android.cloudgame.utils.MessageCodec;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;

import logging.Logger;
import org.java_websocket.client.WebSocketClient;

/**
 * WebSocket push client whose socket state changes only on its own "PushImpl" HandlerThread:
 * public calls post work there, and PushSocket posts its network callbacks back to it. connect
 * stores the auth request, codec key and URL, sets open and then opens a PushSocket. That socket
 * sends the auth request once it opens and hands decoded messages to the listeners. Pings and
 * socket errors lead to scheduleReconnect, which retries after three seconds while open is set;
 * stop clears open and the auth data, so pending retries do nothing.
 */
public class PushClientImpl implements PushClient {

    private final MessageCodec codec = new MessageCodec();

    /**
     * Registered listeners; PushSocket walks this set on the push thread for every decoded
     * message.
     */
    private final HashSet<PushListener> listeners = new HashSet<>(3);

    private AuthRequest authData = null;

    /**
     * Holds the last auth response text. connect's duplicate check needs it to be non-empty, and
     * openSocket and disconnect reset it to null.
     */
    private String authResp;

    /**
     * Volatile because isRunning reads it from other threads while the push thread writes it.
     */
    private volatile boolean open = false;

    private String url = null;

    private WebSocketClient socket = null;

    /**
     * A single shared Runnable, so removeCallbacks can find and replace an earlier delayed
     * reconnect.
     */
    private final Runnable reconnectTask = PushClientImpl.this::reconnect;

    /**
     * Set when a reconnect is posted and cleared when it runs, so repeated errors within the
     * three-second window queue only one retry.
     */
    private volatile boolean reconnectPending = false;

    // 推送专用的后台线程
    static final class PushLooper {
        /**
         * Created and started with each client; only quit ends it.
         */
        private final HandlerThread thread = new HandlerThread("PushImpl");
        private final Handler handler;

        private PushLooper() {
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        private Handler getHandler() {
            return handler;
        }

        private void post(Runnable r) {
            handler.post(r);
        }

        static Handler getHandler(PushLooper looper) {
            return looper.getHandler();
        }

        static void post(PushLooper looper, Runnable r) {
            looper.post(r);
        }
    }

    private final PushLooper looper = new PushLooper();

    //ConnectSocket --> openSocket Socket --> handleOpen/handleMessage

    private void pingSocket() {
        Logger.d("PushImpl", "ping");
        // 网络已经连接的情况
        if (open && socket != null) {
            // open means connect has run and stop has not. A socket that exists but has closed
            // gets a delayed reconnect instead of a ping.
            if (!socket.isOpen()) {
                scheduleReconnect();
            } else {
                try {
                    socket.sendPing();
                } catch (Throwable t) {
                    Logger.e(t);
                }
            }
        }
    }

    private void sendMessage(String s) {
        Logger.v("PushImpl", "send", s);

        if (socket == null) {
            return;
        }
        // Messages are dropped, not queued, while the socket is absent, closing or not yet open.
        if (socket.isClosing() || !socket.isOpen()) {
            return;
        }
        try {
            socket.send(codec.encode(s));
        } catch (Throwable t) {
            Logger.e(t);
        }
    }


    // 关闭链接回收资源
    private void disconnect() {
        if (socket != null) {
            socket.close();
        }
        socket = null;

        // Clearing open and authData makes canReconnect false, so a reconnect still waiting on the
        // handler returns without connecting.
        authData = null;
        open = false;
        authResp = null;
    }

    private void connectSocket() {
        Logger.i("PushImpl", "connect");
        // Posted rather than run directly, so a call from connect's runnable opens the socket in a
        // later handler turn.
        PushLooper.post(looper, this::openSocket);
    }

    private boolean canReconnect() {
        return open && authData != null && !TextUtils.isEmpty(url);
    }

    private void openSocket() {
        URI uri;
        try {
            // A malformed URL is printed and no socket is created; any previous socket is left as
            // it is.
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }

        if (socket != null && socket.isOpen()) {
            socket.close();
        }

        // Resetting authResp makes connect treat the new socket as unauthorized until PushSocket
        // records a fresh auth response.
        authResp = null;
        socket = new PushSocket(this, uri);
        // Java-WebSocket takes this timeout in seconds, so a silent link is detected after about
        // 120 seconds. connect() returns at once, and the open or error arrives later through
        // PushSocket.
        socket.setConnectionLostTimeout(120);
        socket.setTcpNoDelay(true);
        socket.connect();
    }

    private void reconnect() {
        reconnectPending = false;
        // Reconnects only when no socket is open and connect has supplied auth data and a URL.
        if ((socket == null || !socket.isOpen()) && canReconnect()) {
            connectSocket();
        }
        Logger.d("PushImpl", "real reconnect");
    }

    public void scheduleReconnect() {
        Logger.i("PushImpl", "pending reconnect");
        if (reconnectPending) {
            return;
        }
        PushLooper.getHandler(looper).removeCallbacks(reconnectTask);
        // Delay of 3000 ms; removing the task first keeps at most one copy queued.
        PushLooper.getHandler(looper).postDelayed(reconnectTask, 3000);
        reconnectPending = true;
    }

    @Override
    public void send(final String s) {
        PushLooper.post(looper, () -> sendMessage(s));
    }

    @Override
    public void ping() {
        PushLooper.post(looper, this::pingSocket);
    }

    @Override
    public void connect(final String url, final String uid, final String fullEncrypt, final String token, int platform) {
        PushLooper.post(looper, new Runnable() {
            @Override
            public void run() {
                Logger.w("PushImpl", "client is open:%s, lastAuth:%s, mAuthResp:%s",
                        socket != null && socket.isOpen(), authData, authResp);

                // Skips only when the same uid and token are already authorized on an open socket
                // with a recorded auth response; in any other state the auth data is rebuilt and
                // the socket reopened.
                if (authData != null && authData.isAuthorized(uid, token) && socket != null && socket.isOpen() && !TextUtils.isEmpty(authResp)) {
                    Logger.d("PushImpl", "Duplicated request,skipping...");
                    return;
                }

                authData = new AuthRequest(uid, token, platform);
                // The key is set before the socket opens, so messages on the new socket are
                // encoded and decoded with it.
                codec.setKey(fullEncrypt);
                PushClientImpl.this.url = url;
                open = true;

                connectSocket();
            }
        });
    }

    @Override
    public void addListener(PushListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(PushListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isRunning() {
        return open;
    }

    @Override
    public void stop() {
        PushLooper.post(looper, this::disconnect);
    }

    @Override
    public void quit() {
        // quitSafely lets messages that are already due run but drops delayed ones, such as a
        // pending reconnect.
        looper.thread.quitSafely();
    }

    /**
     * These static accessors give PushSocket access to private state; it calls them from the push
     * thread.
     */
    static HashSet<PushListener> getListeners(PushClientImpl client) {
        return client.listeners;
    }

    static WebSocketClient getSocket(PushClientImpl client) {
        return client.socket;
    }

    static MessageCodec getCodec(PushClientImpl client) {
        return client.codec;
    }

    static boolean isOpen(PushClientImpl client) {
        return client.open;
    }

    static AuthRequest getAuthData(PushClientImpl client) {
        return client.authData;
    }

    static PushLooper getLooper(PushClientImpl client) {
        return client.looper;
    }

    static void setAuthResp(PushClientImpl client, String authResp) {
        client.authResp = authResp;
    }
}

/*
 * Keeps one WebSocket connection alive for a caller. start() records the URL, key and listener.
 * Connecting, closing, sending and pinging then run as tasks on one HandlerThread named wsk.
 * Library events return through the ClientEventListener methods. An open sets running and starts a
 * 30-second ping loop; a close or error clears running and, unless paused, schedules a bounded
 * series of reconnects. Incoming text is decoded with MessageCodec and parsed into Data. It goes
 * first to CallbackRegistry by id, otherwise to the MessageListener. Sending needs both started
 * and running. quit() and a CloseData message clear started, which stops further reconnects.
 */
package app.websocket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.android.cloudgame.gaming.ws.data.CloseData;
import com.netease.android.cloudgame.gaming.ws.data.Data;
import com.netease.android.cloudgame.utils.MessageCodec;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger;
import app.report.ReportServiceHolder;

public final class WebSocketManager implements WebSocketClient.ClientEventListener {
    private final ThreadHolder threadHolder = new ThreadHolder();
    private final MessageCodec codec = new MessageCodec();
    private final CallbackRegistry callbacks = new CallbackRegistry();

    /**
     * Selects the retry cap used by scheduleReconnect: 30 when true, 10 when false.
     */
    private final boolean longRetry;
    /**
     * A single Runnable instance, so removeCallbacks(pingTask) can find and cancel a ping already
     * queued.
     */
    private final Runnable pingTask = this::pingLoop;

    private MessageListener stateListener;
    private WebSocketClient client = null;
    /**
     * Set on open and cleared by close, error, stop and checkAlive(true). Together with started,
     * it gates both sending and isConnected.
     */
    volatile private boolean running = false;
    /**
     * Marks that the caller wants a connection. reconnectNow and scheduleReconnect do nothing
     * while it is false.
     */
    volatile private boolean started = false;
    /**
     * While true, close and error events leave running cleared but schedule no reconnect.
     */
    volatile private boolean paused = false;
    /**
     * Atomic because the library thread (onOpen, onClosed, onError) and caller threads (start,
     * checkAlive) all update it.
     */
    private final AtomicInteger retryCount = new AtomicInteger();
    private URI uri;
    /**
     * Cleared after the first UnknownHostException report, so each manager reports at most once.
     */
    private boolean reportNetworkError = true;

    public WebSocketManager(boolean longRetry) {
        this.longRetry = longRetry;
    }

    /**
     * Copies the field to a local so a replacement client assigned during the call cannot be
     * closed by mistake.
     */
    private void closeClient() {
        WebSocketClient client = this.client;
        if (client != null) {
            client.close();
        }
    }

    /**
     * A single instance, so scheduleReconnect can cancel a pending reconnect before queuing a new
     * one.
     */
    private final Runnable reconnectTask = this::reconnectNow;

    /**
     * Returns early if already connected. It also rechecks started, so a quit() that lands while
     * the task waits cancels the attempt.
     */
    private void reconnectNow() {
        Logger.debug("wsk", "real reconnect");
        if (isConnected()) {
            return;
        }
        if (started) {
            connect();
        }
    }

    /**
     * A failed ping is logged, not thrown, so the decision to reschedule still runs. The loop
     * reposts itself only while connected, so it ends by itself once the connection drops.
     */
    private void pingLoop() {
        Logger.debug("wsk", "loopingPing");
        try {
            if (client != null && isConnected()) {
                client.sendPing();
            }
        } catch (Throwable tr) {
            Logger.error(tr);
        }
        // Removing before reposting keeps at most one pingTask queued, even if pingLoop is entered
        // from several posts.
        threadHolder.getHandler().removeCallbacks(pingTask);
        if (client != null && isConnected()) {
            threadHolder.getHandler().postDelayed(pingTask, 30*1000L);
        }
    }

    /**
     * getAndIncrement returns the count before the increment. With longRetry false, calls that see
     * 0 to 10 each schedule a reconnect (11 attempts). The next call sees 11, resets the count to
     * 0 and calls onRetryExhausted instead.
     */
    private void scheduleReconnect() {
        if (!started) {
            return;
        }
        Logger.info("wsk", "reconnect");
        int retryCount = this.retryCount.getAndIncrement();
        if (retryCount > (longRetry ? 30 : 10)) {
            this.retryCount.set(0);
            MessageListener listener = stateListener;
            if (listener != null) {
                listener.onRetryExhausted();
            }
        } else {
            threadHolder.getHandler().removeCallbacks(reconnectTask);
            // The first four attempts (counts 0 to 3) wait 16 ms; later ones wait 1000 ms.
            long interval = retryCount < 4 ? 16L : 1000L;
            threadHolder.getHandler().postDelayed(reconnectTask, interval);
        }
    }

    @Override
    public void onClosed(WebSocketClient webSocket, int code, String reason, boolean remote) {
        Logger.info("wsk", "onClose", webSocket, code, reason, remote, Thread.currentThread().getName());
        // Clearing running makes isConnected false, so the reconnect task goes on to connect
        // instead of returning early.
        running = false;
        if (!paused) {
            scheduleReconnect();
        }
    }

    @Override
    public void onMessage(WebSocketClient webSocket, String decoded) {
        // Decodes the raw frame with the key given to start(); the decoded text is what gets
        // parsed and passed on as source.
        String source = codec.decode(decoded);
        Logger.debug("wsk", "onMessage", webSocket, source, decoded, Thread.currentThread().getName());
        Data data = Data.fromJson(source);
        Logger.info("wsk", "onMessage, message size:" + (source == null ? 0 : source.length()));
        if (data != null) {
            if ("close".equals(data.getOperate()) || "error".equals(data.getOperate())) {
                Logger.info("wsk", webSocket, "onMessage: close/error message original:", decoded);
            } else if ("offer".equals(data.getOperate())) {
                Logger.info("wsk", "offer data:", source);
            } else {
                Logger.info("wsk", "onMessage:" + data.getOperate());
            }
        } else {
            Logger.info("wsk", "onMessage, data is null");
        }
        // A reply whose id matches a registered callback goes only to that callback, and dispatch
        // removes it, so it fires at most once. Anything unmatched, including null data, reaches
        // the state listener.
        if (!callbacks.dispatch(data)) {
            MessageListener listener = stateListener;
            if (listener != null) {
                listener.onData(this, data, source);
            }
        }
        // Cleared after delivery, so the listener still sees the close message. Later closes and
        // errors then schedule no reconnect, and send drops messages.
        if (data instanceof CloseData) {
            started = false;
        }
    }

    @Override
    public void onOpen(WebSocketClient webSocket) {
        Logger.info("wsk", "onOpen");
        // Resetting the count gives each later drop the full retry budget, starting again with the
        // short delays.
        running = true;
        retryCount.set(0);
        MessageListener listener = stateListener;
        if (listener != null) {
            listener.onOpened(this);
        }
        // Starts the ping loop on the wsk thread, not on the library's callback thread.
        threadHolder.post(this::pingLoop);
    }

    @Override
    public void onError(WebSocketClient webSocket, Exception ex) {
        // Only unknown-host errors are reported, and only the first one, because the flag is
        // cleared here.
        if (ex instanceof UnknownHostException && reportNetworkError){
            reportNetworkError = false;
            Map<String, String> data =  new HashMap<>();
            data.put("url", uri != null ? uri.toString() : "");
            data.put("msg", ex.getClass().getName());
            data.put("scene", "wsk");
            ReportServiceHolder.INSTANCE.getService().reportEvent("network_exception", data);
        }
        Logger.error("wsk", ex, webSocket, "onError reconnecting... %s", Thread.currentThread().getName());
        running = false;
        if (!paused) {
            scheduleReconnect();
        }
    }

    /**
     * Restarts the retry budget and tries to reconnect. resetNow forces running false, so
     * reconnectNow treats the link as down and connects even if the socket still reports open.
     * doConnect closes the old client first.
     */
    public final void checkAlive(boolean resetNow) {
        Logger.debug("wsk", "checkAlive");
        if (resetNow) {
            running = false;
        }
        retryCount.set(0);
        scheduleReconnect();
    }

    /**
     * Closes the client on the calling thread, drops every queued task and message, and stops the
     * wsk thread. After this, posted tasks are ignored and all registered callbacks are discarded.
     */
    public final void destroy() {
        Logger.info("wsk", "destroy");
        closeClient();
        threadHolder.quit();
        callbacks.clear();
    }

    /**
     * All four conditions must hold: wanted, created, open at the socket level, and marked running
     * by onOpen.
     */
    public final boolean isConnected() {
        return started && client != null && client.isOpen() && running;
    }

    public final boolean isStarted() {
        return started;
    }

    /**
     * Affects only later close and error events; it neither closes nor reconnects by itself.
     */
    public void setPaused(boolean paused) {
        Logger.info("wsk", "pause " + paused);
        this.paused = paused;
    }

    /**
     * started is cleared first, so a reconnect task already queued returns without connecting.
     */
    public final void quit() {
        Logger.info("wsk", "quit");
        started = false;
        stop();
    }

    /**
     * Only sets started. No connection is attempted until a reconnect is scheduled, for example by
     * checkAlive.
     */
    public final void restart() {
        Logger.info("wsk", "restart");
        started = true;
    }

    /**
     * Unless both started and running hold, the data is dropped without notice. Text is always
     * encoded with the codec.
     */
    public final void send(Data data) {
        Logger.info("wsk", "start:" + started + ", running:" + running + ", send " + data.getOperate());
        if (started && running) {
            String msg = codec.encode(data.toString());
            threadHolder.sendMessage(msg);
        }
    }

    /**
     * The encrypted flag chooses between encoded text and plain data.toString().
     */
    public final void sendWithCallback(Data data, boolean encrypted, ResponseCallback callback) {
        Logger.info("wsk", "start:" + started + ", running:" + running + ", send " + data.getOperate());
        if (started && running) {
            String msg = encrypted ? codec.encode(data.toString()) : data.toString();
            // The callback is registered only if the message is queued, before it is sent. An
            // empty id skips registration, so the reply goes to the state listener.
            if (callback != null) {
                callbacks.register(data.getId(), callback);
            }
            threadHolder.sendMessage(msg);
        }
    }

    /**
     * Throws IllegalArgumentException for an empty or malformed URL before any state changes. On
     * success it resets the retry count and queues the first connect.
     */
    public final void start(String url, String encryptKey, MessageListener listener) {
        Logger.info("wsk", "start, url:" + url);
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is needed to start");
        }
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("url is invalid:" + url);
        }
        stateListener = listener;
        codec.setKey(encryptKey);
        started = true;
        retryCount.set(0);
        connect();
    }

    /**
     * running is cleared at once, so send stops immediately. The close runs on the wsk thread
     * after tasks already queued. Because close() on the client suppresses its onClose, this stop
     * schedules no reconnect, and started is left unchanged.
     */
    public final void stop() {
        Logger.info("wsk", "stop");
        running = false;
        threadHolder.post(this::closeClient);
    }

    /**
     * Only queues doConnect, so callers never block on the connection.
     */
    private void connect() {
        Logger.info("wsk", "connect");
        threadHolder.post(this::doConnect);
    }

    /**
     * Runs on the wsk thread and returns if start() never set a URI. The old client is closed
     * first, so its late events are dropped. The new client uses this manager as its listener, a
     * 30-second lost-connection timeout and TCP_NODELAY. connect() starts the handshake without
     * waiting for it. The handler is then pointed at the new client so later sends use it.
     */
    private void doConnect() {
        if (uri == null) {
            return;
        }
        MessageListener listener = stateListener;
        if (listener != null) {
            listener.onConnecting();
        }
        closeClient();
        client = new WebSocketClient(uri, this);
        client.setConnectionLostTimeout(30);
        client.setTcpNoDelay(true);
        client.connect();
        threadHolder.getHandler().update(client);
    }

    public interface MessageListener {
        void onOpened(WebSocketManager webSocketManager);

        void onConnecting();

        void onRetryExhausted();

        void onData(WebSocketManager webSocketManager, Data data, String source);
    }

    public interface ResponseCallback {
        void onResponse(Data data);
    }

    /**
     * The thread starts in the constructor, so the handler exists as soon as the manager is built.
     */
    private static final class ThreadHolder {
        private final HandlerThread thread = new HandlerThread("wsk");
        private final WsHandler handler;

        private ThreadHolder() {
            thread.start();
            handler = new WsHandler(thread.getLooper());
        }

        /**
         * stopHandler runs before the looper quits, so tasks still queued are dropped rather than
         * run.
         */
        private void quit() {
            handler.stopHandler();
            thread.quit();
        }

        private WsHandler getHandler() {
            return handler;
        }

        private void sendMessage(String msg) {
            handler.enqueueMessage(msg);
        }

        private void post(Runnable r) {
            handler.postRunnable(r);
        }
    }

    /**
     * Sends queued text on the wsk thread. A message with what 1 and a String obj carries one
     * frame for the current client.
     */
    private static final class WsHandler extends Handler {
        private WebSocketClient client;

        private WsHandler(Looper looper) {
            super(looper);
        }

        /**
         * Once false, postRunnable ignores new tasks and handleMessage drops queued frames.
         */
        private volatile boolean alive = true;

        private void stopHandler() {
            alive = false;
            removeCallbacksAndMessages(null);
        }

        /**
         * Does not check alive itself; a frame queued after stopHandler is dropped later in
         * handleMessage.
         */
        private void enqueueMessage(String msg) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = msg;
            sendMessage(message);
        }

        private void postRunnable(Runnable r) {
            if (!alive) {
                return;
            }
            post(r);
        }

        /**
         * Skips the assignment when the new client has the same hash code as the current one.
         */
        private void update(WebSocketClient client) {
            Logger.info("wsk", "update client", this.client, "to", client);
            if (this.client != null && this.client.hashCode() == client.hashCode()) {
                return;
            }
            this.client = client;
        }

        /**
         * Frames arriving before any client is assigned, and empty strings, are dropped. A send
         * failure is logged and not rethrown, so the handler thread keeps running.
         */
        @Override
        public void handleMessage(Message msg) {
            if (!alive) {
                return;
            }
            WebSocketClient client = this.client;
            if (client == null) {
                return;
            }
            if (msg != null && msg.what == 1 && msg.obj instanceof String) {
                String message = (String) msg.obj;
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                try {
                    client.send(message);
                } catch (Throwable ex) {
                    Logger.error(ex);
                }
            }
        }
    }
}

// Stand-in support: the base of the stand-in web socket servers (push socket, game gateway): a
// Java-WebSocket server on 127.0.0.1 and a free port, started in the background and waited for.
package appserver;

import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class LocalSocketServer extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);

    LocalSocketServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** Starts the server and waits until it listens; what names it in the error. */
    final void startAndWait(String what) {
        setDaemon(true);
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException(what + " did not start");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    final void stopQuietly() {
        try {
            stop(1000);
        } catch (InterruptedException ignore) {
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}

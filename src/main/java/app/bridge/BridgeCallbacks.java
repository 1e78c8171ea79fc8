package app.bridge;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The business message channel between a web page (or a cloud game) and the native handlers: the
 * page's messages reach each listener's onDecode; native replies (ErrorReporter) reach their
 * onEncode, which hands them back to the page.
 */
public final class BridgeCallbacks {
    public interface MessageListener {
        void onDecode(String data);

        void onEncode(String data);
    }

    private final CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<>();

    /** A new page starts the channel afresh: the handlers of earlier pages hear no more. */
    public void start() {
        listeners.clear();
    }

    public void addListener(MessageListener listener) {
        listeners.addIfAbsent(listener);
    }

    /** A message from the page. */
    public void dispatch(String message) {
        for (MessageListener listener : listeners) {
            listener.onDecode(message);
        }
    }

    /** A native reply for the page. */
    void reply(String message) {
        for (MessageListener listener : listeners) {
            listener.onEncode(message);
        }
    }
}

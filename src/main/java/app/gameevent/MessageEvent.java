/*
 * An immutable holder for one android.os.Message, which getMessage returns unchanged.
 */
package app.gameevent;

import android.os.Message;

public final class MessageEvent {
    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public final Message getMessage() {
        return this.message;
    }
}

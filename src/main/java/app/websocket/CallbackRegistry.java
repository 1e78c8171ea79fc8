package app.websocket;

import android.text.TextUtils;

import com.netease.android.cloudgame.gaming.ws.data.Data;

import java.util.HashMap;

public final class CallbackRegistry {
    /**
     * Holds one callback per id; registering an id again replaces the earlier callback. The
     * socket thread dispatches while callers register, so every method holds this registry's lock.
     */
    private final HashMap<String, WebSocketManager.ResponseCallback> pending = new HashMap<>();

    final synchronized void register(String id, WebSocketManager.ResponseCallback cb) {
        // An empty id or null callback is ignored, so that reply reaches no callback here.
        if (TextUtils.isEmpty(id) || cb == null) {
            return;
        }
        pending.put(id, cb);
    }

    /**
     * Callbacks are one-shot and removed on use. Returns true only when a callback ran; false
     * means the caller should handle the data.
     */
    final synchronized boolean dispatch(Data data) {
        if (data == null) {
            return false;
        }
        String id = data.getId();
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        if (pending.isEmpty()) {
            return false;
        }
        if (pending.containsKey(id)) {
            WebSocketManager.ResponseCallback cb = pending.get(id);
            pending.remove(id);
            if (cb != null) {
                cb.onResponse(data);
                return true;
            }
        }
        return false;
    }

    public final synchronized void clear() {
        pending.clear();
    }
}

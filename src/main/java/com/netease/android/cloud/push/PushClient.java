package com.netease.android.cloud.push;

/**
 * Long-lived push connection. Listeners receive each decoded message as a string.
 */
public interface PushClient {

    void send(String msg);

    void ping();

    void connect(String host, String uid, String fullEncrypt, String token, int platform);

    void addListener(PushListener listener);

    void removeListener(PushListener listener);

    boolean isRunning();

    void stop();

    /** Ends the push thread once the work already queued has run. */
    void quit();

    interface PushListener {
        void onMessage(String msg);
    }
}

// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk;

/** Receives one kind of event; registered and unregistered through the observe methods of the services. */
public interface Observer<T> {
    void onEvent(T event);
}

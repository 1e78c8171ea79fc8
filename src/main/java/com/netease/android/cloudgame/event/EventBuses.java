/*
 * Builds named buses tied to the main thread's id, so every bus from createBus, including the
 * three shared ones, accepts posts only on the main thread.
 */
package com.netease.android.cloudgame.event;

import android.os.Looper;

public final class EventBuses {
    public static final EventBus globalBus = createBus("GLOBAL");
    public static final EventBus lifecycleBus = createBus("LIFECYCLE");
    public static final EventBus contactBus = createBus("CONTACT");

    public static EventBus createBus(String tag) {
        return new DefaultEventBus(tag, Looper.getMainLooper().getThread().getId());
    }
}

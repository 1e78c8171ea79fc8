package com.netease.android.cloudgame.lifecycle;

/**
 * Posted on EventBuses.lifecycleBus when the app comes to the foreground or goes to the background.
 */
public final class LifecycleEvent {

    public enum EventType {
        APP_FOREGROUND, APP_BACKGROUND
    }

    private final EventType type;

    public LifecycleEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "LifecycleEvent(" + type + ")";
    }
}
